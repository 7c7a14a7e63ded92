/*
 * Wraps a single file task object so it can be cancelled through the native layer. cancel checks
 * the runtime class of the wrapped object, maps it to a DMTaskType and its uid, and makes the
 * native cancel call on an RxJava io thread, delivering the return code to the Android main
 * thread.
 */
package com.zenribex.dmcsdk.model;

import com.zenribex.dmcsdk.api.DMNativeAPIs;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description :文件任务信息
 */
public class DMFileTask<T> {

    /**
     * Can be of any type, but cancel recognizes only twelve classes: DMDownload, DMUpload, DMCopy,
     * DMDelete, DMGpsTask and DMSearch, each with its Async form.
     */
    T task;

    public DMFileTask(T task) {
        this.task = task;
    }

    /**
     * Returns at once without waiting for the native call, which runs on the io scheduler after
     * subscription. Package-private, so only code in this package can call it.
     */
    void cancel() {

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Stays -1 when the wrapped object matches none of the checked classes, and -1 is
                // then emitted without any native call.
                int ret = -1;
                if (DMDownload.class.isInstance(task)) {
                    // The task type is sent as the DMTaskType ordinal, so reordering that enum's
                    // constants changes the numbers the native side receives.
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_DOWNLOAD.ordinal(), ((DMDownload) task).getUid());
                }
                if (DMDownloadAsync.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_DOWNLOAD.ordinal(), ((DMDownloadAsync) task).getUid());
                } else if (DMUpload.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_UPLOAD.ordinal(), ((DMUpload) task).getUid());
                } else if (DMUploadAsync.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_UPLOAD.ordinal(), ((DMUploadAsync) task).getUid());
                } else if (DMCopy.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_COPY.ordinal(), ((DMCopy) task).getUid());
                } else if (DMCopyAsync.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_COPY.ordinal(), ((DMCopyAsync) task).getUid());
                } else if (DMDelete.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_DELETE.ordinal(), ((DMDelete) task).getUid());
                } else if (DMDeleteAsync.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_DELETE.ordinal(), ((DMDeleteAsync) task).getUid());
                } else if (DMGpsTask.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_GPS_LIST.ordinal(), ((DMGpsTask) task).getUid());
                } else if (DMGpsTaskAsync.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_GPS_LIST.ordinal(), ((DMGpsTaskAsync) task).getUid());
                } else if (DMSearch.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_SEARCH.ordinal(), ((DMSearch) task).getUid());
                } else if (DMSearchAsync.class.isInstance(task)) {
                    ret = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_SEARCH.ordinal(), ((DMSearchAsync) task).getUid());
                }
                subscriber.onNext(ret);

                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {

            }
        });
    }
}
