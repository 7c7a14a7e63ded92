/*
 * Shows a switch that turns the device's Samba sharing on or off, plus a note with the device's IP
 * address. initData sets up the title bar, gets the device manager and, if the device is
 * connected, reads the current Samba state and the device info before listening to the switch.
 * sambaStatusFlag mirrors the last state the device confirmed: the read sets it, a successful
 * write updates it, and a failed write moves the switch back to it.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMDeviceInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.suke.widget.SwitchButton;

import me.yokeyword.fragmentation.SupportFragment;

public class DeviceSambaSettingFragment extends SupportFragment {


    @BindView(R.id.titleBar)
    BaseTitleBar baseTitleBar;
    @BindView(R.id.btn_bind_allow_switch)
    SwitchButton btnSwitch;

    @BindView(R.id.tv_samba_info)
    TextView tv_samba_info;

    private IDeviceManager deviceManager;
    /**
     * 设置状态
     */
    private boolean sambaStatusFlag;


    public static DeviceSambaSettingFragment newInstance() {
        Bundle args = new Bundle();
        DeviceSambaSettingFragment fragment = new DeviceSambaSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_samba_setting;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle bundle) {

        baseTitleBar.setTitle("samba");

        baseTitleBar.setUploadLayoutVisible(View.GONE);

        baseTitleBar.hideTaskLayout();
        baseTitleBar.hideEditLayout();
        baseTitleBar.hideAdminLayout();

        baseTitleBar.showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

        try {
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            // Without a device manager none of the requests can be made, so the switch gets no
            // listener and the screen keeps its layout defaults.
            return;
        }
        // Both calls are asynchronous; the switch listener below is attached before either reply
        // arrives.
        getSambaStatus();
        getDeviceInfo();

        // Comparing isChecked with sambaStatusFlag means a change to the state the device already
        // confirmed sends no request; only a toggle away from it calls setSambaFlag.
        btnSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                if (isChecked) {
                    // 原来是false
                    if (!sambaStatusFlag) {
                        setSambaFlag(true);
                    }
                } else {
                    if (sambaStatusFlag) {
                        setSambaFlag(false);
                    }
                }
            }
        });
    }

    private void getSambaStatus() {

        deviceManager.getSambaStatus(new IDeviceManager.SambaStatusGetListener() {
            @Override
            public void onGetSuccess(boolean sambaStatus) {

                // Set before the switch is moved, so the switch listener compares against the
                // state just read.
                sambaStatusFlag = sambaStatus;

                if (sambaStatus) {

                    btnSwitch.setChecked(true);
                } else if (!sambaStatus) {

                    btnSwitch.setChecked(false);
                }
            }

            // A failed read leaves the flag at false and the switch as laid out.
            @Override
            public void onGetFailed(int errorCode) {

            }
        });
    }


    private void setSambaFlag(boolean enable) {

        deviceManager.setSambaStatus(enable, new IDeviceManager.SambaStatusSetListener() {
            @Override
            public void onSetSuccess() {

                // The flag is updated only while attached, so a success that arrives after leaving
                // the screen is not recorded.
                if (isAdded()) {

                    if (enable) {

                        sambaStatusFlag = true;
                    } else {

                        sambaStatusFlag = false;
                    }

                    Toast.makeText(_mActivity, getText(R.string.DM_Admin_Toast_Limit_Succ), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSetFailed(int errorCode) {

                if (isAdded()) {

                    // Reverts the switch to the last confirmed state; e.g. the flag is false, the
                    // user turns the switch on, the write fails, and the switch goes back off.
                    btnSwitch.setChecked(sambaStatusFlag);

                    // Only the HTTP client request error gets a readable message; every other code
                    // is shown as a number.
                    if (errorCode == DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ) {

                        Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req),Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(_mActivity, "" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private void getDeviceInfo() {

        App.getInstance().getDeviceUser().getDeviceInfo(new IDeviceUser.DeviceInfoListener() {
            @Override
            public void onGetSuccess(DMDeviceInfo deviceInfo) {

                if (deviceInfo != null) {

                    if (isAdded()) {

                        // The same IP fills both placeholders of the note.
                        String strNotice = String.format(getString(R.string.DM_Samba_More_Details), deviceInfo.getIp(), deviceInfo.getIp());
                        tv_samba_info.setText(strNotice);
                    }
                }
            }

            @Override
            public void onGetFailed(int errorCode) {

            }
        });
    }
}
