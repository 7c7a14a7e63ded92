/*
 * Shows the progress of a disk-capacity extension running on the connected device. initData starts
 * the device task and subscribes to DevicePrepareEvent. Progress callbacks move the bar, success
 * opens DiskExtendSuccessActivity, and failure or a lost connection posts status -1 and closes
 * this screen. The screen does not close on success; it stays until a status 0 event arrives,
 * which the success screen posts.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DiskExtendProgressActivity extends BaseSupportActivity {

    @BindView(R.id.format_progress)
    ProgressBar format_progress;

    /**
     * Time of the last back press that showed the quit toast; zero means no press yet.
     */
    private long TOUCH_TIME = 0;
    private static final long WAIT_TIME = 2000;

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_extend_progress;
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

        listenExtendProgress();

        //订阅数据更新事件
        BusProvider.getBus().toObservable(DevicePrepareEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent event) {
                        // Only status 0 closes the screen here. The -1 this activity posts on
                        // failure is not acted on, because the failure paths already call finish
                        // themselves.
                        if (event.status == 0) {
                            DiskExtendProgressActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * 监听扩容进度
     */
    public void listenExtendProgress(){
        try {
            //开始监听扩容进度
            IInitDeviceService initDeviceService = App.getInstance().getDeviceConnect().getInitDeviceService();
            initDeviceService.startTask(new DMInitTask(DeviceStatus.DEVICE_DISK_CAN_EXTEND, new DMInitTask.InitListener() {
                @Override
                public void onInitSuccess() {
                    Intent mIntent = new Intent(DiskExtendProgressActivity.this, DiskExtendSuccessActivity.class);
                    // The size handed to this screen is forwarded unchanged; if it is absent, 0 is
                    // passed on.
                    mIntent.putExtra("EXPANDSIZE", getIntent().getLongExtra("EXPANDSIZE",0L));
                    startActivity(mIntent);
                }

                @Override
                public void onProgressChange(long max, long current) {
                    // The percentage is computed in long arithmetic before the cast, so max 400
                    // and current 150 give 15000 / 400 = 37.
                    int progress = (int) (current * 100 / max);
                    format_progress.setProgress(progress);
                }

                @Override
                public void onInitFailed(DMClientRecvInfo faileInfo) {
                    BusProvider.getBus().post(new DevicePrepareEvent(-1));
                    DiskExtendProgressActivity.this.finish();
                }
            }));

        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            BusProvider.getBus().post(new DevicePrepareEvent(-1));
            DiskExtendProgressActivity.this.finish();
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
        // A second back press within WAIT_TIME ms of the first exits the app. For example, presses
        // at 0 and 1500 ms exit, while a press at 2500 ms only shows the toast again and restarts
        // the window.
        if((System.currentTimeMillis()-TOUCH_TIME)< WAIT_TIME){
            App.getInstance().exitAppList();
        }else{
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(DiskExtendProgressActivity.this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
        }
    }

}
