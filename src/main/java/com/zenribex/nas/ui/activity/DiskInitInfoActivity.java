/*
 * Explains the disk initialization mode the device reports before formatting. initData reads a
 * DMDeviceStatusInfo from the DeviceStatusInfo extra, takes its init mode as mDiskCount, and sets
 * the image, mode button and texts to match. Next opens DiskInitWarnActivity. Like the later
 * screens in the flow, this screen closes when a DevicePrepareEvent with status 0 is posted.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DiskInitInfoActivity extends BaseSupportActivity {

    @BindView(R.id.guide_img)
    ImageView guide_img;
    @BindView(R.id.guide_message)
    TextView guide_message;
    @BindView(R.id.layout_disk)
    LinearLayout layout_disk;
    @BindView(R.id.btn_mode)
    Button btn_mode;
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Init mode read from the device status; refreshViews only reacts to the values 1 and 2.
     */
    private int mDiskCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_diskinit_info;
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

        // The starting intent must carry a DMDeviceStatusInfo under this key, with its init info
        // set, because both are dereferenced directly.
        DMDeviceStatusInfo mStatusInfo = (DMDeviceStatusInfo)getIntent().getSerializableExtra("DeviceStatusInfo");
        mDiskCount= mStatusInfo.getInitInfo().getMode();
        System.out.println("mDiskCount:"+mDiskCount);
        refreshViews();

        //订阅数据更新事件
        BusProvider.getBus().toObservable(DevicePrepareEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent event) {
                        if (event.status == 0) {
                            DiskInitInfoActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Mode 1 or 2 picks the matching image, mode label and explanation, marks the mode button
     * selected and shows the disk layout. Any other value leaves the views as the layout defines
     * them.
     */
    private void refreshViews(){
        if(mDiskCount == 1){
            layout_disk.setVisibility(View.VISIBLE);
            btn_mode.setSelected(true);
            guide_img.setImageResource(R.drawable.guide_disk_1);
            btn_mode.setText(R.string.DM_Initialize_Mode_One);
            guide_message.setText(R.string.DM_Initialize_Mode_One_Explain);
            btn_next.setText(R.string.DM_APP_Btn_Next);
        }else if(mDiskCount == 2){
            layout_disk.setVisibility(View.VISIBLE);
            btn_mode.setSelected(true);
            guide_img.setImageResource(R.drawable.guide_disk_2);
            btn_mode.setText(R.string.DM_Initialize_Mode_Two);
            guide_message.setText(R.string.DM_Initialize_Mode_Two_Explain);
            btn_next.setText(R.string.DM_APP_Btn_Next);
        }
    }

    /**
     * 点击下一步，进入警告页面
     */
    @OnClick(R.id.btn_next)
    public void onPressNext(){
        // The warning screen is opened without extras, as DiskInitWarnActivity reads none. This
        // screen stays open until the status 0 event arrives.
        startActivity(new Intent(this,DiskInitWarnActivity.class));
    }
}
