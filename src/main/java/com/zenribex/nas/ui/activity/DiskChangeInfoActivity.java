/*
 * Shows one step of a disk replacement. It reads the "DeviceStatusInfo" serializable extra and
 * displays a fixed title and the data sync time from the extra's sync info. Pressing next forwards
 * the same extra to DiskChangeWarnActivity. A DevicePrepareEvent subscription on the bus finishes
 * the screen when an event with status 0 arrives, the same way the other disk change screens
 * close.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 磁盘更换初始化
 */
public class DiskChangeInfoActivity extends BaseSupportActivity {

    @BindView(R.id.tx_time)
    TextView tx_time;

    @BindView(R.id.guide_title)
    TextView tx_title;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Sync time from the device status info, shown as a plain number in the reminder text. Its
     * unit is whatever getDataSyncTime returns.
     */
    private long mRebuildTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_change_info;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra is required: getSyncInfo is called on it directly.
        DMDeviceStatusInfo deviceStatusInfo = (DMDeviceStatusInfo) getIntent().getSerializableExtra("DeviceStatusInfo");
        mRebuildTime = deviceStatusInfo.getSyncInfo().getDataSyncTime();



        tx_title.setText(String.format(getString(R.string.DM_Expansion_Your_Operation),getString(R.string.DM_Add_Disk_Mode_One)));

        tx_time.setText(String.format(getString(R.string.DM_Add_Disk_Remind_Time),""+mRebuildTime));

        // Events are observed on the main thread, and bindToLifecycle ends the subscription with
        // the activity. Any status other than 0, such as -1, is ignored here.
        BusProvider.getBus().toObservable(DevicePrepareEvent.class).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent preEvent) {
                        if(preEvent.status ==0 ){
                            finish();
                        }

                    }
                });
    }

    @OnClick(R.id.btn_next)
    public void onPressCopy(){
        Intent intent = new Intent(this,DiskChangeWarnActivity.class);
        // The extra is read again from this screen's intent and passed on, so the next step gets
        // the same device status info.
        intent.putExtra("DeviceStatusInfo",getIntent().getSerializableExtra("DeviceStatusInfo"));
        startActivity(intent);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public Object newP() {

        return null;
    }
}
