/*
 * Offers two choices during a disk change. The copy button forwards the "DeviceStatusInfo" extra
 * to DiskChangeInfoActivity. The other button posts DevicePrepareEvent(-1) and closes this screen.
 * Toolbar navigation closes the screen, and the menu opens ReportErrorActivity. Like the later
 * steps, it listens for DevicePrepareEvent and finishes on status 0, so a successful sync closes
 * it too.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DiskChangeSelectActivity extends BaseSupportActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_change_select;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The toolbar is set as the action bar so that onCreateOptionsMenu inflates the help menu
        // into it.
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
                startActivity(new Intent(DiskChangeSelectActivity.this,ReportErrorActivity.class));
                return false;
            }
        });
        // Only status 0 closes the screen from here. The -1 this screen posts itself is ignored by
        // this subscription, and onPressNothing calls finish directly instead.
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

    @OnClick(R.id.btn_copy)
    public void onPressCopy(){
        Intent intent = new Intent(this,DiskChangeInfoActivity.class);
        // The extra is read again from this screen's intent and passed on unchanged to the next
        // step.
        intent.putExtra("DeviceStatusInfo",getIntent().getSerializableExtra("DeviceStatusInfo"));
        startActivity(intent);
    }

    @OnClick(R.id.btn_replace_null)
    public void onPressNothing(){

        // The disk change screens in this package ignore this -1, because they only react to
        // status 0.
        BusProvider.getBus().post(new DevicePrepareEvent(-1));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the help menu. Its clicks are handled by the toolbar listener set
        // in initData.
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
