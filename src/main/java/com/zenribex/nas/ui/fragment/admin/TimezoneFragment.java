/*
 * Lists the device's time zones and applies the one the user taps. initData sets up the title bar,
 * the loading dialog and the adapter, then getData fetches the list from IDeviceManager into the
 * adapter. A tap calls setTimezone with the item's zone time; on success the fragment shows a
 * toast and goes back. Each device call shows the loading dialog, and every exit path, including a
 * null manager or a not-connected exception, dismisses it.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMTimezone;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.TimezoneAdapter;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class TimezoneFragment extends SupportFragment{

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.recyclerView)
    XRecyclerView recyclerView;


    private CircularProgressDialog loadingDialog;
    private TimezoneAdapter adapter;

    public static TimezoneFragment newInstance() {
        Bundle args = new Bundle();
        TimezoneFragment fragment = new TimezoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_timezone;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        titleBar.setBaseTitle(R.string.DM_Settings_Time)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();

        // Created once here and reused by both getData and setTimezone.
        loadingDialog = new CircularProgressDialog(_mActivity);

        adapter = new TimezoneAdapter(_mActivity);

        // The item's getZoneTime string is what gets sent to the device, not its list position.
        adapter.setRecItemClick(new RecyclerItemCallback<DMTimezone, TimezoneAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMTimezone model, int tag, TimezoneAdapter.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                setTimezone(model.getZoneTime());
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        getData();
    }

    /**
     * A null manager and a DeviceNotConnectedException both close the dialog without any message,
     * so the list stays empty. A failed request only logs the error code.
     */
    private void getData() {
        loadingDialog.show();
        try {
            IDeviceManager deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
            if (deviceManager != null){
                deviceManager.getTimezoneDataList(new IDeviceManager.TimezoneDataListener() {
                    @Override
                    public void onGetSuccess(List<DMTimezone> timezones) {
                        loadingDialog.dismiss();
                        adapter.setData(timezones);
                    }

                    @Override
                    public void onGetFailed(int errorCode) {
                        loadingDialog.dismiss();
                        Logger.d("获取时区列表失败:" + errorCode);
                    }
                });
            } else {
                loadingDialog.dismiss();
            }
        } catch (DeviceNotConnectedException e) {
            loadingDialog.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Sends the chosen zone. Success confirms with a toast and leaves the screen, while failure
     * only closes the dialog, so the list stays open for another choice.
     */
    private void setTimezone(String timezone) {
        loadingDialog.show();
        try {
            IDeviceManager deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
            if (deviceManager != null){
                deviceManager.setTimezone(timezone, new IDeviceManager.TimezoneSetListener() {
                    @Override
                    public void onSetSuccess() {
                        loadingDialog.dismiss();
                        Toast.makeText(_mActivity,R.string.DM_SetUI_Success_Operation,Toast.LENGTH_SHORT).show();
                        _mActivity.onBackPressedSupport();
                    }

                    @Override
                    public void onSetFailed(int errorCode) {
                        loadingDialog.dismiss();
                    }
                });
            } else {
                loadingDialog.dismiss();
            }
        } catch (DeviceNotConnectedException e) {
            loadingDialog.dismiss();
            e.printStackTrace();
        }
    }
}
