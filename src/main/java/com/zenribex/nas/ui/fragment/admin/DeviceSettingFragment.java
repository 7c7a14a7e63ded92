/*
 * Shows and edits an admin device's settings: bind permissions, sleep time, timer switch,
 * self-boot, face service, timezone and samba status. initData caches the device manager, starts
 * asynchronous reads and module-support checks, and attaches the switch listeners. Each support
 * check reveals its row only when the device supports that module, then reads that row's value.
 * Reads fill the views and the boolean flags, which record the last state the device reported or
 * accepted. The switch listeners compare the switch position with those flags and send a set
 * request only on a real change, and set callbacks either update the flags or put the switch back.
 * onSupportVisible re-reads sleep time and samba status, plus timer and timezone when their rows
 * are shown, each time the screen becomes visible.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FaceServiceCloseEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.UDiskTextViewDialog;
import com.suke.widget.SwitchButton;

import zenribex.commonlibrary.logger.Logger;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 管理员->设备设置
 */

public class DeviceSettingFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar baseTitleBar;
    @BindView(R.id.layout_device_timezone)
    RelativeLayout layout_device_timezone;       //设备时区
    @BindView(R.id.layout_samba_settings)
    RelativeLayout layout_samba_settings;
    @BindView(R.id.layout_allow_remote_binding)
    RelativeLayout layout_allow_remote_binding;
    @BindView(R.id.layout_allow_local_binding)
    RelativeLayout layout_allow_local_binding;
    @BindView(R.id.tx_samba_status)
    TextView tx_samba_status;
    @BindView(R.id.btn_remote_bind_allow_switch)
    SwitchButton btnRemoteBindSwitch;
    @BindView(R.id.btn_local_bind_allow_switch)
    SwitchButton btnLocalBindSwitch;
    @BindView(R.id.btn_self_boot_switch)
    SwitchButton btnAutoBoot;
    @BindView(R.id.layout_face_service)
    RelativeLayout rlFaceService;
    @BindView(R.id.btn_face_service_switch)
    SwitchButton btnFaceService;
    @BindView(R.id.layout_download_setting)
    RelativeLayout rlDownLoadSetting;
    @BindView(R.id.layout_self_boot_device)
    RelativeLayout rlSelfBootDevice;
    @BindView(R.id.tx_sleep_time)
    TextView tx_sleep_time;         //睡眠时长
    @BindView(R.id.layout_timer_switch)
    RelativeLayout rlTimerSwitch;
    @BindView(R.id.tx_timer_status)
    TextView tx_timer_status;
    @BindView(R.id.tx_timezone)
    TextView tx_timezone;
    @BindView(R.id.layout_reboot_device)
    RelativeLayout rlRebootDevice;
    @BindView(R.id.tv_self_boot_subhead)
    TextView tv_self_boot_subhead;
    /**
     * These are passed as the face-service flag, not to the bind calls. setFaceEnable treats 1 as
     * turning the service on, so FLAG_NOT_ALLOW_BIND (1) is sent after the warning dialog is
     * confirmed, and FLAG_ALLOW_BIND (0) is sent when the switch is turned off.
     */
    private static final int FLAG_ALLOW_BIND = 0;
    private static final int FLAG_NOT_ALLOW_BIND = 1;
    /**
     * Last state the device reported or accepted for each switch, changed only by read and set
     * callbacks. The switch listeners compare against these to tell a real toggle from a position
     * that already matches the device.
     */
    private boolean remoteBindStatusFlag, selfBootFlag, localBindStatusFlag, isOnFaceService;
    /**
     * Sleep time from the last successful read, handed to the sleep screen on click. It stays 0
     * until a read succeeds.
     */
    private long sleepTime;

    /**
     * Creates the fragment with an empty argument bundle, so nothing is passed in.
     */
    public static DeviceSettingFragment newInstance() {
        Bundle args = new Bundle();

        DeviceSettingFragment fragment = new DeviceSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private IDeviceManager deviceManager;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Runs before the connection check, so the title bar is set up even when no device is
        // connected.
        updateTitleBar();
        try {
            // Cached for the bind, timer-switch and self-boot calls. When no device is connected
            // nothing is read here; the other getters look the manager up again on each call.
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            // Without a connection the method ends here: no reads start and no switch listeners
            // are attached.
            e.printStackTrace();
            return;
        }

        // Each call below is asynchronous and updates its own row when the device answers. The
        // check calls first ask whether the module is supported, and only then reveal the row and
        // read its value; rows for unsupported modules keep the visibility the layout gives them.
        getDeviceBindFlag(true);
        getSleepTime();
        checkTimerSwitchSupport();
        checkSelfBootSupport();
        checkFaceServiceSwitchSupport();
        checkTimezoneSupport();
        checkLocalBindfoSupport();

        // All four listeners call the device only when the new switch position differs from the
        // stored flag. Example: remoteBindStatusFlag is true and the switch becomes checked, so
        // nothing is sent; unchecking it sends setDeviceBindFlag(true, false).
        btnRemoteBindSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if (!remoteBindStatusFlag) {
                        setDeviceBindFlag(true, true);
                    }
                } else {
                    if (remoteBindStatusFlag) {
                        setDeviceBindFlag(true, false);
                    }
                }
            }
        });

        // Same rule as the remote switch, with remote=false selecting the local bind setting.
        btnLocalBindSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if (!localBindStatusFlag) {
                        setDeviceBindFlag(false, true);
                    }
                } else {
                    if (localBindStatusFlag) {
                        setDeviceBindFlag(false, false);
                    }
                }
            }
        });

        btnAutoBoot.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if (!selfBootFlag) {
                        setSelfBootStatus(true);
                    }
                } else {
                    if (selfBootFlag) {
                        setSelfBootStatus(false);
                    }
                }

            }
        });

        // Turning the service on goes through the warning dialog first. Turning it off calls the
        // device directly with 0.
        btnFaceService.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if (!isOnFaceService) {
                        showFaceServiceWornDialog();
                    }
                } else {
                    if (isOnFaceService) {
                        setFaceEnable(FLAG_ALLOW_BIND);
                    }
                }
            }
        });
    }

    /**
     * Reveals and fills the timezone row only when the device supports the module.
     * onSupportVisible then refreshes it on each return, because it checks this row's visibility.
     */
    private void checkTimezoneSupport() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.TIME_ZONE_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean support) {
                // isAdded guards the view access, since the answer can arrive after the fragment
                // has left its activity.
                if (support && isAdded()) {
                    layout_device_timezone.setVisibility(View.VISIBLE);
                    getTimerZoneInfo();
                }
            }
        });
    }

    private void checkTimerSwitchSupport() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.TIMER_SWITCH_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean support) {
                if (support && isAdded()) {
                    rlTimerSwitch.setVisibility(View.VISIBLE);
                    getTimerSwitchState();
                }
            }
        });
    }


    private void checkSelfBootSupport() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.AUTO_POWER_ON_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean support) {
                if (support && isAdded()) {
                    rlSelfBootDevice.setVisibility(View.VISIBLE);
                    // The device name saved under REM_DEVICE in default preferences decides the
                    // subtitle under the self-boot row. A name containing S3 hides it, and a
                    // missing name leaves it as laid out.
                    String deviceName = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_DEVICE", null);
                    if (deviceName != null) {
                        if (deviceName.contains("S3")) {
                            tv_self_boot_subhead.setVisibility(View.GONE);
                        }
                    }
                    getSelfBootSataus();
                }
            }
        });
    }

    /**
     * Reveals the face-service row and reads its state from the native API when the module is
     * supported.
     */
    private void checkFaceServiceSwitchSupport() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.CLOSE_FACE_AND_SET_GROUP_VISIBLE_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean support) {
                if (support && isAdded()) {
                    rlFaceService.setVisibility(View.VISIBLE);
                    getFaceEnable();
                }
            }
        });
    }

    /**
     * The local bind row appears only with module support, while initData reads the remote bind
     * state without any check.
     */
    private void checkLocalBindfoSupport() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.LOCAL_BIND_FLAG_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean support) {
                if (support && isAdded()) {
                    layout_allow_local_binding.setVisibility(View.VISIBLE);
                    getDeviceBindFlag(false);
                }
            }
        });
    }


    /**
     * Runs whenever the screen becomes visible, including after returning from the screens opened
     * by clickEvent, so these values are read afresh. Timer and timezone are refreshed only if
     * their rows are visible.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        getSleepTime();
        // Samba status is read only here, not in initData.
        getSambaStatus();
        if (rlTimerSwitch.getVisibility() == View.VISIBLE) {
            getTimerSwitchState();
        }
        if (layout_device_timezone.getVisibility() == View.VISIBLE) {
            getTimerZoneInfo();
        }
    }

    private void getTimerZoneInfo() {
        try {
            // Looks the manager up on each call rather than using the cached field. It stops
            // quietly when the manager is null or the device is not connected.
            IDeviceManager deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
            if (null == deviceManager) {
                return;
            }
            deviceManager.getTimezone(new IDeviceManager.TimezoneGetListener() {
                @Override
                public void onGetSuccess(String timezone) {
                    if (isAdded()) {
                        tx_timezone.setText(timezone);
                    }
                }

                @Override
                public void onGetFailed(int errorCode) {
                    Logger.d("获取时区失败:" + errorCode);
                }
            });
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the reported value to a label: 0 shows the never-sleep text, and 15, 30, 60 and 120
     * each show their own fixed label. Any other value, such as 45, is stored in sleepTime but
     * leaves the label as it was.
     */
    private void getSleepTime() {
        try {
            IDeviceManager deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
            if (null == deviceManager) {
                return;
            }
            deviceManager.getDeviceSleepTime(new IDeviceManager.DeviceSleepTimeGetListener() {
                @Override
                public void onGetSuccess(long time) {
                    // Stored before the label check, so the sleep screen receives the exact value
                    // even when no label matches.
                    sleepTime = time;
                    if (time == 0) {
                        tx_sleep_time.setText(R.string.DM_Admin_Set_Sleep_Never);
                    } else if (time == 15) {
                        tx_sleep_time.setText(R.string.DM_Admin_Set_Sleep_15min);
                    } else if (time == 30) {
                        tx_sleep_time.setText(R.string.DM_Admin_Set_Sleep_30min);
                    } else if (time == 60) {
                        tx_sleep_time.setText(R.string.DM_Admin_Set_Sleep_1h);
                    } else if (time == 120) {
                        tx_sleep_time.setText(R.string.DM_Admin_Set_Sleep_2h);
                    }
                }

                @Override
                public void onGetFailed(int errorCode) {
                    Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the cached deviceManager, so it relies on initData having set it. The support check and
     * onSupportVisible call it only once the row is visible.
     */
    private void getTimerSwitchState() {
        deviceManager.getTimerSwitchState(new IDeviceManager.TimerSwitchStatusGetListener() {
            @Override
            public void onGetSuccess(boolean enable) {
                if (isAdded()) {
                    if (enable) {
                        tx_timer_status.setText(R.string.DM_Settings_Enable);
                    } else {
                        tx_timer_status.setText(R.string.DM_Settings_Disable);
                    }
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("获取定时开关机状态失败：" + errorCode);
            }
        });
    }


    private void getSambaStatus() {
        // Catches every exception, not only the not-connected one, so any failure in looking up
        // the manager is just printed.
        try {
            IDeviceManager deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
            if (null == deviceManager) {
                return;
            }
            deviceManager.getSambaStatus(new IDeviceManager.SambaStatusGetListener() {
                @Override
                public void onGetSuccess(boolean enable) {
                    if (isAdded()) {
                        if (enable) {
                            tx_samba_status.setText(R.string.DM_Settings_Enable);
                        } else {
                            tx_samba_status.setText(R.string.DM_Settings_Disable);
                        }
                    }
                }

                @Override
                public void onGetFailed(int errorCode) {
                    Logger.d("获取samba状态失败：" + errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_deivce_setting;
    }

    @Override
    public Object newP() {
        return null;
    }


    /**
     * Each row opens its own screen. The sleep screen is given the current sleepTime.
     */
    @OnClick({R.id.layout_device_sleep, R.id.layout_samba_settings, R.id.layout_reboot_device, R.id.layout_timer_switch, R.id.layout_device_information, R.id.layout_device_timezone})
    public void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.layout_samba_settings:
                start(DeviceSambaSettingFragment.newInstance());
                break;
            case R.id.layout_timer_switch:
                start(TimerSetFragment.newInstance());
                break;
            case R.id.layout_device_timezone:
                start(TimezoneFragment.newInstance());
                break;
            case R.id.layout_device_sleep:
                start(DeviceSleepFragment.newInstance(sleepTime));
                break;
            case R.id.layout_reboot_device:
                start(RebootDeviceFragment.newInstance());
                break;
            default:
                break;
        }
    }


    /**
     * Reads one bind setting, chosen by isRemote, and copies it into the matching flag and switch.
     * A failed read changes nothing, so the switch and flag keep their previous values.
     */
    private void getDeviceBindFlag(final boolean isRemote) {
        deviceManager.getDeviceBindEnable(isRemote, new IDeviceManager.DeviceBindStatusGetListener() {
            @Override
            public void onGetSuccess(boolean enable) {
                if (isRemote) {
                    // The flag is written before setChecked. Any listener call caused by
                    // setChecked then finds the flag already matching and sends no set request
                    // back to the device.
                    remoteBindStatusFlag = enable;
                    if (enable) {
                        btnRemoteBindSwitch.setChecked(true);
                    } else {
                        btnRemoteBindSwitch.setChecked(false);
                    }
                } else {
                    localBindStatusFlag = enable;
                    if (enable) {
                        btnLocalBindSwitch.setChecked(true);
                    } else {
                        btnLocalBindSwitch.setChecked(false);
                    }
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
            }
        });
    }

    /**
     * Writes the remote or local bind permission. The matching flag is updated only on success, so
     * it keeps the last state the device reported or accepted.
     */
    private void setDeviceBindFlag(final boolean remote, final boolean allowFlag) {
        deviceManager.setDeviceBindFlag(remote, allowFlag, new IDeviceManager.DeviceBindStatusSetListener() {
            @Override
            public void onSetSuccess() {
                if (remote) {
                    if (allowFlag) {
                        remoteBindStatusFlag = true;
                    } else {
                        remoteBindStatusFlag = false;
                    }
                } else {
                    if (allowFlag) {
                        localBindStatusFlag = true;
                    } else {
                        localBindStatusFlag = false;
                    }
                }
                Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Admin_Toast_Limit_Succ), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSetFailed(int errorCode) {
                // An HTTP client request error gets its own message. Any other failure shows the
                // raw error code as text.
                if (errorCode == DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ) {
                    Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_mActivity, "" + errorCode, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    //远程自启
    private void getSelfBootSataus() {
        // Reads the self-boot state. A failed read is treated as disabled: the flag is cleared
        // before the switch is unchecked, so the listener sends no set call.
        deviceManager.getDeviceSelfStartEnable(new IDeviceManager.SelfStartStatusGetListener() {
            @Override
            public void onGetSuccess(boolean enable) {
                if (enable) {
                    selfBootFlag = true;
                    btnAutoBoot.setChecked(true);
                } else {
                    selfBootFlag = false;
                    btnAutoBoot.setChecked(false);
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                selfBootFlag = false;
                btnAutoBoot.setChecked(false);
            }
        });
    }

    //获取人脸服务开启状态
    private void getFaceEnable() {
        // The native call runs on an io thread and the result is handled on the main thread. A
        // return of 0 means the service is off; any other value means it is on.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int ret = DMNativeAPIs.getInstance().nativeGetFaceEnable();
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        if (ret == 0) {
                            btnFaceService.setChecked(false);
                            isOnFaceService = false;
                        } else {
                            btnFaceService.setChecked(true);
                            isOnFaceService = true;
                        }
                    }
                });
    }

    //设置人脸服务开启
    private void setFaceEnable(final int flag) {
        // Sends flag to the native API off the main thread. A return of 0 means success: flag 1
        // marks the service on, any other flag marks it off, and a FaceServiceCloseEvent is posted
        // on the bus. Any other return flips the switch back to its previous position.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int ret = DMNativeAPIs.getInstance().nativeSetFaceEnable(flag);
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        if (ret == 0) {
                            if (flag == 1) {
                                isOnFaceService = true;
                            } else {
                                isOnFaceService = false;
                            }
                            BusProvider.getBus().post(new FaceServiceCloseEvent());
                            Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Admin_Toast_Limit_Succ), Toast.LENGTH_SHORT).show();
                        } else {
                            // The flipped-back position matches the unchanged isOnFaceService, so
                            // the listener starts no new request. Example: the user turns the
                            // service off and the call fails; the switch is checked again while
                            // isOnFaceService is still true.
                            btnFaceService.setChecked(!btnFaceService.isChecked());
                            Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Admin_Toast_Limit_Fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds a one-button warning dialog that touching outside cannot dismiss. Confirming closes
     * it and asks the device to turn the face service on with flag 1.
     */
    public void showFaceServiceWornDialog() {
        final UDiskTextViewDialog faceServiceWornDialog = new UDiskTextViewDialog(_mActivity, 1);
        faceServiceWornDialog.setCanceledOnTouchOutside(false);
        faceServiceWornDialog.setTitleContent(getResources().getText(R.string.DM_Remind_Tips).toString());
        faceServiceWornDialog.setContent(getResources().getText(R.string.DM_Face_Remind_Notsleep).toString());
        faceServiceWornDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (faceServiceWornDialog != null) {
                    faceServiceWornDialog.dismiss();
                }
                setFaceEnable(FLAG_NOT_ALLOW_BIND);

            }
        });
        faceServiceWornDialog.show();
    }

    /**
     * Writes the self-boot setting. Success updates selfBootFlag, and failure resets the switch.
     */
    private void setSelfBootStatus(final boolean enable) {
        deviceManager.setDeviceSelfStartFlag(enable, new IDeviceManager.SelfStartStatusSetListener() {
            @Override
            public void onSetSuccess() {
                if (enable) {
                    selfBootFlag = true;
                } else {
                    selfBootFlag = false;
                }
                Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Admin_Toast_Limit_Succ), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSetFailed(int errorCode) {
                // The reset position equals the unchanged selfBootFlag, so the listener sees no
                // difference and sends nothing. Example: enabling fails, the switch goes back to
                // unchecked, and selfBootFlag is still false.
                btnAutoBoot.setChecked(!enable);
                Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Admin_Toast_Limit_Fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the title and hides the upload, task, edit and admin areas, leaving only the back
     * button. That button forwards to the activity's back handling.
     */
    public void updateTitleBar() {
        baseTitleBar.setBaseTitle(R.string.DM_Admin_Device_Settings);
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
