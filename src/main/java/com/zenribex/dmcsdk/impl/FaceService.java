/*
 * Runs each face-group native call of DMNativeAPIs inside a one-shot RxJava Observable, so the
 * blocking call leaves the caller's thread and the listener hears back on the main thread. Every
 * public method takes the same path. On an io() worker it builds any array arguments and makes the
 * native call, then emits that single value and completes. On the main thread an Action1 sorts the
 * value into the success or failure callback. The class holds no fields and enforces no order
 * between calls, and two calls started together may answer in either order.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IFaceService;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFaceGroupPageResult;
import com.zenribex.dmcsdk.model.DMFaceImage;
import com.zenribex.dmcsdk.model.DMFaceImagePageResult;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Face groups (people found in the pictures). Every call runs the native call on Schedulers.io()
 * and answers on the Android main thread; 0 (or a result with error code 0) is success, any other
 * code goes to the failure callback unchanged, and a null result is -1.
 */
public class FaceService implements IFaceService {

    @Override
    public void getFaceGroupPage(final int pageIndex, final int pageSize, final FaceGroupPageListener listener) {
        // Observable.create is lazy: the native call starts only at the subscribe at the end of
        // this chain, and the method returns without waiting for it; the Subscription that
        // subscribe returns is not kept, so the call cannot be cancelled from here.
        Observable.create(new Observable.OnSubscribe<DMFaceGroupPageResult>() {
            @Override
            public void call(Subscriber<? super DMFaceGroupPageResult> subscriber) {
                // Runs on the io() worker because subscribeOn moves this whole OnSubscribe body
                // there; pageIndex and pageSize go to native unchanged, with no range check in
                // this class.
                DMFaceGroupPageResult result = DMNativeAPIs.getInstance().nativeGetFaceGroupPage(pageIndex, pageSize);
                // Exactly one value is emitted, then completion; the value may be null, and the
                // observer below handles that.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFaceGroupPageResult>() {
                    // Runs on the Android main thread because of observeOn, so the listener may
                    // touch views directly.
                    @Override
                    public void call(DMFaceGroupPageResult result) {
                        // A null result becomes -1; with error code 0 the page is passed on; any
                        // other code is passed on as is, e.g. an error code of 5 reaches
                        // onGetFailed(5).
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getFaceGroupPage());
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
    public void getFaceImagePage(final String groupUuid, final int pageIndex, final int pageSize, final FaceImagePageListener listener) {
        Observable.create(new Observable.OnSubscribe<DMFaceImagePageResult>() {
            @Override
            public void call(Subscriber<? super DMFaceImagePageResult> subscriber) {
                // groupUuid selects whose pictures are paged; it is handed to native as given.
                DMFaceImagePageResult result = DMNativeAPIs.getInstance().nativeGetFaceImagePage(groupUuid, pageIndex, pageSize);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFaceImagePageResult>() {
                    @Override
                    public void call(DMFaceImagePageResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getFaceImagePage());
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
    public void getFaceCandidateImagePage(final int pageIndex, final int pageSize, final FaceImagePageListener listener) {
        Observable.create(new Observable.OnSubscribe<DMFaceImagePageResult>() {
            @Override
            public void call(Subscriber<? super DMFaceImagePageResult> subscriber) {
                // Candidate pictures are paged with no group id, only the page index and size.
                DMFaceImagePageResult result = DMNativeAPIs.getInstance().nativeGetFaceCandidateImagePage(pageIndex, pageSize);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFaceImagePageResult>() {
                    @Override
                    public void call(DMFaceImagePageResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getFaceImagePage());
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
    public void setGroupName(final String groupUuid, final String groupName, final FaceGroupNameSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // A plain int comes back, so there is no null case and no -1 mapping, unlike the
                // page calls.
                int result = DMNativeAPIs.getInstance().nativeSetGroupName(groupUuid, groupName);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // The Integer is unboxed; 0 means success, and any other code, e.g. 3,
                        // reaches onSetFailed(3).
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    /**
     * The groups are named to the device by their ids.
     */
    @Override
    public void unionFaceGroups(final List<DMFaceGroup> groupList, final FaceGroupUnionListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The list is read here on the io() worker, after this method has returned, so
                // changing it right after the call can change what is sent.
                String[] ids = new String[groupList.size()];
                for (int i = 0; i < ids.length; i++) {
                    // Only each group's id is sent, in list order; an empty list still reaches
                    // native as a zero-length array.
                    ids[i] = groupList.get(i).getGroupId();
                }
                int result = DMNativeAPIs.getInstance().nativeUnionGroup(ids);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onUnionSuccess();
                        } else {
                            listener.onUnionFailed(result);
                        }
                    }
                });
    }

    /**
     * The pictures are named to the device by their paths.
     */
    @Override
    public void addGroupImage(final String groupUuid, final List<DMFaceImage> imageList, final FaceGroupAddImageListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                String[] paths = new String[imageList.size()];
                for (int i = 0; i < paths.length; i++) {
                    // Only each picture's path is sent, in list order; the list is read on the
                    // io() worker, so it should not change until the call ends.
                    paths[i] = imageList.get(i).getPath();
                }
                int result = DMNativeAPIs.getInstance().nativeAddGroupImage(groupUuid, paths);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onAddSuccess();
                        } else {
                            listener.onAddFailed(result);
                        }
                    }
                });
    }

    @Override
    public void deleteGroupImage(final String groupUuid, final List<DMFaceImage> imageList, final FaceGroupDeleteImageListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                String[] paths = new String[imageList.size()];
                for (int i = 0; i < paths.length; i++) {
                    // Same path-array building as addGroupImage, same order and length as
                    // imageList.
                    paths[i] = imageList.get(i).getPath();
                }
                int result = DMNativeAPIs.getInstance().nativeDeleteGroupImage(groupUuid, paths);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onDeleteSuccess();
                        } else {
                            listener.onDeleteFailed(result);
                        }
                    }
                });
    }
}
