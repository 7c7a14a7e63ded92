/*
 * Shows how much capacity a disk expansion would add, taken from the expand info in the
 * "DeviceStatusInfo" extra. The user can go on to DiskExtendWarnActivity with that size, or
 * decline, which posts DevicePrepareEvent(-1) and finishes. A status-0 event from the bus also
 * finishes the screen. Toolbar navigation closes it, and the menu opens ReportErrorActivity.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import java.text.DecimalFormat;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DiskExtendInfoActivity extends BaseSupportActivity {

    /**
     * Expansion capacity in whole GB, from expandCapacity divided by 1024 three times. It is shown
     * in the title and passed on as EXPANDSIZE.
     */
    private long mSize;

    @BindView(R.id.guide_title)
    TextView guide_title;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_extend_info;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(DiskExtendInfoActivity.this,ReportErrorActivity.class));
                return false;
            }
        });

        // The extra is required: getExpandInfo is called on it directly.
        DMDeviceStatusInfo deviceStatusInfo = (DMDeviceStatusInfo) getIntent().getSerializableExtra("DeviceStatusInfo");

         // Each integer division truncates. For example, 1610612736 bytes, which is 1.5 times 1024
         // cubed, gives 1 GB.
         mSize = deviceStatusInfo.getExpandInfo().expandCapacity/1024/1024/1024;

        // From 1024 GB upward the size is shown in TB with two decimals: 1536 GB gives 1.5,
        // formatted as "1.50TB".
        if(mSize>=1024){
            double size = mSize/1024.0;
            DecimalFormat    df   = new DecimalFormat("#.00");
            guide_title.setText(String.format(getString(R.string.DM_Add_Disk_Detect_Expand),df.format(size)+"TB"));

        }else {
            // Below 1024 the size is shown in whole GB, for example "500GB".
            guide_title.setText(String.format(getString(R.string.DM_Add_Disk_Detect_Expand),mSize+"GB"));

        }
        // Only status 0 closes this screen from the bus, and the -1 posted by onPressNothing is
        // ignored here.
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

    @OnClick(R.id.btn_expand)
    public void onPressCopy() {
        Intent intent = new Intent(this, DiskExtendWarnActivity.class);
        // The raw GB count is passed as a long, not the formatted text shown in the title.
        intent.putExtra("EXPANDSIZE",mSize);
        startActivity(intent);
    }

    @OnClick(R.id.btn_replace_null)
    public void onPressNothing(){

        // Posts -1 before closing. The disk change screens in this package only react to status 0.
        BusProvider.getBus().post(new DevicePrepareEvent(-1));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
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
