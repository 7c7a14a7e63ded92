/*
 * Turns the native device calls into IDeviceUser's listener API. Most methods build an Observable
 * whose body makes one DMNativeAPIs call on an io thread; a subscriber on the main thread then
 * turns the returned code or result object into the listener's success or failure callback.
 * loginDevice adds a step before the device call: it first fetches an auth code through the user
 * service and only then contacts the device. The four service getters create their object on first
 * request and return that same object afterwards. The PTP backup listener methods pass straight
 * through to DMNativeAPIs, with the id returned by add being the one remove expects.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IBackupService;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IFaceService;
import com.zenribex.dmcsdk.api.IRecentService;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.AuthCodeResponse;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceInfoResult;
import com.zenribex.dmcsdk.model.DMDeviceNickNameResult;
import com.zenribex.dmcsdk.model.DMDownloadAsync;
import com.zenribex.dmcsdk.model.DMFileTask;
import com.zenribex.dmcsdk.model.DMFwVersionResult;
import com.zenribex.dmcsdk.model.DMLoginResult;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.DMTutkInfoResult;
import com.zenribex.dmcsdk.server.Server;
import com.zenribex.dmcsdk.service.UserService;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The logged-in user's view of one connected device; the services it hands out are made once and
 * kept. Every call runs the native call on Schedulers.io() and answers on the Android main thread:
 * 0 (or a result with error code 0) is success, any other code goes to the failure callback
 * unchanged, and a null result is reported as -1.
 */
public class DeviceUser implements IDeviceUser {
    /**
     * The server a scan-login QR code belongs to; the device completes the login there.
     */
    public static final String serveUrl = Server.ACCOUNT_BASE_URL;

    /**
     * The account service given at construction. loginDevice can use it only when it is a
     * DecorateUserService, because getDeviceAuthCode is reached only through that type.
     */
    private UserService userService;
    /**
     * The device this user was built for. Only its IP is read, by getStorageService; loginDevice
     * uses its own device argument instead of this field.
     */
    private DMDevice device;

    /**
     * Each of these four stays null until its getter is first called, then holds that one instance
     * for the life of this object.
     */
    private IStorageService storageService;
    private IFaceService faceService;
    private IRecentService recentService;
    private IBackupService backupService;

    /**
     * Stores both references as given. Nothing is checked and the device is not contacted until a
     * method is called.
     */
    public DeviceUser(UserService userService, DMDevice device) {
        this.userService = userService;
        this.device = device;
    }

    @Override
    public void getFwVersion(final FwVersionGetListener listener) {
        // The chain only starts running at subscribe, so this method returns at once and the
        // answer arrives later through the listener.
        Observable.create(new Observable.OnSubscribe<DMFwVersionResult>() {
            @Override
            public void call(Subscriber<? super DMFwVersionResult> subscriber) {
                // Runs on an io thread, so a slow or blocking native call does not hold up the
                // main thread. It may return null.
                DMFwVersionResult result = DMNativeAPIs.getInstance().nativeGetFWVersion();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFwVersionResult>() {
                    @Override
                    public void call(DMFwVersionResult result) {
                        // The error code is read only from a non-null result. For example,
                        // errorCode 0 gives onGetSuccess with the firmware version, and errorCode
                        // 5 gives onGetFailed(5).
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getFwVersion());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public void getDeviceInfo(final DeviceInfoListener listener) {
        // Follows the same pattern as getFwVersion, with the device info object as the success
        // value.
        Observable.create(new Observable.OnSubscribe<DMDeviceInfoResult>() {
            @Override
            public void call(Subscriber<? super DMDeviceInfoResult> subscriber) {
                DMDeviceInfoResult result = DMNativeAPIs.getInstance().nativeGetDeviceInfo();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMDeviceInfoResult>() {
                    @Override
                    public void call(DMDeviceInfoResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getDeviceInfo());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public void getDeviceNickName(final NickNameGetListener listener) {
        // Follows the same result-object pattern; the nickname string is the success value.
        Observable.create(new Observable.OnSubscribe<DMDeviceNickNameResult>() {
            @Override
            public void call(Subscriber<? super DMDeviceNickNameResult> subscriber) {
                DMDeviceNickNameResult result = DMNativeAPIs.getInstance().nativeGetDeviceNickName();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMDeviceNickNameResult>() {
                    @Override
                    public void call(DMDeviceNickNameResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getNickName());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public void setDeviceNickName(final String nickName, final NickNameSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // nickName is sent to the device as given; no null or length check is made on this
                // side.
                int result = DMNativeAPIs.getInstance().nativeSetDeviceNickName(nickName);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // onNext only ever receives the int returned above, so this unboxing
                        // comparison never meets null.
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void setGateway(final String gatewayIp, final GatewaySetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // gatewayIp is passed through as a string and is not parsed or validated here.
                int result = DMNativeAPIs.getInstance().nativeSetGateway(gatewayIp);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    /**
     * The account server issues an auth code for this account and device; the device takes it with
     * the phone's id (userId) and answers with the account id. Login needs the account's access
     * token, which DecorateUserService holds.
     */
    @Override
    public void loginDevice(final DMDevice device, final String userId, final DeviceLoginListener listener) {
        // Without a DecorateUserService there is no way to get an auth code, so the call fails at
        // once with -1 and nothing runs on a background thread.
        if (!DecorateUserService.class.isInstance(userService)) {
            listener.onLoginFailed(-1);
            return;
        }
        ((DecorateUserService) userService).getDeviceAuthCode(device.getUuid(), new DecorateUserService.DeviceAuthCodeListener() {
            @Override
            public void onGetSuccess(final AuthCodeResponse.AuthBean authBean) {
                // This Observable is built inside the auth-code success callback, so the device is
                // contacted only after the server has issued a code.
                Observable.create(new Observable.OnSubscribe<DMLoginResult>() {
                    @Override
                    public void call(Subscriber<? super DMLoginResult> subscriber) {
                        // userId and the freshly issued auth code go to the device together; the
                        // call runs on an io thread.
                        DMLoginResult result = DMNativeAPIs.getInstance().nativeLoginDeviceByAuth(userId, authBean.getAuthCode());
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<DMLoginResult>() {
                            @Override
                            public void call(DMLoginResult result) {
                                if (result != null) {
                                    if (result.getErrorCode() == 0) {
                                        // The auth code is handed back with the account id, so the
                                        // caller keeps the code the device accepted.
                                        listener.onLoginSuccess(result.getAccountId(), authBean.getAuthCode());
                                    } else {
                                        listener.onLoginFailed(result.getErrorCode());
                                    }
                                } else {
                                    listener.onLoginFailed(-1);
                                }
                            }
                        });
            }

            @Override
            public void onGetFail(int errCode, String errMsg) {
                // The server's error code passes to the listener unchanged; errMsg is dropped.
                listener.onLoginFailed(errCode);
            }

            @Override
            public void onGetError(Exception e) {
                // A request exception is reported as -1, and the exception itself does not reach
                // the listener.
                listener.onLoginFailed(-1);
            }
        });
    }

    @Override
    public void logoutDevice(final DeviceLogoutListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // A native result of 0 means logged out; any other code goes to onLogoutFailed as
                // it is.
                int result = DMNativeAPIs.getInstance().nativeLogout();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onLogoutSuccess();
                        } else {
                            listener.onLogoutFailed(result);
                        }
                    }
                });
    }

    @Override
    public void getTutkInfo(final TutkInfoListener listener) {
        Observable.create(new Observable.OnSubscribe<DMTutkInfoResult>() {
            @Override
            public void call(Subscriber<? super DMTutkInfoResult> subscriber) {
                // Uses the same result-object pattern; the tutk info is the success value.
                DMTutkInfoResult result = DMNativeAPIs.getInstance().natvieGetTutukInfo();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMTutkInfoResult>() {
                    @Override
                    public void call(DMTutkInfoResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getTutkInfo());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public void initScanLogin(final String accountId, final String email, final ScanLoginInitListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // accountId and email go to the device to prepare a scan login; the returned int
                // is the only outcome.
                int result = DMNativeAPIs.getInstance().nativeInitScanLogin(accountId, email);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onInitSuccess();
                        } else {
                            listener.onInitFailed(result);
                        }
                    }
                });
    }

    @Override
    public void sendAuthCode(final String accountId, final String phoneNumber, final ScanLoginSendListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Asks the device to send an auth code for phoneNumber under accountId.
                int result = DMNativeAPIs.getInstance().nativeSendAuthCode(accountId, phoneNumber);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onSendSuccess();
                        } else {
                            listener.onSendFailed(result);
                        }
                    }
                });
    }

    /**
     * Shares ScanLoginSendListener with sendAuthCode, so a listener reused across both calls
     * cannot tell which one answered.
     */
    @Override
    public void sendUserInfo(final String accountId, final String phoneNumber, final String authCode, final String password,
                             final ScanLoginSendListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result = DMNativeAPIs.getInstance().nativeSendUserInfo(accountId, phoneNumber, authCode, password);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onSendSuccess();
                        } else {
                            listener.onSendFailed(result);
                        }
                    }
                });
    }

    @Override
    public void initScanLoginPro(final String accountId, final String bindCode, final String password,
                                 final ScanLoginInitListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Uses a bind code and password in place of the email that initScanLogin takes,
                // and reports through the same ScanLoginInitListener.
                int result = DMNativeAPIs.getInstance().nativeInitScanLoginPro(accountId, bindCode, password);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onInitSuccess();
                        } else {
                            listener.onInitFailed(result);
                        }
                    }
                });
    }

    /**
     * The device answers 1 for a feature it has; anything else counts as not supported.
     */
    @Override
    public void isSupportModule(final DMModule module, final ModuleSupportListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The module is sent by its enum position, so reordering or inserting DMModule
                // constants changes which feature the device is asked about. For example, the
                // third constant is sent as 2.
                int result = DMNativeAPIs.getInstance().nativeIsSupportModule(module.ordinal());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // There is no failure path here: a native error code such as -3 is
                        // reported as onGetSuccess(false), the same as an unsupported module.
                        listener.onGetSuccess(result == 1);
                    }
                });
    }

    @Override
    public void cancelPTPBackup(final PTPBackupCancelListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Asks the native layer to stop the USB backup; 0 means it was cancelled.
                int result = DMNativeAPIs.getInstance().nativeCancelUsbBackup();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onCancelSuccess();
                        } else {
                            listener.onCancelFailed(result);
                        }
                    }
                });
    }

    /**
     * eventId is the user to watch; state changes reach callback.onUserStateChange on the thread the
     * device reports them on.
     */
    @Override
    public void setUserStateChangeListener(final String eventId, final DMUserStateListener callback) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // callback is handed to the native layer for later state changes and also gets
                // this registration's own result below.
                int result = DMNativeAPIs.getInstance().listenUserStateChange(eventId, callback);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            // Registration succeeded; from here on, state changes for eventId can
                            // arrive.
                            callback.onSetSuccess();
                        } else {
                            callback.onSetFailed(result);
                        }
                    }
                });
    }

    @Override
    public IStorageService getStorageService() {
        // The device IP is read only on this first call; if the IP changes later, the cached
        // StorageService keeps the old one.
        if (storageService == null) {
            storageService = new StorageService(device.getIp());
        }
        return storageService;
    }

    @Override
    public IFaceService getFaceService() {
        if (faceService == null) {
            // Takes no device argument, unlike StorageService.
            faceService = new FaceService();
        }
        return faceService;
    }

    @Override
    public IRecentService getRecentService() {
        if (recentService == null) {
            recentService = new RecentService();
        }
        return recentService;
    }

    @Override
    public IBackupService getBackupService() {
        if (backupService == null) {
            backupService = new BackupService();
        }
        return backupService;
    }

    @Override
    public int addPTPBackupListen(DMPTPBackupListener listener) {
        // Runs on the caller's thread, not through an Observable. The returned id is the one
        // removePTPBackupListen expects.
        return DMNativeAPIs.getInstance().attachPTPBackupListener(listener);
    }

    @Override
    public void removePTPBackupListen(int id) {
        // Uses the same removeListen that downloadErrorLog calls with a task uid.
        DMNativeAPIs.getInstance().removeListen(id);
    }

    /**
     * Downloads the device's log to the request's phone path, as a download task: progress reaches
     * the request's listener by its uid and StorageService.cancelTask stops it. uploadFlag asks the
     * device to add its database to the log.
     */
    @Override
    public DMFileTask downloadErrorLog(final boolean uploadFlag, final DMDownloadAsync downloadAsync) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The listener is registered before the native download starts, so progress
                // reported during the call can be routed to it by uid.
                DMNativeAPIs.getInstance().addListen(downloadAsync);
                // The flag is sent as 1 for true and 0 for false. The returned code is taken as
                // the download's final outcome.
                int result = DMNativeAPIs.getInstance().nativeDownloadLog(uploadFlag ? 1 : 0, downloadAsync.getDesPath(), downloadAsync.getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // The listener is removed first, on the main thread, so no progress for
                        // this uid is routed to it once success or failure has been reported.
                        DMNativeAPIs.getInstance().removeListen(downloadAsync.getUid());
                        if (result == 0) {
                            downloadAsync.getDownloadListener().onDownloadSuccess();
                        } else {
                            downloadAsync.getDownloadListener().onDownloadFailed(result);
                        }
                    }
                });
        // Returned at once, before the download has run, and wraps the same downloadAsync that the
        // background call uses.
        return new DMFileTask<>(downloadAsync);
    }
}
