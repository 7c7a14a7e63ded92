/*
 * Shows a warning step during a disk change, reached from DiskChangeInfoActivity. Next forwards
 * the "DeviceStatusInfo" extra to DiskChangeSureActivity, and toolbar navigation closes the
 * screen. A DevicePrepareEvent subscription finishes the screen on status 0, so a successful sync
 * started later in the chain also closes it.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DiskChangeWarnActivity extends BaseSupportActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_change_warn;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Events are observed on the main thread until the activity's lifecycle ends. Any status
        // other than 0 is ignored.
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
    public void onPressNext(){

        Intent intent = new Intent(this,DiskChangeSureActivity.class);
        // The extra is read again from this screen's intent and handed on to the confirmation
        // step.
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
