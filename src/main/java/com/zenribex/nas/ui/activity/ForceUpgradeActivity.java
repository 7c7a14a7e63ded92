/*
 * Blocks the app with one of two forced upgrades, chosen by the CODE int extra. When CODE equals
 * Constant.DM_ERROR_LOW_VERSION, the button runs an app upgrade check; otherwise it runs a forced
 * firmware update on the connected device. The firmware path shows a non-cancelable progress
 * dialog and starts a DMInitTask through the init device service. On success, failure or a device
 * that is not connected, it dismisses the dialog, posts a DevicePrepareEvent (0 for success, -1
 * otherwise) on the bus and finishes. Back does not simply close the screen: a second press within
 * two seconds exits the app list.
 */
package com.zenribex.nas.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.appupgrade.AppUpgrade;
import com.zenribex.dmcsdk.api.IInitDeviceService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMClientRecvInfo;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMInitTask;
import com.zenribex.dmcsdk.model.DMOtaInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.nas.App;
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;

import me.yokeyword.fragmentation.event.BusProvider;

public class ForceUpgradeActivity extends BaseSupportActivity {


    @BindView(R.id.tx_version)
    TextView tx_version;

    @BindView(R.id.tx_title)
    TextView tvTitle;

    @BindView(R.id.tx_size)
    TextView tx_size;

    @BindView(R.id.tx_description)
    TextView tx_description;

    @BindView(R.id.btn_next)
    Button btn_next;

    private int errorCode;

    private DMOtaInfo mOtaInfo;

    @Override
    public void initData(Bundle savedInstanceState) {

        // A missing extra gives 0, which takes the firmware branch unless it matches
        // DM_ERROR_LOW_VERSION.
        errorCode = getIntent().getIntExtra("CODE", 0);
        if (errorCode == Constant.DM_ERROR_LOW_VERSION) {
            tvTitle.setText(getString(R.string.DM_APP_Upgrade));
        } else {
            // The device status is read only in the firmware case; if that extra is absent,
            // mOtaInfo stays null.
            DMDeviceStatusInfo statusInfo = (DMDeviceStatusInfo) getIntent().getSerializableExtra("DeviceStatusInfo");
            if (statusInfo != null) {
                mOtaInfo = statusInfo.getOtaInfo();
            }
        }
    }

    /**
     * Time of the last back press that showed the quit hint; 0 means there has been none yet.
     */
    private long TOUCH_TIME = 0;


    @Override
    public void onBackPressedSupport() {
        // Double press to quit: a press at 10000 ms stores the time and shows a toast; another at
        // 11500 ms is 1500 ms later, under WAIT_TIME, and exits; one at 12500 ms would only
        // restart the wait.
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
            App.getInstance().exitAppList();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
        }
    }

    private static final long WAIT_TIME = 2000L;

    @OnClick(R.id.btn_next)
    public void onClickUpgrade() {
        if (errorCode != Constant.DM_ERROR_LOW_VERSION) {
            final ProgressDialog fwProDialog = new ProgressDialog(this, 0);
            fwProDialog.setTitleContent(getString(R.string.DM_setting_upgrade_downloading));
            fwProDialog.setProgress(0);
            // Non-cancelable, so the dialog stays up until a callback or the catch block dismisses
            // it.
            fwProDialog.setCancelable(false);
            fwProDialog.show();

            try {
                IInitDeviceService iInitDeviceService = App.getInstance().getDeviceConnect().getInitDeviceService();
                iInitDeviceService.startTask(new DMInitTask(DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE, new DMInitTask.InitListener() {
                    @Override
                    public void onInitSuccess() {
                        fwProDialog.dismiss();
                        // Code 0 reports success to listeners of DevicePrepareEvent; both failure
                        // paths post -1.
                        BusProvider.getBus().post(new DevicePrepareEvent(0));
                        finish();
                    }

                    @Override
                    public void onProgressChange(long total, long already) {
                        // Multiplying before dividing keeps the integer percentage: 300 of 1200
                        // gives 30000 / 1200 = 25, where already / total * 100 would give 0.
                        int p = (int) ((100 * already) / total);
                        fwProDialog.setProgress(p);
                    }

                    @Override
                    public void onInitFailed(DMClientRecvInfo clientRecvInfo) {
                        fwProDialog.dismiss();
                        BusProvider.getBus().post(new DevicePrepareEvent(-1));
                        finish();
                    }
                }));
            } catch (DeviceNotConnectedException e) {
                // A device that is not connected is reported the same way as a failed update: -1
                // is posted and the screen closes.
                e.printStackTrace();
                fwProDialog.dismiss();
                BusProvider.getBus().post(new DevicePrepareEvent(-1));
                finish();
            }

        } else {
            // App path: runs the upgrade check for this project name; the activity stays open.
            AppUpgrade.with(this)
                    .project("NAS-Android(C.01)")
                    .ignoreForceUpgrade(true)
                    .upgrade();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forceupgrade;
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
