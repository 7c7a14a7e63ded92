/*
 * Warns before a disk-capacity extension and makes the user tick a confirmation before continuing.
 * The Next button is enabled only while the confirm image is selected. Pressing it opens
 * DiskExtendProgressActivity and passes the EXPANDSIZE extra along. A DevicePrepareEvent with
 * status 0 closes this screen, so the flow unwinds once the extension is done.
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

public class DiskExtendWarnActivity extends BaseSupportActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.cb_sure)
    ImageView cb_sure;
    @BindView(R.id.btn_next)
    Button btn_next;

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_extend_warn;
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

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiskExtendWarnActivity.this.finish();
            }
        });

        // Next starts disabled, so it cannot be pressed until the user has tapped the
        // confirmation.
        btn_next.setEnabled(false);
        //订阅数据更新事件
        BusProvider.getBus().toObservable(DevicePrepareEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent event) {
                        if (event.status == 0) {
                            DiskExtendWarnActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * 点击确定
     */
    @OnClick(R.id.rl_sure)
    public void onPressSure(){
        // The image's selected state is the only record of the confirmation. Each tap flips it and
        // the button's enabled state together, which keeps the two in step.
        if(cb_sure.isSelected()){
            cb_sure.setSelected(false);
            btn_next.setEnabled(false);
        }else{
            cb_sure.setSelected(true);
            btn_next.setEnabled(true);
        }
    }

    /**
     * 点击下一步，跳转到扩容进度页面
     */
    @OnClick(R.id.btn_next)
    public void onPressNext(){
        // This screen does not finish here. It stays below the progress screen until a status 0
        // event arrives or the toolbar icon is pressed.
        Intent mIntent = new Intent(this,DiskExtendProgressActivity.class);
        mIntent.putExtra("EXPANDSIZE", getIntent().getLongExtra("EXPANDSIZE",0L));
        startActivity(mIntent);
    }
}
