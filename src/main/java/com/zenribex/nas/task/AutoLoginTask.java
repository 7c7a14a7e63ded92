/*
 * Logs in automatically from credentials remembered in default shared preferences, chaining
 * asynchronous SDK callbacks. The account credentials yield a refresh token, which yields an
 * access token and a user service. The bound-device list is then searched for the remembered
 * device id, and that device is connected, its status checked, the device user logged in and the
 * bucket list fetched. Each stage starts the next from its success callback and reports progress
 * 20, 40, 60, 80 and 100. Failures report the SDK's error code, -1 for local failures or -2 for a
 * disconnect, and the service objects are kept in fields for later stages and partly published to
 * the App singleton.
 */
package com.zenribex.nas.task;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.exception.SdkNotStartException;
import com.zenribex.dmcsdk.model.AccessToken;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.model.RefreshToken;
import com.zenribex.dmcsdk.service.AccountService;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.StoredPassword;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

import me.yokeyword.fragmentation.kit.Codec;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Nothing is reset between runs: calling execute again replaces the listener, reruns the whole
 * chain and overwrites the service fields.
 */
public class AutoLoginTask {
    /**
     * Every use checks this for null, so execute may be given null to run the login without any
     * callbacks.
     */
    private LoginDeviceListener listener;
    private Context context;

    private AccountService accountService;
    private UserService userService;
    /**
     * Set only in connectDevice and read by getDeviceStatus and loginDevice, so those public
     * methods need a connection to have been created first.
     */
    private DeviceConnect deviceConnect;
    /**
     * Assigned in loginDevice and again in getHideSpaceInfo; getBucketList reads it on an I/O
     * thread after loginDevice has set it.
     */
    private IDeviceUser deviceUser;

    public AutoLoginTask(Context context) {
        this.context = context;
    }

    /**
     * Starts the chain and returns at once; results arrive later through the listener. Returns
     * this so the caller can keep a reference to the task.
     */
    public AutoLoginTask execute(LoginDeviceListener listener) {
        this.listener = listener;

        checkAndLoginServer();
        return this;
    }

    /**
     * Reads the remembered area, phone and password. Only when all three are non-null is the
     * server asked for a refresh token. If any preference is missing, or StoredPassword.decrypt
     * yields null, the listener gets -1 and no request is made.
     */
    private void checkAndLoginServer() {
        String area = null;
        String phone = null;
        String password = null;
        String rem_area = PreferenceManager.getDefaultSharedPreferences(context).getString("REM_AREA", null);
        if (rem_area != null) {
            // The area is stored Base64-encoded and only the text after the first '+' is kept,
            // e.g. a decoded "X+12" becomes "12". With no '+', indexOf returns -1, so substring(0)
            // keeps the whole string.
            area = new String(Codec.BASE64.decode(rem_area));
            area = area.substring(area.indexOf("+") + 1);
        }
        String rem_phone = PreferenceManager.getDefaultSharedPreferences(context).getString("REM_PHONE", null);
        if (rem_phone != null) {
            phone = new String(Codec.BASE64.decode(rem_phone));
        }
        String rem_pass = PreferenceManager.getDefaultSharedPreferences(context).getString("REM_PASS", null);
        if (rem_pass != null) {
            // The password uses StoredPassword's encoding rather than the plain Base64 used for
            // area and phone.
            password = StoredPassword.decrypt(rem_pass);
        }

        if (area != null && phone != null && password != null) {
            accountService = DMCSDK.getInstance().getAccountService();
            accountService.getRefreshTokenByAccount(area,
                    phone,
                    password,
                    new AccountService.GetRefreshTokenListener() {
                        @Override
                        public void onGetFail(int errorCode, String errorMessage) {
                            Logger.d("getRefreshTokenByAccount error:" + errorMessage);
                            if (listener != null) {
                                listener.onLoginDeviceFailed(errorCode);
                            }
                        }

                        @Override
                        public void onGetSuccess(RefreshToken refreshToken) {
                            Logger.d("getRefreshTokenByAccount success");
                            // The refresh token is saved before the access-token step, so it stays
                            // stored even if a later stage fails.
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putString("RefreshToken", refreshToken.getRefreshToken()).apply();
                            getAccessToken(refreshToken.getRefreshToken());
                        }

                        @Override
                        public void onGetError(Exception exception) {
                            exception.printStackTrace();
                            if (listener != null) {
                                listener.onLoginDeviceFailed(-1);
                            }
                        }
                    });
        } else {
            if (listener != null) {
                listener.onLoginDeviceFailed(-1);
            }
        }
    }

    /**
     * Exchanges the refresh token for an access token. On success it reports progress 20, builds a
     * user service from the token, publishes it to App and moves on to the device list.
     */
    private void getAccessToken(String refreshToken) {
        accountService.getAccessTokenByRefreshToken(refreshToken, new AccountService.GetAccessTokenListener() {
            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                Logger.d("getAccessToken error:" + errorMessage);
                if (listener != null) {
                    listener.onLoginDeviceFailed(errorCode);
                }
            }

            @Override
            public void onGetSuccess(AccessToken accessToken) {
                if (listener != null) {
                    listener.onLoginProgressChange(20);
                }

                try {
                    // If the SDK has not started, the exception is caught here and none of the
                    // remaining stages run.
                    userService = DMCSDK.getInstance().createUserServiceByAccessToken(accessToken.getAccessToken());
                    App.getInstance().setUserService(userService);
                    getBindDevices();
                } catch (SdkNotStartException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetError(Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onLoginDeviceFailed(-1);
                }
            }
        });
    }

    /**
     * Fetches the account's bound devices and picks the one whose uuid matches the id remembered
     * under AUTHID. A match reports progress 40 and connects; no match reports -1.
     */
    private void getBindDevices() {
        Logger.d("getBindDevices");
        userService.getBindDeviceInfoList(new UserService.GetBindDeviceListener() {
            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                Logger.d("onGetBindData error:" + errorMessage);
                if (listener != null) {
                    listener.onLoginDeviceFailed(errorCode);
                }
            }

            @Override
            public void onGetSuccess(List<DMDevice> list) {
                DMDevice mDevice = null;
                String recordDeviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("AUTHID", null);

                // The loop does not break, so with duplicate uuids the last match is used. If
                // AUTHID is absent, recordDeviceId is null, equals never matches and the login
                // fails with -1.
                for (DMDevice device : list) {
                    if (device.getUuid().equals(recordDeviceId)) {
                        Logger.d("getBindDevices contain:" +recordDeviceId);
                        mDevice = device;
                    }
                }

                if (mDevice != null) {
                    if (listener != null) {
                        listener.onLoginProgressChange(40);
                    }
                    connectDevice(mDevice);
                } else {
                    if (listener != null) {
                        listener.onLoginDeviceFailed(-1);
                    }
                }
            }

            @Override
            public void onGetError(Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onLoginDeviceFailed(-1);
                }
            }
        });
    }

    /**
     * Creates a connection for the chosen device and registers the listener before connect is
     * called, so connection events reach it. Any exception thrown during this setup reports -1.
     */
    private void connectDevice(DMDevice device) {
        try {
            App.getInstance().setUserService(userService);
            deviceConnect = DMCSDK.getInstance().createDeviceConnect(userService, device);
            deviceConnect.setDeviceConnectListener(new DeviceConnect.DeviceConnectListener() {
                @Override
                public void onConnected() {
                    if (listener != null) {
                        listener.onLoginProgressChange(60);
                    }

                    // The connection is published to App only once it is established, right before
                    // the status check.
                    App.getInstance().setDeviceConnect(deviceConnect);
                    getDeviceStatus();
                }

                @Override
                public void onReconnected() {

                }

                @Override
                public void onError(int errorCode) {
                    Logger.d("设备连接失败:" + errorCode);
                    if (listener != null) {
                        listener.onLoginDeviceFailed(errorCode);
                    }
                }

                @Override
                public void onDisconnected() {
                    // This listener stays registered, so a disconnect at any later point, even
                    // after login completed, reports -2.
                    if (listener != null) {
                        listener.onLoginDeviceFailed(-2);
                    }
                }
            });
            deviceConnect.connect();

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoginDeviceFailed(-1);
            }
        }
    }

    /**
     * Uses the deviceConnect field, so connectDevice must have succeeded first. Only DEVICE_OK
     * continues to loginDevice. Any other status goes to onDeviceNotReady with the full status
     * info, and a null status fails with -1.
     */
    public void getDeviceStatus() {
        deviceConnect.getDeviceStatus(new DeviceConnect.DeviceStatusListener() {
            @Override
            public void onGetFail(int errorCode) {
                Logger.d("获取设备状态失败:" + errorCode);
                if (listener != null) {
                    listener.onLoginDeviceFailed(errorCode);
                }
            }

            @Override
            public void onGetSuccess(DMDeviceStatusInfo dmDeviceStatusInfo) {
                // 检测设备状态

                if (dmDeviceStatusInfo == null) {
                    if (listener != null) {
                        listener.onLoginDeviceFailed(-1);
                    }
                } else if (dmDeviceStatusInfo.getStatus() == DeviceStatus.DEVICE_OK) {
                    loginDevice();
                } else {
                    if (listener != null) {
                        listener.onDeviceNotReady(dmDeviceStatusInfo);
                    }
                }

            }
        });
    }

    /**
     * Logs the device user in, identifying this phone by AndroidConfig.getIMEI. A failed login or
     * a dropped connection reports the error code or -1.
     */
    public void loginDevice() {
        try {
            deviceUser = deviceConnect.getDeviceUser();
            deviceUser.loginDevice(deviceConnect.getDeviceInfo(), AndroidConfig.getIMEI(context), new IDeviceUser.DeviceLoginListener() {
                @Override
                public void onLoginSuccess(long tokenNum, String authcode) {
                    // Both follow-up requests start before progress 80 is reported.
                    // getHideSpaceInfo only stores its result, while getBucketList is the step
                    // that reports overall success.
                    getHideSpaceInfo();
                    getBucketList();
                    if (listener != null) {
                        listener.onLoginProgressChange(80);
                    }

                    // LAN connections use the bare device IP as host and remote ones append port
                    // 8080. Any other connect type leaves the App host unchanged.
                    DeviceConnect.ConnectType type = deviceConnect.getConnectType();
                    if (type == DeviceConnect.ConnectType.CONNECT_LAN) {
                        App.getInstance().setHost(deviceConnect.getDeviceInfo().getIp());
                    } else if (type == DeviceConnect.ConnectType.CONNECT_REMOTE) {
                        App.getInstance().setHost(deviceConnect.getDeviceInfo().getIp() + ":8080");
                    }

                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AUTHCODE", authcode).apply();
                    // REM_DEVICE is read by DeviceRestartTask.showResetDialog to choose the reset
                    // illustration.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("REM_DEVICE", deviceConnect.getDeviceInfo().getName()).apply();
                }

                @Override
                public void onLoginFailed(int errorCode) {
                    Logger.d("登陆设备失败:" + errorCode);
                    if (listener != null) {
                        listener.onLoginDeviceFailed(errorCode);
                    }
                }
            });
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoginDeviceFailed(-1);
            }
        }
    }

    /**
     * Fetches the hidden space's bucket id and stores it in App. A failure or a lost connection is
     * only logged and does not change the login result.
     */
    private void getHideSpaceInfo() {
        try {
            deviceUser = deviceConnect.getDeviceUser();
            deviceUser.getStorageService().getHideSpace().getHideSpaceBucketInfo(new IHideSpace.HideSpaceBucketInfoListener() {
                @Override
                public void onGetSuccess(DMHideSpaceInfo dmHideSpaceInfo) {
                    App.getInstance().setHideSpaceBucket(dmHideSpaceInfo.getBucketId());
                }

                @Override
                public void onGetFailed(int errorCode) {
                    Logger.d("获取隐藏空间信息失败：" + errorCode);
                }
            });
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the blocking bucket query on an I/O thread and delivers the list on the main thread.
     * There it is stored in App, progress 100 is reported and onLoginDeviceSuccess(true) is
     * called. An exception thrown inside call reaches the error action and reports -1.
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
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMBucketInfo>>() {
                    @Override
                    public void call(List<DMBucketInfo> list) {
                        App.getInstance().setBuckets(list);

                        if (listener != null) {
                            listener.onLoginProgressChange(100);
                            listener.onLoginDeviceSuccess(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onLoginDeviceFailed(-1);
                        }
                    }
                });
    }
}
