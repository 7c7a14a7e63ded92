/*
 * Shows the connected device's disk SMART report as plain text. initData sets up the title bar
 * with a back action, creates the progress dialog and then calls getData. getData shows the dialog
 * and asks the device manager for the report, and the success callback writes the returned string
 * into the text view. The success, failure and not-connected paths each dismiss the dialog.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import zenribex.commonlibrary.logger.Logger;

import me.yokeyword.fragmentation.SupportFragment;

public class DiskSmartInfoFragment extends SupportFragment {
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    private CircularProgressDialog loadingDialog;

    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static DiskSmartInfoFragment newInstance() {
        Bundle args = new Bundle();
        DiskSmartInfoFragment fragment = new DiskSmartInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        titleBar.setBaseTitle(R.string.DM_Admin_HDD_Status_Smart).setUploadLayoutVisible(View.GONE).showBackLayout(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        }).hideTaskLayout()
                .hideEditLayout();

        // The dialog must exist before getData runs, since getData shows it immediately.
        loadingDialog = new CircularProgressDialog(_mActivity);
        getData();

    }

    private void getData() {
        loadingDialog.show();
        try {
            IDeviceManager deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
            if (deviceManager != null)
                deviceManager.getDiskSmartInfo(new IDeviceManager.SmartInfoGetListener() {
                    @Override
                    public void onGetSuccess(String output) {
                        loadingDialog.dismiss();
                        text.setText(output);
                    }

                    @Override
                    public void onGetFailed(int errorCode) {
                        loadingDialog.dismiss();
                        Logger.d("获取smart信息失败：" + errorCode);
                    }
                });
        } catch (DeviceNotConnectedException e) {
            loadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_disksmartinfo;
    }

    @Override
    public boolean useEventBus() {
        return true; // 如果要使用EventBus请将此方法返回true
    }
}
