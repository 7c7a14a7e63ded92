/*
 * Device administration is exposed as asynchronous calls, each wrapping exactly one call on the
 * DMNativeAPIs singleton. Each method builds an RxJava 1 Observable that emits a single value and
 * completes, runs the native call on an io thread and delivers the value on the Android main
 * thread, where it is mapped onto the listener's success or failure callback. Plain int answers
 * are decoded directly; result objects are first checked for null and then for their error code,
 * and only then is their payload read. The class keeps no mutable state, so calls may overlap, and
 * their callbacks arrive in the order the native calls finish, not the order they were made.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.model.DMBooleanResult;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfo;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfoResult;
import com.zenribex.dmcsdk.model.DMDiskStatusInfoListResult;
import com.zenribex.dmcsdk.model.DMSharedBindUrlResult;
import com.zenribex.dmcsdk.model.DMStringResult;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfo;
import com.zenribex.dmcsdk.model.DMTimerSwitchInfoResult;
import com.zenribex.dmcsdk.model.DMTimezoneResult;
import com.zenribex.dmcsdk.model.DMUsbBackupInfo;
import com.zenribex.dmcsdk.model.DMUsbBackupInfoResult;
import com.zenribex.dmcsdk.model.DMUserSpaceInfo;
import com.zenribex.dmcsdk.model.ZenriBexInfoResult;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Device administration. Every call runs the native call on Schedulers.io() and answers on the
 * Android main thread: 0 (or a result with error code 0) is success, any other code goes to the
 * failure callback unchanged, and a null result is reported as -1. On/off states come back from
 * the device as 1 (on) and 0 (off); other values are error codes.
 */
public class DeviceManager implements IDeviceManager {
    /**
     * Raw answers of nativeGetAdminPasswordState, each mapped to one PasswordState constant in
     * getDeviceManagerPasswordState; a value outside these three is passed on as a failure code.
     */
    private static final int PASSWORD_NOT_SET = 0;
    private static final int PASSWORD_SET = 1;
    private static final int PASSWORD_ORIGINAL = 2;

    /** Binding kinds the device keeps a flag for. */
    private static final int BIND_REMOTE = 0;
    /**
     * First argument of both nativeGetDeviceBindFlag and nativeSetDeviceBindFlag. The boolean
     * parameter of each bind method chooses between this value and BIND_REMOTE, so both methods
     * must keep the same true/false mapping or a flag set through one would be read back under the
     * other kind.
     */
    private static final int BIND_LAN = 1;

    /**
     * The device answers 0 (no password), 1 (a password of the owner's) or 2 (still the factory
     * password); any other value is an error code.
     */
    @Override
    public void getDeviceManagerPasswordState(final String account, final DeviceManagerPasswordStateListener listener) {
        // Observable.create defers the native call until the subscribe at the end of this chain,
        // and subscribeOn moves it onto an io thread. This method therefore returns at once and
        // never blocks the caller, even while the device is slow to answer.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The raw int is emitted unchanged. Decoding into PasswordState happens in the
                // main-thread step below, so the listener only ever sees mapped states or failure
                // codes.
                int result = DMNativeAPIs.getInstance().nativeGetAdminPasswordState(account);
                subscriber.onNext(result);
                // Exactly one value is emitted and then the stream completes. The Action1 below
                // handles only onNext, so completion ends the stream without calling the listener
                // a second time.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    // The Subscription returned by subscribe is not kept, so once a call has
                    // started it cannot be cancelled from this class.
                    @Override
                    public void call(Integer result) {
                        // Comparing the Integer with an int constant unboxes it, so the values are
                        // compared numerically and not by reference. For example, an answer of 2
                        // matches PASSWORD_ORIGINAL and reports State_Original, while an answer of
                        // 7 falls through to onGetFailed(7).
                        if (result == PASSWORD_NOT_SET) {
                            listener.onGetSuccess(PasswordState.State_Not_Set);
                        } else if (result == PASSWORD_SET) {
                            listener.onGetSuccess(PasswordState.State_Already_Set);
                        } else if (result == PASSWORD_ORIGINAL) {
                            listener.onGetSuccess(PasswordState.State_Original);
                        } else {
                            listener.onGetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void setDeviceManagerPassword(final String oldPsw, final String newPsw, final DeviceManagerPasswordSetListener listener) {
        // Like every method here, the listener is captured by the anonymous Action1 and held until
        // the single result has been delivered.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The native call takes the new password first and the old one second, which is
                // the reverse of this method's parameter order. Keep that order when editing,
                // because both arguments are Strings and the compiler would accept a swap.
                int result = DMNativeAPIs.getInstance().nativeSetAdminPassword(newPsw, oldPsw);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Zero is the only success code. Every other value, including positive
                        // ones, is handed to onSetFailed exactly as the device returned it.
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void resetDeviceManagerPassword(final String oldPsw, final String newPsw, final DeviceManagerPasswordResetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The arguments go in the same order as in setDeviceManagerPassword (new password,
                // then old), but the call goes through nativeModifyAdminPassword, and the outcome
                // is reported through the listener's reset callbacks.
                int result = DMNativeAPIs.getInstance().nativeModifyAdminPassword(newPsw, oldPsw);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onResetSuccess();
                        } else {
                            listener.onResetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void getSysInfo(final SysInfoListener listener) {
        Observable.create(new Observable.OnSubscribe<ZenriBexInfoResult>() {
            @Override
            public void call(Subscriber<? super ZenriBexInfoResult> subscriber) {
                // The native getter may return null. That case is not forwarded as a success; the
                // main-thread step below turns it into code -1.
                ZenriBexInfoResult result = DMNativeAPIs.getInstance().nativeGetSysInfo();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ZenriBexInfoResult>() {
                    @Override
                    public void call(ZenriBexInfoResult result) {
                        // Null is tested before getErrorCode so that a missing result object
                        // cannot throw on the main thread. For example, a result carrying error
                        // code 3 leads to onGetFailed(3), and a null result leads to
                        // onGetFailed(-1).
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // getInfo is read only when the error code is 0, so the listener
                                // never receives the payload of a failed query.
                                listener.onGetSuccess(result.getInfo());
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
    public void getDiskStatusInfos(final DiskStatusInfoListener listener) {
        Observable.create(new Observable.OnSubscribe<DMDiskStatusInfoListResult>() {
            @Override
            public void call(Subscriber<? super DMDiskStatusInfoListResult> subscriber) {
                // The disk list travels inside its result wrapper, so the error code and the
                // payload reach the main thread together.
                DMDiskStatusInfoListResult result = DMNativeAPIs.getInstance().nativeGetDiskStatusInfos();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMDiskStatusInfoListResult>() {
                    @Override
                    public void call(DMDiskStatusInfoListResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Whatever getDiskStatusInfoList returns is passed on without a
                                // null or empty check of its own here, so an empty list still
                                // counts as a success.
                                listener.onGetSuccess(result.getDiskStatusInfoList());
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
    public void getDiskSmartInfo(final SmartInfoGetListener listener) {
        Observable.create(new Observable.OnSubscribe<DMStringResult>() {
            @Override
            public void call(Subscriber<? super DMStringResult> subscriber) {
                // The SMART data comes back as one string inside DMStringResult, the same wrapper
                // getTimezone uses; getResult holds the payload.
                DMStringResult result = DMNativeAPIs.getInstance().nativeGetSmartInfo();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMStringResult>() {
                    @Override
                    public void call(DMStringResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // The string is passed on as received; it is neither parsed nor
                                // checked here.
                                listener.onGetSuccess(result.getResult());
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
    public void loginDeviceManager(final String password, final DeviceManagerLoginListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The password is passed on as given, with no null or empty check in this class,
                // so only the native return code decides whether the login succeeds.
                int result = DMNativeAPIs.getInstance().nativeLoginAdmin(password);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Zero reports a successful login. Any other code goes to onLoginFailed
                        // unchanged, so the listener must interpret the device's codes itself.
                        if (result == 0) {
                            listener.onLoginSuccess();
                        } else {
                            listener.onLoginFailed(result);
                        }
                    }
                });
    }

    @Override
    public void getSpaceLimitStatus(final SpaceLimitStatusGetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The device answers with a single int that carries either the on/off state or an
                // error code.
                int result = DMNativeAPIs.getInstance().nativeGetSpaceLimitStatus();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // 1 is tested before 0, and everything else is treated as an error. For
                        // example, an answer of -2 leads to onGetFailed(-2) rather than being read
                        // as "off".
                        if (result == 1) {
                            listener.onGetSuccess(true);
                        } else if (result == 0) {
                            listener.onGetSuccess(false);
                        } else {
                            listener.onGetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void setSpaceLimitStatus(final boolean enable, final SpaceLimitStatusSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The boolean is sent as 1 or 0, the same encoding that getSpaceLimitStatus
                // decodes as on and off.
                int result = DMNativeAPIs.getInstance().nativeSetSpaceLimitStatus(enable ? 1 : 0);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // The set call has only one success value, 0, whereas the getter treats
                        // both 0 and 1 as successful answers; do not reuse one decoding for the
                        // other.
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void getDefaultSpaceLimitInfo(final DefaultSpaceLimitInfoGetListener listener) {
        Observable.create(new Observable.OnSubscribe<DMDefaultSpaceLimitInfoResult>() {
            @Override
            public void call(Subscriber<? super DMDefaultSpaceLimitInfoResult> subscriber) {
                // nativeGetSpaceLimitInfo supplies the default quota settings. They reach the
                // listener only after both the null check and the error-code check pass.
                DMDefaultSpaceLimitInfoResult result = DMNativeAPIs.getInstance().nativeGetSpaceLimitInfo();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMDefaultSpaceLimitInfoResult>() {
                    @Override
                    public void call(DMDefaultSpaceLimitInfoResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // The DMDefaultSpaceLimitInfo from the wrapper is handed to the
                                // listener as the wrapper returns it.
                                listener.onGetSuccess(result.getSpaceLimitInfo());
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
    public void setSpaceLimitInfo(final DMDefaultSpaceLimitInfo info, final SpaceLimitInfoSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The info object is captured by the anonymous class and read on the io thread.
                // The caller should not change it until the listener has fired, or the native call
                // may see a partly updated object.
                int result = DMNativeAPIs.getInstance().nativeSetSpaceLimitInfo(info);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Zero means the device accepted the settings; any other code goes to
                        // onSetFailed unchanged.
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    /**
     * A null array from the device is reported as -1.
     */
    @Override
    public void getUserSpaceInfos(final UserSpaceInfoGetListener listener) {
        // Unlike the other getters, this one converts the native answer into a List on the io
        // thread, before it is handed to the main thread.
        Observable.create(new Observable.OnSubscribe<List<DMUserSpaceInfo>>() {
            @Override
            public void call(Subscriber<? super List<DMUserSpaceInfo>> subscriber) {
                DMUserSpaceInfo[] infos = DMNativeAPIs.getInstance().nativeGetUserSpaceInfos();
                // The list stays null when the native call returns no array; the main-thread step
                // turns that into -1.
                List<DMUserSpaceInfo> result = null;
                if (infos != null) {
                    // Arrays.asList wraps the array in a fixed-size list backed by it, so add or
                    // remove on the delivered list throws UnsupportedOperationException. An empty
                    // array gives an empty list and a success call, not a failure.
                    result = Arrays.asList(infos);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMUserSpaceInfo>>() {
                    @Override
                    public void call(List<DMUserSpaceInfo> result) {
                        // Only the null check decides the outcome here; no error code accompanies
                        // the array, so every non-null list, including an empty one, is a success.
                        if (result != null) {
                            listener.onGetSuccess(result);
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public void setUserSpace(final int userId, final long userSpace, final UserSpaceInfoSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // userSpace is a long, so values above the int range pass through without
                // truncation. Neither argument is range-checked here; zero or negative values
                // reach the native setter unchanged.
                int result = DMNativeAPIs.getInstance().nativeSetUserSpace(userId, userSpace);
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

    @Override
    public void clearUser(final int userId, final UserClearListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // userId is not validated here, so an unknown id is reported only through the
                // native return code.
                int result = DMNativeAPIs.getInstance().nativeClearUser(userId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Zero means success; every other code goes to onClearFailed unchanged.
                        if (result == 0) {
                            listener.onClearSuccess();
                        } else {
                            listener.onClearFailed(result);
                        }
                    }
                });
    }

    @Override
    public void getSambaStatus(final SambaStatusGetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The Samba state is decoded the same way as the space-limit status: 1 means on, 0
                // means off, and any other value is an error code.
                int result = DMNativeAPIs.getInstance().nativeGetSambaStatus();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // For example, an answer of 1 leads to onGetSuccess(true), 0 leads to
                        // onGetSuccess(false), and -5 leads to onGetFailed(-5).
                        if (result == 1) {
                            listener.onGetSuccess(true);
                        } else if (result == 0) {
                            listener.onGetSuccess(false);
                        } else {
                            listener.onGetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void setSambaStatus(final boolean enable, final SambaStatusSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The boolean becomes 1 or 0, matching the values getSambaStatus maps to true and
                // false.
                int result = DMNativeAPIs.getInstance().nativeSetSambaStatus(enable ? 1 : 0);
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

    @Override
    public void getSharedBindUrl(final SharedBindUrlListener listener) {
        Observable.create(new Observable.OnSubscribe<DMSharedBindUrlResult>() {
            @Override
            public void call(Subscriber<? super DMSharedBindUrlResult> subscriber) {
                // The URL comes back inside DMSharedBindUrlResult, so a device error and a missing
                // answer can be told apart.
                DMSharedBindUrlResult result = DMNativeAPIs.getInstance().nativeGetSharedBindUrl();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMSharedBindUrlResult>() {
                    @Override
                    public void call(DMSharedBindUrlResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // getUrl is read only after an error code of 0, so a failed query
                                // never delivers a URL.
                                listener.onGetSuccess(result.getUrl());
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
    public void getUsbBackupSettings(final UsbBackupGetListener listener) {
        Observable.create(new Observable.OnSubscribe<DMUsbBackupInfoResult>() {
            @Override
            public void call(Subscriber<? super DMUsbBackupInfoResult> subscriber) {
                // The backup settings arrive wrapped together with their error code, and are
                // checked like every other object result.
                DMUsbBackupInfoResult result = DMNativeAPIs.getInstance().nativeGetUsbBackupSettings();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMUsbBackupInfoResult>() {
                    @Override
                    public void call(DMUsbBackupInfoResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // The DMUsbBackupInfo is passed on as the wrapper returns it.
                                listener.onGetSuccess(result.getUsbBackupInfo());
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
    public void setUsbBackupSettings(final DMUsbBackupInfo info, final UsbBackupSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Like setSpaceLimitInfo, this method hands the caller's object to the io thread,
                // so the object should stay unchanged until the listener is called.
                int result = DMNativeAPIs.getInstance().nativeSetUsbBackupSettings(info);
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

    @Override
    public void getDeviceSelfStartEnable(final SelfStartStatusGetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The self-start state uses the same 1/0 answer as the other int-based on/off
                // getters.
                int result = DMNativeAPIs.getInstance().nativeGetSelfStartStatus();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // 1 is tested before 0; any other value is an error code and is not read
                        // as a boolean.
                        if (result == 1) {
                            listener.onGetSuccess(true);
                        } else if (result == 0) {
                            listener.onGetSuccess(false);
                        } else {
                            listener.onGetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void setDeviceSelfStartFlag(final boolean enable, final SelfStartStatusSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The boolean is sent as 1 or 0, matching what getDeviceSelfStartEnable decodes.
                int result = DMNativeAPIs.getInstance().nativeSetSelfStartStatus(enable ? 1 : 0);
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

    @Override
    public void rebootDevice(final DeviceRebootListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The return code of nativeRootDevice is emitted as is, and it alone decides which
                // listener callback runs.
                int result = DMNativeAPIs.getInstance().nativeRootDevice();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // The reboot listener uses the same onSetSuccess/onSetFailed pair as the
                        // setters, with 0 as the only success code.
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    /**
     * The time is in minutes, 0 meaning never; a negative answer is a failure.
     */
    @Override
    public void getDeviceSleepTime(final DeviceSleepTimeGetListener listener) {
        // The stream carries a Long because the native getter returns a long; the value is
        // autoboxed at onNext.
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                long result = DMNativeAPIs.getInstance().nativeGetDeviceSleepTime();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long result) {
                        // The sign of the value decides the outcome, so zero passes this test and
                        // goes to onGetSuccess rather than onGetFailed.
                        if (result >= 0) {
                            listener.onGetSuccess(result);
                        } else {
                            // Casting to long first unboxes the Long, because Java cannot cast a
                            // Long object straight to int; the narrowing cast then yields the int
                            // code. For example, -2L becomes -2.
                            listener.onGetFailed((int) (long) result);
                        }
                    }
                });
    }

    @Override
    public void setDeviceSleepTime(final long time, final DeviceSleepTimeSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // time goes to the native setter unchanged. Any rule on its range is enforced by
                // the device, not by this code.
                int result = DMNativeAPIs.getInstance().nativeSetDeviceSleepTime(time);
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

    @Override
    public void getTimerSwitchState(final TimerSwitchStatusGetListener listener) {
        Observable.create(new Observable.OnSubscribe<DMBooleanResult>() {
            @Override
            public void call(Subscriber<? super DMBooleanResult> subscriber) {
                // Unlike the int-based on/off getters, this state arrives in a DMBooleanResult, so
                // the flag and the error code are separate and no 1/0 decoding is needed.
                DMBooleanResult result = DMNativeAPIs.getInstance().nativeGetTimerSwitchState();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMBooleanResult>() {
                    @Override
                    public void call(DMBooleanResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // isResult is read only when the error code is 0; for a failed
                                // query the flag is ignored.
                                listener.onGetSuccess(result.isResult());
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
    public void setTimerSwitch(final boolean enable, final TimerSwitchSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The setter sends 1 or 0, while the getter reads a boolean from DMBooleanResult,
                // so the encoding differs between the two directions.
                int result = DMNativeAPIs.getInstance().nativeSetTimerSwitchState(enable ? 1 : 0);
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

    @Override
    public void getTimerSwitchInfo(final int weekDay, final TimerSwitchInfoListener listener) {
        Observable.create(new Observable.OnSubscribe<DMTimerSwitchInfoResult>() {
            @Override
            public void call(Subscriber<? super DMTimerSwitchInfoResult> subscriber) {
                // weekDay selects the day whose schedule is read. It is passed through without a
                // range check here, and setTimerSwitchInfo takes the same index.
                DMTimerSwitchInfoResult result = DMNativeAPIs.getInstance().nativeGetTimerSwitchInfo(weekDay);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMTimerSwitchInfoResult>() {
                    @Override
                    public void call(DMTimerSwitchInfoResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // The DMTimerSwitchInfo for that day is delivered only when the
                                // error code is 0.
                                listener.onGetSuccess(result.getTimerSwitchInfo());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    /**
     * This method reuses TimerSwitchSetListener, the same listener type as setTimerSwitch, so one
     * listener instance that serves both calls cannot tell which call completed.
     */
    @Override
    public void setTimerSwitchInfo(final int weekDay, final DMTimerSwitchInfo info, final TimerSwitchSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Both the day index and the caller's info object are read on the io thread, so
                // the object should stay unchanged until the callback fires.
                int result = DMNativeAPIs.getInstance().nativeSetTimerSwitchInfo(weekDay, info);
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

    @Override
    public void getTimezone(final TimezoneGetListener listener) {
        Observable.create(new Observable.OnSubscribe<DMStringResult>() {
            @Override
            public void call(Subscriber<? super DMStringResult> subscriber) {
                // The timezone comes back as one string inside DMStringResult and goes through the
                // same null and error-code checks as the SMART data.
                DMStringResult result = DMNativeAPIs.getInstance().nativeGetTimeZone();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMStringResult>() {
                    @Override
                    public void call(DMStringResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getResult());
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
    public void setTimezone(final String timezone, final TimezoneSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The timezone string is passed on as given, with no format or null check here;
                // the native return code alone reports whether it was accepted.
                int result = DMNativeAPIs.getInstance().nativeSetTimeZone(timezone);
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

    @Override
    public void getTimezoneDataList(final TimezoneDataListener listener) {
        Observable.create(new Observable.OnSubscribe<DMTimezoneResult>() {
            @Override
            public void call(Subscriber<? super DMTimezoneResult> subscriber) {
                // The timezone list arrives wrapped together with its error code, in a single
                // native call.
                DMTimezoneResult result = DMNativeAPIs.getInstance().nativeGetTimeZoneDataList();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMTimezoneResult>() {
                    @Override
                    public void call(DMTimezoneResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // getTimezones is read only after an error code of 0, and is
                                // handed to the listener as the wrapper returns it.
                                listener.onGetSuccess(result.getTimezones());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    /**
     * runInBg picks the binding kind: true asks about binding from afar (through the cloud), false
     * about binding on the LAN.
     */
    @Override
    public void getDeviceBindEnable(final boolean runInBg, final DeviceBindStatusGetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // true sends BIND_REMOTE (0) and false sends BIND_LAN (1). Swapping the two here
                // without doing the same in setDeviceBindFlag would make the getter and the setter
                // address different flags.
                int result = DMNativeAPIs.getInstance().nativeGetDeviceBindFlag(runInBg ? BIND_REMOTE : BIND_LAN);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // The answer is decoded as 1 for true and 0 for false; any other value is
                        // an error code.
                        if (result == 1) {
                            listener.onGetSuccess(true);
                        } else if (result == 0) {
                            listener.onGetSuccess(false);
                        } else {
                            listener.onGetFailed(result);
                        }
                    }
                });
    }

    /**
     * enable picks the binding kind as in getDeviceBindEnable (true: from afar, false: on the LAN);
     * keepFile allows (true) or forbids (false) that kind of binding.
     */
    @Override
    public void setDeviceBindFlag(final boolean enable, final boolean keepFile, final DeviceBindStatusSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // enable chooses the kind (true gives BIND_REMOTE, 0; false gives BIND_LAN, 1) and
                // keepFile becomes the flag value, 1 or 0. For example, enable=false with
                // keepFile=true calls nativeSetDeviceBindFlag(1, 1).
                int result = DMNativeAPIs.getInstance().nativeSetDeviceBindFlag(enable ? BIND_REMOTE : BIND_LAN, keepFile ? 1 : 0);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Zero means the flag was stored; any other code goes to onSetFailed
                        // unchanged.
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }
}
