/*
 * Shows the progress of formatting the device's disks for initialization. initData sets the title
 * and starts a DEVICE_DISK_NEED_INIT task, and progress callbacks update the bar and percentage
 * text. On success it posts DevicePrepareEvent status 0, which closes the earlier info and warning
 * screens, and then finishes. On failure it posts -1 and opens DevicePrepareFailActivity; on a
 * lost connection it posts -1 and closes. Unlike the extension progress screen, it does not
 * subscribe to the event bus itself.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import me.yokeyword.fragmentation.event.BusProvider;

public class DiskInitProgressActivity extends BaseSupportActivity {

    @BindView(R.id.tx_title)
    TextView tx_title;
    @BindView(R.id.format_progress)
    ProgressBar format_progress;
    @BindView(R.id.tx_progress)
    TextView tx_progress;

    /**
     * Time of the last back press that showed the quit toast. Together with WAIT_TIME, it drives
     * the double-press exit.
     */
    private long TOUCH_TIME = 0;
    private static final long WAIT_TIME = 2000;

    @Override
    public int getLayoutId() {
        return R.layout.activity_diskinit_progress;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        tx_title.setText(R.string.DM_Initialize_Remind_Formating);

        listenInitProgress();
    }

    /**
     * 监听初始化进度
     */
    public void listenInitProgress(){
        try {
            //开始监听格式化进度
            IInitDeviceService initDeviceService = App.getInstance().getDeviceConnect().getInitDeviceService();
            initDeviceService.startTask(new DMInitTask(DeviceStatus.DEVICE_DISK_NEED_INIT, new DMInitTask.InitListener() {
                @Override
                public void onInitSuccess() {
                    BusProvider.getBus().post(new DevicePrepareEvent(0));
                    DiskInitProgressActivity.this.finish();
                }

                @Override
                public void onProgressChange(long max, long current) {
                    // The percentage is computed in long arithmetic before the cast, so max 250
                    // and current 100 give 10000 / 250 = 40, shown as "40%".
                    int progress = (int) (current * 100 / max);
                    tx_progress.setText(progress + "%");
                    format_progress.setProgress(progress);
                }

                @Override
                public void onInitFailed(DMClientRecvInfo faileInfo) {
                    //硬盘检查异常
                    if(faileInfo != null && faileInfo.getErrorCode() == Constant.DM_ERROR_DISK_HEALTH_NOT_PASS){
                        BusProvider.getBus().post(new DevicePrepareEvent(-1));
                    }else{
                        BusProvider.getBus().post(new DevicePrepareEvent(-1));
                    }
                    // The fail screen always receives DM_ERROR_DISK_HEALTH_NOT_PASS as its
                    // DeviceStatus. IllDevNum carries the ill device count from the failure info,
                    // or null when no info came back.
                    Intent mIntent = new Intent(DiskInitProgressActivity.this,DevicePrepareFailActivity.class);
                    mIntent.putExtra("DeviceStatus",Constant.DM_ERROR_DISK_HEALTH_NOT_PASS);
                    mIntent.putExtra("IllDevNum",faileInfo == null ? null : faileInfo.getDmDiskHealthInfo().getIlldevNum());
                    startActivity(mIntent);
                    DiskInitProgressActivity.this.finish();
                }
            }));

        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            BusProvider.getBus().post(new DevicePrepareEvent(-1));
            finish();
        }
    }

    //寻求帮助页面
    @OnClick(R.id.img_nas_help)
    void getHelp(){
        startActivity(new Intent(this,ReportErrorActivity.class));
    }


    //退出
    @Override
    public void onBackPressedSupport() {
        // A second back press within WAIT_TIME ms exits the app list. A slower one, say 3000 ms
        // after the first, only shows the toast again and resets the timer.
        if((System.currentTimeMillis()-TOUCH_TIME)< WAIT_TIME){
            App.getInstance().exitAppList();
        }else{
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(DiskInitProgressActivity.this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
        }

    }
}
