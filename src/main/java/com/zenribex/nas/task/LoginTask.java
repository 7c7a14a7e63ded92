/*
 * Connects to a device and logs in to it, reporting progress and the outcome to a
 * LoginDeviceListener. execute stores the listener and starts a chain of callbacks: connect, read
 * the device status, bind if asked, log in, then fetch the hidden-space bucket and the bucket
 * list. Each step starts the next one only from its success callback. Each failure path reports an
 * error code (the SDK's code or -1) to the listener, which may be null. On success the connection,
 * host, buckets and hidden-space bucket are stored in App, and login details go into the default
 * shared preferences.
 */
package com.zenribex.nas.task;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.util.AndroidConfig;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 连接设备（常用于归属帐号登陆，添加设备后连接设备）
 */
public class LoginTask {

    /**
     * Used for toasts, string resources, the device identifier passed at login, and shared
     * preferences.
     */
    private Context context;

    /**
     * Device to connect to; its name is also formatted into the bind-success toast.
     */
    private DMDevice device;
    /**
     * 实现设备连接服务接口
     */
    private UserService userService;
    /**
     * 实现设备连接接口
     */
    private DeviceConnect deviceConnect;
    /**
     * Set in loginDevice and read later by getBucketList on a background thread.
     */
    private IDeviceUser deviceUser;
    /**
     * 为true时先绑定设备，绑定完成后再登录
     */
    private boolean isBindDevice;
    /**
     * Receives progress values 60, 80 and 100 and the final success or failure. Every call is
     * guarded by a null check, so with a null listener the reports are dropped.
     */
    private LoginDeviceListener listener;

    /**
     * Leaves isBindDevice false, so a DEVICE_OK status leads straight to login without binding.
     */
    public LoginTask(Context context, UserService userService, DMDevice device) {
        this.context = context;
        this.device = device;
        this.userService = userService;
    }

    /**
     * With isBindDevice true, the device is bound before login, and login starts only from the
     * bind callbacks.
     */
    public LoginTask(Context context, UserService userService, DMDevice device, boolean isBindDevice) {
        this.context = context;
        this.device = device;
        this.userService = userService;
        this.isBindDevice = isBindDevice;
    }

    /**
     * The result arrives later through the listener, not through the return value. The listener is
     * stored before connectDevice runs because the connection callbacks read the field.
     */
    public LoginTask execute(LoginDeviceListener listener) {
        this.listener = listener;
        connectDevice(device);
        return this;
    }


    /**
     * Creates a new connection through the SDK singleton and registers its listener before calling
     * connect, so the connect result has a handler when it arrives.
     */
    private void connectDevice(DMDevice device) {
        try {
            // 通过userService创建与设备的连接
            deviceConnect = DMCSDK.getInstance().createDeviceConnect(userService, device);
            deviceConnect.setDeviceConnectListener(new DeviceConnect.DeviceConnectListener() {
                /**
                 * 连接成功
                 */
                @Override
                public void onConnected() {
                    if (listener != null) {
                        listener.onLoginProgressChange(60);
                    }
                    // Storing the connection in App is what lets NetworkChangeTask reconnect later
                    // with the same object.
                    App.getInstance().setDeviceConnect(deviceConnect);
                    // Status is requested only after a connection exists, because getDeviceStatus
                    // uses deviceConnect without a null check.
                    getDeviceStatus();
                }

                /**
                 * 当前ip重连成功
                 */
                @Override
                public void onReconnected() {

                }

                /**
                 * 设备连接错误
                 *
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(int errorCode) {
                    Logger.d("设备Connect失败：" + errorCode);

                    if (listener != null) {
                        listener.onLoginDeviceFailed(errorCode);
                    }
                }

                /**
                 * 设备断开连接
                 */
                @Override
                public void onDisconnected() {
                    // A disconnect at any stage is reported as -1, the same code used for a caught
                    // exception.
                    Logger.d("设备断开");
                    if (listener != null) {
                        listener.onLoginDeviceFailed(-1);
                    }
                }
            });
            // 建立连接
            deviceConnect.connect();
        } catch (Exception e) {
            // An exception while creating or connecting is printed and reported to the listener
            // as -1.
            e.printStackTrace();
            if (listener != null) {
                listener.onLoginDeviceFailed(-1);
            }
        }
    }

    /**
     * 获取设备状态
     */
    public void getDeviceStatus() {
        // Chooses the next step from the reply. A null status fails with -1, and DEVICE_OK goes to
        // bindDevice or loginDevice depending on isBindDevice. Any other status is passed whole to
        // onDeviceNotReady, which ends the chain without an error code.
        deviceConnect.getDeviceStatus(new DeviceConnect.DeviceStatusListener() {
            /**
             * 获取设备状态失败
             *
             * @param errorCode 错误码
             */
            @Override
            public void onGetFail(int errorCode) {
                Logger.d("获取设备状态失败：" + errorCode);
                if (listener != null) {
                    listener.onLoginDeviceFailed(errorCode);
                }
            }

            /**
             * 获取设备状态成功
             *
             * @param status 设备状态
             */
            @Override
            public void onGetSuccess(DMDeviceStatusInfo status) {
                if (status == null) {
                    if (listener != null) {
                        listener.onLoginDeviceFailed(-1);
                    }
                } else {
                    if (status.getStatus() == DeviceStatus.DEVICE_OK) {
                        if (isBindDevice) {
                            bindDevice();
                        } else {
                            loginDevice();
                        }
                    } else {
                        Logger.d("onDeviceNotReady:" + status.getStatus().getValue());
                        if (listener != null) {
                            listener.onDeviceNotReady(status);
                        }
                    }

                }
            }
        });
    }


    /**
     * 绑定设备
     */
    private void bindDevice() {
        // Binding uses the same connection that login will use afterwards.
        try {
            // 通过连接接口实现设备账号绑定
            deviceConnect.bindDevice(new DeviceConnect.DeviceBindListener() {
                /**
                 * 绑定失败
                 *
                 * @param errorCode   错误码
                 * @param errorMessage 错误信息
                 */
                @Override
                public void onBindFail(int errorCode, String errorMessage) {
                    Logger.d("绑定设备失败:" + errorCode);
                    // 20011按绑定成功处理，继续登录
                    if (errorCode == DMErrorCode.DM_Device_RepeatBind) {
                        // Shows the same toast as a fresh bind, formatted with the device name,
                        // before continuing to login.
                        Toast.makeText(context, String.format(context.getString(R.string.DM_Tosat_Device_Connect_Succ), device.getName()), Toast.LENGTH_SHORT).show();
                        loginDevice();
                    } else {
                        if (listener != null) {
                            listener.onLoginDeviceFailed(errorCode);
                        }
                    }
                }

                /**
                 * 绑定成功
                 */
                @Override
                public void onBindSuccess() {
                    Toast.makeText(context, String.format(context.getString(R.string.DM_Tosat_Device_Connect_Succ), device.getName()), Toast.LENGTH_SHORT).show();
                    loginDevice();
                }

                /**
                 * 绑定异常
                 *
                 * @param e 异常信息
                 */
                @Override
                public void onBindError(Exception e) {
                    // onBindError carries an exception rather than a code, so -1 is reported.
                    Logger.d("绑定设备异常:" + e.getMessage());
                    if (listener != null) {
                        listener.onLoginDeviceFailed(-1);
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoginDeviceFailed(-1);
            }
        }
    }


    /**
     * 登录设备
     */
    public void loginDevice() {
        // Login sends the connection's device info together with AndroidConfig.getIMEI(context).
        try {
            // 通过连接接口，获取IDeviceUser，进行设备帐号登陆以及设备用户相关的操作
            deviceUser = deviceConnect.getDeviceUser();

            // 调用IDeviceUser的loginDevice方法，实现对已绑定设备帐号登陆
            deviceUser.loginDevice(deviceConnect.getDeviceInfo(), AndroidConfig.getIMEI(context), new IDeviceUser.DeviceLoginListener() {
                /**
                 * 登陆成功
                 *
                 * @param sessionToken  session id
                 * @param authCode 设备用户身份的认证码
                 */
                @Override
                public void onLoginSuccess(long sessionToken, String authCode) {
                    // Both requests start without waiting for each other. Only the bucket-list
                    // result decides final success, while a hidden-space failure is only logged.
                    getHideSpaceInfo();
                    getBucketList();
                    if (listener != null) {
                        listener.onLoginProgressChange(80);
                    }
                    // The host is set only for LAN and remote connections; any other connection
                    // type leaves the host already stored in App unchanged.
                    DeviceConnect.ConnectType type = deviceConnect.getConnectType();
                    if (type == DeviceConnect.ConnectType.CONNECT_LAN) {
                        App.getInstance().setHost(deviceConnect.getDeviceInfo().getIp());
                    } else if (type == DeviceConnect.ConnectType.CONNECT_REMOTE) {
                        App.getInstance().setHost(deviceConnect.getDeviceInfo().getIp() + ":8080");
                    }

                    // Three separate editors each apply one key: the device UUID, the auth code
                    // from this login, and the device name.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AUTHID", deviceConnect.getDeviceInfo().getUuid()).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AUTHCODE", authCode).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("REM_DEVICE", deviceConnect.getDeviceInfo().getName()).apply();
                }

                /**
                 * 登陆失败
                 *
                 * @param errorCode 错误码
                 */
                @Override
                public void onLoginFailed(int errorCode) {
                    // 登陆失败，将错误码交给监听者处理
                    Logger.d("设备登陆失败：" + errorCode);
                    if (listener != null) {
                        listener.onLoginDeviceFailed(errorCode);
                    }
                }
            });


        } catch (DeviceNotConnectedException e) {
            // Only DeviceNotConnectedException is caught here, and in that case the listener is
            // told the login failed with -1.
            e.printStackTrace();
            if (listener != null) {
                listener.onLoginDeviceFailed(-1);
            }
        }

    }

    /**
     * On success, stores the hidden-space bucket id in App; a failure is logged and does not stop
     * the login.
     */
    private void getHideSpaceInfo() {
        try {
            // Fetches the device user from the connection again rather than relying on the field
            // set in loginDevice.
            deviceUser = deviceConnect.getDeviceUser();
            deviceUser.getStorageService().getHideSpace().getHideSpaceBucketInfo(new IHideSpace.HideSpaceBucketInfoListener() {
                @Override
                public void onGetSuccess(DMHideSpaceInfo hideSpaceInfo) {
                    App.getInstance().setHideSpaceBucket(hideSpaceInfo.getBucketId());
                }

                @Override
                public void onGetFailed(int error) {
                    Logger.d("获取隐藏空间信息失败：" + error);
                }
            });
        } catch (DeviceNotConnectedException e) {
            // If the device is not connected here, the hidden-space bucket is left unset and the
            // login carries on.
            e.printStackTrace();
        }
    }

    /**
     * Runs the bucket query on an io thread, since storageService.getBucketList returns its list
     * directly. The result is delivered on the main thread, where App and the listener are
     * updated.
     */
    private void getBucketList() {
        Observable.create(new Observable.OnSubscribe<List<DMBucketInfo>>() {
            @Override
            public void call(Subscriber<? super List<DMBucketInfo>> subscriber) {
                // Reads the deviceUser field, which loginDevice set before starting this query.
                IStorageService storageService = deviceUser.getStorageService();
                // 调用IStorageService的getBucketList方法，查询设备的bucket列表
                List<DMBucketInfo> bucketInfoList = storageService.getBucketList();
                subscriber.onNext(bucketInfoList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMBucketInfo>>() {
                    @Override
                    public void call(List<DMBucketInfo> bucketInfoList) {
                        // Reporting 100 and success here makes the bucket list the last step of
                        // the login chain.
                        App.getInstance().setBuckets(bucketInfoList);
                        if (listener != null) {
                            listener.onLoginProgressChange(100);
                            listener.onLoginDeviceSuccess(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error from the query reaches this action and is reported as -1.
                        Logger.d("获取bucket列表失败：" + throwable.getMessage());
                        if (listener != null) {
                            listener.onLoginDeviceFailed(-1);
                        }
                    }
                });
    }
}
