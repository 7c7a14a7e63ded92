/*
 * Restarts the connected device and then waits for it to come back. Clicking the restore button
 * sends a reboot request and shows a progress dialog that cannot be cancelled. When the reboot
 * succeeds, after 30 seconds the old connection is dropped and the fragment polls the account's
 * bound-device list until it finds the device whose uuid equals the saved AUTHID; it then
 * connects, checks the device status, logs in, loads the storage buckets and returns to
 * MainFragment. Failures in that chain go back to polling the list. checkTime limits the cycle to
 * three minutes from the reboot success, after which saved credentials are cleared and the user is
 * sent to ConnectActivity.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.util.AndroidConfig;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RebootDeviceFragment extends SupportFragment {

    @BindView(R.id.titleBar) BaseTitleBar baseTitleBar;
    @BindView(R.id.btn_restore) Button restoreBtn;

    /**
     * A second back press within 2000 ms of the first exits the app.
     */
    private static final long DOUBLE_CLICK_WAIT_TIME = 2000L;
    /**
     * 1000 * 60 * 3 = 180000 ms, three minutes of reconnect attempts counted from RECONNECT_TIME.
     */
    private static final long RECONNECT_WAIT_TIME = 1000 * 60 * 3;

    /**
     * Time of the last back press that only showed the exit hint; 0 before any press.
     */
    private long DOUBLE_CLICK_TOUCH_TIME = 0;
    /**
     * Start of the reconnect window; 0 means no window. With 0, checkTime compares against the
     * whole clock value and always finds the window expired.
     */
    private long RECONNECT_TIME = 0;

    private IDeviceManager deviceManager;
    private IDeviceUser deviceUser;
    private DeviceConnect deviceConnect;
    private UserService userService;
    /**
     * Becomes true only after login succeeds; while false, errors and disconnects of the current
     * connection restart polling.
     */
    private boolean mOnLine;

    private CircularProgressDialog dialog;

    /**
     * Read from preferences at reboot success; the polled list is searched for a device whose uuid
     * equals this value.
     */
    private String authID;
    private String authCode;

    public static RebootDeviceFragment newInstance() {
        Bundle args = new Bundle();
        RebootDeviceFragment fragment = new RebootDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle bundle) {
        updateTitleBar();
        try {
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_reboot_device;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick(R.id.btn_restore)
    public void clickEvent() {
        if (deviceManager == null) {
            Toast.makeText(_mActivity, getString(R.string.DM_Admin_Toast_Limit_Fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is sent before the dialog is created, so dismissDialog checks for a null
        // dialog.
        rebootDevice();
        showProgressDialog();
    }

    private void showProgressDialog() {
        dialog = new CircularProgressDialog(_mActivity);
        dialog.setTitle(R.string.DM_Admin_Restarting);
        dialog.setCancelable(false);
        dialog.show();
        // Back is handled on key release: a first press stamps the time and shows the exit hint,
        // and a second press within 2000 ms exits the app. Returning false leaves the key to the
        // dialog, which is not cancelable.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - DOUBLE_CLICK_TOUCH_TIME < DOUBLE_CLICK_WAIT_TIME) {
                        App.getInstance().exitAppList();
                    } else {
                        DOUBLE_CLICK_TOUCH_TIME = System.currentTimeMillis();
                        Toast.makeText(_mActivity, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
    }

    private void rebootDevice() {
        deviceManager.rebootDevice(new IDeviceManager.DeviceRebootListener() {
            @Override
            public void onSetSuccess() {
                // 30 秒后开始连接
                RECONNECT_TIME = System.currentTimeMillis();
                // Credentials are read now, before the 30-second delay; checkTime clears these
                // same keys if the window expires.
                authID = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("AUTHID", null);
                authCode = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("AUTHCODE", null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The old connection is disconnected and removed from App before polling,
                        // so the rest of the app no longer uses it while the device restarts.
                        userService = App.getInstance().getUserService();
                        DeviceConnect deviceConnect = App.getInstance().getDeviceConnect();
                        deviceConnect.disconnect();
                        App.getInstance().setDeviceConnect(null);
                        getBindDevices();
                    }
                }, 30 * 1000);
            }

            @Override
            public void onSetFailed(int i) {
                // Clearing the window start means any later checkTime call would find it expired.
                RECONNECT_TIME = 0;
                dismissDialog();
                Toast.makeText(_mActivity, getString(R.string.DM_Admin_Toast_Limit_Fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts one request for the account's bound devices. Each failure path calls this again right
     * away, with no delay, until a device is found or checkTime ends the window.
     */
    private void getBindDevices() {
        Logger.d("getBindDevices");
        userService.getBindDeviceInfoList(new UserService.GetBindDeviceListener() {
            @Override
            public void onGetFail(int i, String s) {
                Logger.d("onGetBindData error:" + s);
                if (checkTime()) {
                    getBindDevices();
                }
            }

            @Override
            public void onGetSuccess(List<DMDevice> devices) {
                // A null or empty list polls again.
                boolean inTime = checkTime();
                // When checkTime returns false it has already sent the user to ConnectActivity, so
                // neither branch runs and polling stops.
                if (inTime && (devices == null || devices.size() == 0)) {
                    getBindDevices();
                } else if (inTime) {
                    // 客户中心的设备列表
                    DMDevice mDevice = null;
                    // The loop keeps the last device whose uuid matches; if authID is null, no
                    // device matches and polling goes on.
                    for (DMDevice device : devices) {
                        if (device.getUuid().equals(authID)) {
                            mDevice = device;
                        }
                    }
                    if (mDevice != null) {
                        connectDevice(mDevice);
                    } else {
                        getBindDevices();
                    }
                }
            }

            @Override
            public void onGetError(Exception e) {
                e.printStackTrace();
                if (checkTime()) {
                    getBindDevices();
                }
            }
        });
    }

    /**
     * Returns true while less than 180000 ms have passed since RECONNECT_TIME. For example, with a
     * reboot success at t = 1000000, calls up to t = 1180000 return true. Once the window has
     * passed, it ends the wait: the dialog is closed, FileTaskService is stopped, NEED_RELOGIN is
     * stored, the saved AUTHID, AUTHCODE and REM_PASS are cleared, ConnectActivity is opened and
     * the current activity finishes.
     */
    private boolean checkTime() {
        if (System.currentTimeMillis() - RECONNECT_TIME > RECONNECT_WAIT_TIME) {
            RECONNECT_TIME = 0;
            dismissDialog();
            _mActivity.stopService(new Intent(_mActivity, FileTaskService.class));
            // commit writes NEED_RELOGIN at once, before ConnectActivity is started; the other
            // keys use apply and are written in the background.
            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NEED_RELOGIN", true).commit();
            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHID", null).apply();
            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", null).apply();
            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PASS", null).apply();
            startActivity(new Intent(_mActivity, ConnectActivity.class));
            App.getInstance().setHost(null);
            _mActivity.finish();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Any exception while creating or connecting is logged and the bound-list polling goes on.
     */
    private void connectDevice(DMDevice device) {
        try {
            // The old connection is disconnected only after the field points to the new one, so
            // its own onDisconnected sees connect != deviceConnect and does not start a second
            // poll.
            DeviceConnect previous = deviceConnect;
            deviceConnect = DMCSDK.getInstance().createDeviceConnect(userService, device);
            final DeviceConnect connect = deviceConnect;
            mOnLine = false;
            if (previous != null) {
                previous.disconnect();
            }
            deviceConnect.setDeviceConnectListener(new DeviceConnect.DeviceConnectListener() {

                @Override
                public void onConnected() {
                    // The device status is checked before logging in.
                    loginDevice();
                }

                @Override
                public void onReconnected() {

                }

                @Override
                public void onError(int i) {
                    // Errors and disconnects of the current connection before login restart the
                    // bound-list polling.
                    if (!mOnLine && connect == deviceConnect) {
                        getBindDevices();
                    }
                }

                @Override
                public void onDisconnected() {
                    if (!mOnLine && connect == deviceConnect) {
                        getBindDevices();
                    }
                }
            });
            deviceConnect.connect();
        } catch (Exception e) {
            e.printStackTrace();
            getBindDevices();
        }
    }

    /**
     * Logs in only when the device reports DEVICE_OK. A null status, a failed status request, any
     * other status or a failed login goes back to polling the list.
     */
    private void loginDevice() {
        deviceConnect.getDeviceStatus(new DeviceConnect.DeviceStatusListener() {
            @Override
            public void onGetFail(int i) {
                getBindDevices();
            }

            @Override
            public void onGetSuccess(DMDeviceStatusInfo dmDeviceStatusInfo) {
                if (dmDeviceStatusInfo == null) {
                    getBindDevices();
                } else if (dmDeviceStatusInfo.getStatus() == DeviceStatus.DEVICE_OK) {
                    try {
                        deviceUser = deviceConnect.getDeviceUser();
                        // The login uses the device info of this connection and the phone's IMEI.
                        deviceUser.loginDevice(deviceConnect.getDeviceInfo(), AndroidConfig.getIMEI(_mActivity), new IDeviceUser.DeviceLoginListener() {
                            @Override
                            public void onLoginSuccess(long l, String token) {
                                // mOnLine is set first, so a later error or disconnect of this
                                // connection no longer restarts polling.
                                mOnLine = true;
                                getBucketList();
                                App.getInstance().setDeviceConnect(deviceConnect);
                                // The token returned by the login replaces the AUTHCODE stored in
                                // preferences.
                                PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", token).apply();
                            }

                            @Override
                            public void onLoginFailed(int i) {
                                getBindDevices();
                            }
                        });
                    } catch (DeviceNotConnectedException e) {
                        e.printStackTrace();
                    }
                } else {
                    getBindDevices();
                }
            }
        });
    }

    /**
     * The bucket list is fetched on an io thread and handled on the main thread. On success, the
     * buckets are stored in App, the dialog is closed and the fragments above MainFragment are
     * popped, leaving MainFragment itself. On error, polling restarts while the window lasts.
     */
    private void getBucketList() {
        Observable.create(new Observable.OnSubscribe<List<DMBucketInfo>>() {
            @Override
            public void call(Subscriber<? super List<DMBucketInfo>> subscriber) {
                IStorageService storageService = deviceUser.getStorageService();
                List<DMBucketInfo> result = storageService.getBucketList();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMBucketInfo>>() {
                    @Override
                    public void call(List<DMBucketInfo> bucketList) {
                        App.getInstance().setBuckets(bucketList);
                        dismissDialog();
                        Toast.makeText(_mActivity, getString(R.string.DM_Admin_Set_Auto_BootUp_Reconnect), Toast.LENGTH_SHORT).show();
                        popTo(MainFragment.class, false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (checkTime()) {
                            getBindDevices();
                        }
                    }
                });
    }

    private void dismissDialog() {
        // The dialog may be null if a callback arrives before showProgressDialog has run, or
        // already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The title bar shows only the restart title and a back button; the upload, task, edit and
     * admin parts are hidden.
     */
    private void updateTitleBar() {
        baseTitleBar.setBaseTitle(R.string.DM_Admin_Set_Restart);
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
    }
}
