/*
 * Runs the hidden-space native calls of DMNativeAPIs off the caller's thread and answers each
 * listener on the main thread. Answers come in three shapes. Six calls return a plain int code:
 * set, login, logout, enable, send code and reset. The password and enable state come as a
 * DMBooleanResult that pairs an error code with a flag. Bucket info and the file page come as
 * objects. Each method builds its own one-shot Observable, so calls share no state in this class,
 * and it enforces no order between them, such as logging in before paging files.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.model.DMBooleanResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DMSortType;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The hidden space: a password-protected bucket of the device. Every call runs the native call on
 * Schedulers.io() and answers on the Android main thread; 0 (or a result with error code 0) is
 * success, any other code goes to the failure callback unchanged, and a null result is -1.
 */
public class HideSpace implements IHideSpace {

    @Override
    public void getHideSpaceBucketInfo(final HideSpaceBucketInfoListener listener) {
        Observable.create(new Observable.OnSubscribe<DMHideSpaceInfo>() {
            @Override
            public void call(Subscriber<? super DMHideSpaceInfo> subscriber) {
                // The info object carries no error code that is checked here, so any non-null
                // object counts as success.
                DMHideSpaceInfo result = DMNativeAPIs.getInstance().nativeGetHideSpaceBucketInfo();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMHideSpaceInfo>() {
                    @Override
                    public void call(DMHideSpaceInfo result) {
                        // A null object is the only failure this method can report, always as -1.
                        if (result != null) {
                            listener.onGetSuccess(result);
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public void setPassword(final String password, final HideSpaceSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The password goes to native as given, with no length or format check in this
                // class.
                int result = DMNativeAPIs.getInstance().nativeHideSpaceSetPassword(password);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // The int from native is unboxed and cannot be null; 0 calls onSetSuccess,
                        // anything else, e.g. 2, calls onSetFailed(2).
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    @Override
    public void login(final String password, final HideSpaceLoginListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Login only reports a code to the listener; this class keeps no logged-in flag,
                // so nothing here stops getFilePage before a login.
                int result = DMNativeAPIs.getInstance().nativeHideSpaceLogin(password);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Same rule: 0 is success, any other code goes unchanged to onLoginFailed.
                        if (result == 0) {
                            listener.onLoginSuccess();
                        } else {
                            listener.onLoginFailed(result);
                        }
                    }
                });
    }

    @Override
    public void logout(final HideSpaceLogoutListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Logout takes no arguments; its code is mapped the same way as login's.
                int result = DMNativeAPIs.getInstance().nativeHideSpaceLogout();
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
    public void setEnable(final HideSpaceSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Enabling takes no arguments and reuses the HideSpaceSetListener type, so the
                // listener cannot tell this answer apart from a password set by its type alone.
                int result = DMNativeAPIs.getInstance().nativeSetHideSpaceEnable();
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
    public void getPasswordState(final HideSpacePasswordStateListener listener) {
        Observable.create(new Observable.OnSubscribe<DMBooleanResult>() {
            @Override
            public void call(Subscriber<? super DMBooleanResult> subscriber) {
                // The flag is read only when the error code is 0; with any other code isResult()
                // is never passed on.
                DMBooleanResult result = DMNativeAPIs.getInstance().nativeHideSpaceGetPwdState();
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
    public void getEnableState(final HideSpaceEnableStateListener listener) {
        Observable.create(new Observable.OnSubscribe<DMBooleanResult>() {
            @Override
            public void call(Subscriber<? super DMBooleanResult> subscriber) {
                // Same DMBooleanResult handling as getPasswordState: error code first, then the
                // flag.
                DMBooleanResult result = DMNativeAPIs.getInstance().nativeGetHideSpaceEnable();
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

    /**
     * Same argument order as StorageService.getFilePage: offset and count, then the sort ordinal.
     */
    @Override
    public void getFilePage(final DMFile albumFile, final int pageIndex, final int pageSize, final DMSortType sortType,
                            final HideSpaceFilePageListener listener) {
        Observable.create(new Observable.OnSubscribe<DMFilePageResult>() {
            @Override
            public void call(Subscriber<? super DMFilePageResult> subscriber) {
                // sortType is sent as its enum position, so reordering DMSortType's constants
                // changes what the device receives; the first constant sends 0, the second 1, and
                // a null sortType fails here on the io() worker.
                DMFilePageResult result = DMNativeAPIs.getInstance().nativeGetHideSpaceFilePage(albumFile, pageIndex, pageSize, sortType.ordinal());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFilePageResult>() {
                    @Override
                    public void call(DMFilePageResult result) {
                        if (result != null) {
                            // Error code 0 passes the file page on; a non-zero code, e.g. 7,
                            // reaches onGetFailed(7); null is -1.
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getFilePage());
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
    public void sendVerifyCode(final HideSpaceSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The verify code call takes no arguments and answers through the same set
                // listener type as the password calls.
                int result = DMNativeAPIs.getInstance().nativeHideSpaceSendVerifyCode();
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
    public void resetPassword(final String oldPassword, final String newPassword, final HideSpaceSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The old password comes before the new one in the native call, the same order as
                // this method's parameters.
                int result = DMNativeAPIs.getInstance().nativeHideSpaceResetPassword(oldPassword, newPassword);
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
}
