/*
 * Confirms a finished disk-capacity extension by showing the added size from the EXPANDSIZE extra,
 * in GB or TB. Leaving by the Next button or the back key posts DevicePrepareEvent status 0, and
 * the extension warning and progress screens close when they receive it. The toolbar's navigation
 * icon only closes this screen.
 */
package com.zenribex.nas.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import java.text.DecimalFormat;

import me.yokeyword.fragmentation.event.BusProvider;

public class DiskExtendSuccessActivity extends BaseSupportActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.guide_message)
    TextView guide_message;

    private long TOUCH_TIME = 0;
    private static final long WAIT_TIME = 2000;

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_extend_success;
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
                DiskExtendSuccessActivity.this.finish();
            }
        });
        // EXPANDSIZE comes in whole GiB (DiskExtendInfoActivity truncates it). At 1024 GiB or more
        // it shows TB with two decimals, so 1536 GiB gives "1.50TB".
        long mSize = getIntent().getLongExtra("EXPANDSIZE", 0L);
        if(mSize >= 1024){
            double temSize = mSize / 1024.0;
            // The pattern always prints two decimals. This branch only sees sizes of 1024 or more,
            // so the integer part is never empty; for example, 2048 gives "2.00TB".
            DecimalFormat df = new DecimalFormat("#.00");
            guide_message.setText(String.format(getString(R.string.DM_Add_Disk_Expand_Current_Capacity),df.format(temSize)+"TB"));
        }else{
            // Below 1024 the raw value is shown, so 500 gives "500GB", and a missing extra shows
            // "0GB".
            guide_message.setText(String.format(getString(R.string.DM_Add_Disk_Expand_Current_Capacity),mSize+"GB"));
        }

    }


    /**
     * 点击确定，通知准备完成并关闭页面
     */
    @OnClick(R.id.btn_next)
    public void onPressNext(){
        BusProvider.getBus().post(new DevicePrepareEvent(0));
        finish();
    }

    //退出
    @Override
    public void onBackPressedSupport() {
        BusProvider.getBus().post(new DevicePrepareEvent(0));
        finish();
    }
}
