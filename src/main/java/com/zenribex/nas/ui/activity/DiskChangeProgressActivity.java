/*
 * Runs the data sync task on the connected device and shows its progress as a percentage.
 * listenSyncProgress starts a DMInitTask for DEVICE_DISK_NEED_DATA_SYNC. The task's listener
 * updates the progress bar; on success it posts DevicePrepareEvent(0) and finishes, which also
 * closes the disk change screens listening for status 0. On failure it either opens
 * DevicePrepareFailActivity or posts DevicePrepareEvent(-1) and finishes. Back must be pressed
 * twice within WAIT_TIME to exit the app.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.IInitDeviceService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMClientRecvInfo;
import com.zenribex.dmcsdk.model.DMInitTask;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.nas.App;
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import me.yokeyword.fragmentation.event.BusProvider;

public class DiskChangeProgressActivity extends BaseSupportActivity {
    /**
     * Window, in milliseconds, in which a second back press exits the app.
     */
    private static final long WAIT_TIME = 2000;

    @BindView(R.id.tx_progress)
    TextView tx_progress;

    @BindView(R.id.format_progress)
    ProgressBar format_progress;

    /**
     * Time of the last back press. It starts at 0, so the first press always shows the toast,
     * because the current time minus 0 is far above 2000.
     */
    private long TOUCH_TIME = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_change_progress;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        listenSyncProgress();
    }

    public void listenSyncProgress() {
        // If the device is not connected, the failure is posted as -1 and this screen closes.
        try {
            IInitDeviceService iInitDeviceService = App.getInstance().getDeviceConnect().getInitDeviceService();
            iInitDeviceService.startTask(new DMInitTask(DeviceStatus.DEVICE_DISK_NEED_DATA_SYNC, new DMInitTask.InitListener() {
                @Override
                public void onInitSuccess() {
                    BusProvider.getBus().post(new DevicePrepareEvent(0));
                    finish();
                }

                @Override
                public void onProgressChange(long main, long secondary) {
                    // The multiplication happens in long before the cast. For example, main 400
                    // and secondary 100 give 25. A main value of 0 throws ArithmeticException from
                    // the long division.
                    int progress = (int) (secondary * 100 / main);

                    format_progress.setProgress(progress);
                    tx_progress.setText(progress + "%");
                }

                @Override
                public void onInitFailed(DMClientRecvInfo cmdPayLoadInfo) {
                    // Only capacity and disk health error codes lead to the fail screen. A null
                    // info or any other code posts -1 and closes.
                    if(cmdPayLoadInfo !=null && (cmdPayLoadInfo.getErrorCode() == Constant.DM_ERROR_DISK_SIZE_NOT_ENOUGH
                            ||cmdPayLoadInfo.getErrorCode() == Constant.DM_ERROR_DISK_HEALTH_NOT_PASS
                            ||cmdPayLoadInfo.getErrorCode() == Constant.DM_ERROR_INIT_DISK_HEALTH_NOT_PASS)){
                        Intent intent = new Intent(DiskChangeProgressActivity.this,DevicePrepareFailActivity.class);
                        intent.putExtra("DeviceStatus",cmdPayLoadInfo.getErrorCode());
                        // The ill device numbers drive the disk number choice in
                        // DevicePrepareFailActivity. On this path the progress screen is not
                        // finished.
                        intent.putExtra("IllDevNum",cmdPayLoadInfo.getDmDiskHealthInfo().getIlldevNum());
                        startActivity(intent);

                    }else {
                        BusProvider.getBus().post(new DevicePrepareEvent(-1));
                        finish();
                    }
                }
            }));
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            BusProvider.getBus().post(new DevicePrepareEvent(-1));
            finish();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Example: a press at time t shows the toast and records t. A press at t+1500 exits via
        // exitAppList, while a press at t+2500 shows the toast again and resets the timer.
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
            App.getInstance().exitAppList();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Object newP() {

        return null;
    }
}
