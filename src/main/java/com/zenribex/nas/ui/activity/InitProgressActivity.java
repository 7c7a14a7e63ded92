/*
 * Shows the progress of a device operation, such as a database update, firmware update, disk
 * initialisation or data sync, chosen by the int "DeviceStatus" extra. initData maps that value to
 * a DeviceStatus, sets the title for it, and then listenInitProgress starts a DMInitTask on the
 * init service of App's device connection. The task's callbacks update the bar and the percentage
 * text, and on success or failure post a DevicePrepareEvent (0 or -1) and close the screen. Back
 * needs two presses within two seconds to leave the app.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.IInitDeviceService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMClientRecvInfo;
import com.zenribex.dmcsdk.model.DMInitTask;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import me.yokeyword.fragmentation.event.BusProvider;

public class InitProgressActivity extends BaseSupportActivity {

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long TOUCH_TIME = 0;

    private static final long WAIT_TIME = 2000L;

    @BindView(R.id.tx_title)
    TextView tx_title;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.tx_progress)
    TextView tx_progress;

    @BindView(R.id.img_nas_help)
    ImageView img_nas_help;

    /**
     * Raw status value from the intent; 0 when the extra is absent.
     */
    private int mCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_progress;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        mCode = getIntent().getIntExtra("DeviceStatus", 0);

        DeviceStatus status = DeviceStatus.getStatusByValue(mCode);

        switch (status) {
            case DEVICE_DB_IS_UPDATING:
                tx_title.setText(R.string.DM_Update_Database);
                break;
            case DEVICE_FW_IS_UPDATING:
                // Only the firmware-update case hides the help icon; the other cases keep it
                // visible.
                img_nas_help.setVisibility(View.GONE);
                tx_title.setText(R.string.DM_setting_upgrade_downloading);
                break;
            case DEVICE_DISK_INITING:
                tx_title.setText(R.string.DM_Initialize_Remind_Formating);
                break;
            case DEVICE_DISK_DATA_SYNCING:
                tx_title.setText(R.string.DM_Expansion_Remind_Synchronizing0);
                break;
            // Any other status keeps the layout's own title but still starts the task below.
            default:
                break;
        }

        listenInitProgress(status);

    }

    /**
     * A DeviceNotConnectedException while getting the service is handled the same way as a failed
     * task: post -1 and finish.
     */
    public void listenInitProgress(final DeviceStatus status) {

        try {
            IInitDeviceService initDeviceService = App.getInstance().getDeviceConnect().getInitDeviceService();

            initDeviceService.startTask(
                    new DMInitTask(status, new DMInitTask.InitListener() {
                        @Override
                        public void onInitSuccess() { // 初始化成功
                            // Status 0 is the success value; MainActivity finishes when it
                            // receives a DevicePrepareEvent with status 0.
                            BusProvider.getBus().post(new DevicePrepareEvent(0));
                            finish();
                        }

                        @Override
                        public void onProgressChange(long total, long already) { // 进度改变
                            // Multiplying before dividing keeps whole percents in long arithmetic:
                            // total 2000 and already 500 give 50000 / 2000 = 25, shown as "25%". A
                            // total of 0 would throw ArithmeticException.
                            int progress = (int) ((100 * already) / total);
                            mProgressBar.setProgress(progress);
                            tx_progress.setText(progress + "%");
                        }

                        @Override
                        public void onInitFailed(DMClientRecvInfo info) { // 初始化失败
                            BusProvider.getBus().post(new DevicePrepareEvent(-1));
                            finish();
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
        // Example: a press at time t shows the toast; a second press at t+1500 ms exits, while one
        // at t+2500 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
            App.getInstance().exitAppList();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 反馈问题
     */
    @OnClick(R.id.img_nas_help)
    void getHelp() {
        // The help screen opens on top; this activity stays open beneath it.
        startActivity(new Intent(this, ReportErrorActivity.class));
    }
}
