/*
 * Warns before disk initialization and puts the format step behind an explicit confirmation. Next
 * stays disabled until the confirm image is selected. Pressing it shows a tip dialog, and only the
 * dialog's button starts DiskInitProgressActivity. The screen closes when a DevicePrepareEvent
 * with status 0 arrives, which the progress screen posts on success.
 */
package com.zenribex.nas.ui.activity;

import android.content.DialogInterface;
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
import com.zenribex.nas.ui.widget.dialog.MessageDialog;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DiskInitWarnActivity extends BaseSupportActivity {

    @BindView(R.id.cb_sure)
    ImageView cb_sure;
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_diskinit_warn;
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
                DiskInitWarnActivity.this.finish();
            }
        });

        // Next starts disabled, so the confirmation tap has to come first.
        btn_next.setEnabled(false);

        //订阅数据更新事件
        BusProvider.getBus().toObservable(DevicePrepareEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent event) {
                        if (event.status == 0) {
                            DiskInitWarnActivity.this.finish();
                        }
                    }
                });
    }


    /**
     * 点击确定
     */
    @OnClick(R.id.rl_sure)
    public void onPressSure(){
        // Each tap flips the image's selected state and the button's enabled state together, so
        // Next works exactly while the confirmation shows as selected.
        if(cb_sure.isSelected()){
            cb_sure.setSelected(false);
            btn_next.setEnabled(false);
        }else{
            cb_sure.setSelected(true);
            btn_next.setEnabled(true);
        }
    }

    /**
     * 点击确定，跳转到格式化进度
     */
    @OnClick(R.id.btn_next)
    public void onPressNext(){
        showTipDialog();
    }


    /**
     * 显示禁止休眠提醒对话框
     */
    private void showTipDialog(){
        // Both cancel settings are turned off, so back and outside touches do not close the
        // dialog. Formatting starts only after the user acknowledges the sleep tip with the left
        // button, which dismisses the dialog before opening the progress screen.
        MessageDialog mDialog = new MessageDialog(DiskInitWarnActivity.this, 1);
        mDialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        mDialog.setMessage(getString(R.string.DM_Initialize_Tips_Sleep));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setLeftBtn(getString(R.string.DM_Control_Know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This screen is not finished here. It stays below the progress screen until the
                // status 0 event arrives.
                startActivity(new Intent(DiskInitWarnActivity.this,DiskInitProgressActivity.class));
            }
        });
        mDialog.show();
    }
}
