/*
 * Runs the recycle-bin native calls of DMNativeAPIs on an io() worker and answers on the main
 * thread. getFilePage follows the usual page pattern: null is -1, error code 0 passes the page,
 * and other codes pass unchanged. Restore, delete and clear first store their listener in the
 * DMNativeAPIs singleton, then run the native call. Their final int then goes to onSetSuccess or
 * onSetFail. That singleton slot is the only state the three operations share.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IRecycleBin;
import com.zenribex.dmcsdk.model.DMRecycleBinFile;
import com.zenribex.dmcsdk.model.DMRecycleBinPageResult;
import com.zenribex.dmcsdk.util.DMSDKUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The device's recycle bin. Calls run on Schedulers.io() and answer on the Android main thread;
 * restore, delete and clear report their progress through the single recycle-bin listener of
 * DMNativeAPIs, which each of them sets before its native call.
 */
public class RecycleBin implements IRecycleBin {
    /** Device type given to the clear call: the bin of every disk. */
    private static final int ALL_DEVICES = 0;

    @Override
    public void getFilePage(final int pageIndex, final int pageSize, final RecycleBinFilePageListener listener) {
        Observable.create(new Observable.OnSubscribe<DMRecycleBinPageResult>() {
            @Override
            public void call(Subscriber<? super DMRecycleBinPageResult> subscriber) {
                DMRecycleBinPageResult result = DMNativeAPIs.getInstance().nativeGetRecycleBinFilePage(pageIndex, pageSize);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMRecycleBinPageResult>() {
                    @Override
                    public void call(DMRecycleBinPageResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Error code 0 hands the page to the listener; a non-zero code,
                                // e.g. 4, reaches onGetFailed(4).
                                listener.onGetSuccess(result.getRecycleBinPage());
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
    public void restoreFiles(final List<DMRecycleBinFile> files, final RecycleBinProgressListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Set before the native call so that progress reported during it can reach this
                // listener; the next restore, delete or clear overwrites the slot.
                DMNativeAPIs.getInstance().setRecycleBinListener(listener);
                // The list is copied into an array of the same size and order, so an empty list
                // sends a zero-length array; generateUid() is called anew for each operation and
                // sent with it.
                int result = DMNativeAPIs.getInstance().nativeRestoreRecycleBinFiles(files.toArray(new DMRecycleBinFile[files.size()]), DMSDKUtils.generateUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Runs once the native call has returned, on the main thread; 0 is
                        // success, any other code goes unchanged to onSetFail.
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFail(result);
                        }
                    }
                });
    }

    @Override
    public void deleteFiles(final List<DMRecycleBinFile> files, final RecycleBinProgressListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Same listener-before-call order as restoreFiles, for the same reason.
                DMNativeAPIs.getInstance().setRecycleBinListener(listener);
                // Files are passed as an exact-size array in list order, with a fresh
                // generateUid() value.
                int result = DMNativeAPIs.getInstance().nativeDeleteRecycleBinFiles(files.toArray(new DMRecycleBinFile[files.size()]), DMSDKUtils.generateUid());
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
                            listener.onSetFail(result);
                        }
                    }
                });
    }

    @Override
    public void clear(final RecycleBinProgressListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                DMNativeAPIs.getInstance().setRecycleBinListener(listener);
                // ALL_DEVICES, 0, is the only device type this class sends.
                int result = DMNativeAPIs.getInstance().nativeClearRecycleBin(ALL_DEVICES);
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
                            listener.onSetFail(result);
                        }
                    }
                });
    }
}
