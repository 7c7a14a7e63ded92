/*
 * Asks the user to confirm before the sync starts. The next button starts disabled and is enabled
 * only while the confirmation image is selected, and tapping the confirmation text toggles that
 * selection. Next starts DiskChangeProgressActivity, which runs the sync task. Like the other
 * steps, this screen finishes when a DevicePrepareEvent with status 0 arrives.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DiskChangeSureActivity extends BaseSupportActivity {
    @BindView(R.id.cb_sure)
    ImageView cb_sure;

    @BindView(R.id.btn_next)
    Button btn_next;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_change_sure;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeping next disabled until the confirmation is set means onPressNext can only run after
        // the user has confirmed.
        btn_next.setEnabled(false);
        // The subscription is tied to the activity lifecycle and ignores any status other than 0.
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

    @OnClick(R.id.tx_sure)
    public void onPressSure(){
        // The image's selected state is the only record of the confirmation. Each tap flips it and
        // gives the button the same state.
        if(cb_sure.isSelected()){
            cb_sure.setSelected(false);
            btn_next.setEnabled(false);
        }else {

            cb_sure.setSelected(true);
            btn_next.setEnabled(true);
        }
    }

    @OnClick(R.id.btn_next)
    public void onPressNext(){
        // No extras are passed: the progress screen starts its task from the app's device
        // connection alone.
        Intent intent = new Intent(this,DiskChangeProgressActivity.class);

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
