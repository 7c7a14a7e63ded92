/*
 * Shows two switches for the device's USB and PTP backup modes, reads their current state from the
 * connected device, and writes a new setting whenever the user flips one. initData connects and
 * starts the read. The read callback sets both switches and only then attaches their listeners,
 * and each listener sends both modes together. usb_open and ptp_open hold the last known state, so
 * a listener writes only on a real change. A failed write clears that state, removes the listeners
 * and reads the device again to restore the switches.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMUsbBackupInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.suke.widget.SwitchButton;

import me.yokeyword.fragmentation.SupportFragment;

public class UsbBackupSettingFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar baseTitleBar;

    @BindView(R.id.switch_usb_backup)
    SwitchButton switch_usb_backup;
    @BindView(R.id.switch_ptp_backup)
    SwitchButton  switch_ptp_backup;

    /**
     * Taken from the current device connection in initData. If that fails it stays null and no
     * read or write is started.
     */
    private IDeviceManager deviceManager;

    /**
     * Last state read from or written to the device, where true means on. Each switch event is
     * compared with it, so setting a switch to the value it already holds sends nothing.
     */
    private boolean usb_open = false;
    private boolean ptp_open = false;

    public static UsbBackupSettingFragment newInstance() {
        Bundle args = new Bundle();
        UsbBackupSettingFragment fragment = new UsbBackupSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        // No presenter is used; the fragment calls the device manager itself.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_usb_backup_settings;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        baseTitleBar.setBaseTitle(R.string.DM_Admin_USB_Settings).setUploadLayoutVisible(View.GONE).hideEditLayout().hideTaskLayout().hideAdminLayout().showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

        // Without a connected device the read is skipped, a failure toast is shown and both
        // switches are disabled.
        try {
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            showReadFailed();
            return;
        }

        getUsbBackupSettings();
    }

    private void getUsbBackupSettings(){
        deviceManager.getUsbBackupSettings(new IDeviceManager.UsbBackupGetListener() {
            @Override
            public void onGetSuccess(DMUsbBackupInfo usbBackupInfo) {
                // A null result leaves the switches at their layout defaults with no listeners
                // attached, so no write can be sent from them.
                if(usbBackupInfo != null){
                    // Mode 0 means enabled. For example, usbBackupMode 0 and ptpBackupMode 1 check
                    // the USB switch and clear the PTP one.
                    usb_open = usbBackupInfo.getUsbBackupMode() == 0;
                    ptp_open = usbBackupInfo.getPtpBackupMode() == 0;

                    switch_ptp_backup.setChecked(ptp_open);
                    switch_usb_backup.setChecked(usb_open);

                    // Listeners are attached after setChecked, so applying the values just read
                    // does not send them back as a write.
                    switch_ptp_backup.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                            System.out.println("UsbBackupSettings ptp isChecked:"+isChecked);

                            if(ptp_open != isChecked){
                                int ptp = isChecked ? 0 : 1;
                                System.out.println("UsbBackupSettings ptp:"+ptp);
                                // The request always carries both modes, USB first, with the other
                                // switch read as it stands. Turning PTP off while USB is on sends
                                // (0, 1).
                                DMUsbBackupInfo setting = new DMUsbBackupInfo( switch_usb_backup.isChecked() ? 0 : 1,ptp );
                                setUsbBackupSetting(setting);
                                // Updated as soon as the request is sent, before the device
                                // answers; onSetFailed resets it.
                                ptp_open = isChecked;
                            }
                        }
                    });

                    switch_usb_backup.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                            System.out.println("UsbBackupSettings usb isChecked:"+isChecked);

                            if(usb_open != isChecked){
                                DMUsbBackupInfo setting = new DMUsbBackupInfo( isChecked? 0 : 1,switch_ptp_backup.isChecked()? 0 : 1 );
                                setUsbBackupSetting(setting);
                                usb_open = isChecked;
                            }
                        }
                    });
                }
            }

            @Override
            public void onGetFailed(int errCode) {
                showReadFailed();
            }
        });
    }

    private void showReadFailed(){
        Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
        // Both switches are disabled, so no write can be started from this screen after a failed
        // read.
        switch_ptp_backup.setEnabled(false);
        switch_usb_backup.setEnabled(false);
    }

    private void setUsbBackupSetting(final DMUsbBackupInfo setting){
        deviceManager.setUsbBackupSettings(setting, new IDeviceManager.UsbBackupSetListener() {
            @Override
            public void onSetSuccess() {
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Succ, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSetFailed(int errCode) {
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
                // Both flags are cleared and the listeners removed before the reread, so the
                // setChecked calls in the next onGetSuccess cannot reach the old listeners. The
                // reread then sets both flags from the device and attaches new listeners.
                usb_open = false;
                ptp_open = false;

                switch_ptp_backup.setOnCheckedChangeListener(null);
                switch_usb_backup.setOnCheckedChangeListener(null);
                getUsbBackupSettings();
            }
        });
    }

}
