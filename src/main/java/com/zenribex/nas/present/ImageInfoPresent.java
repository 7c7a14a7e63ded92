/*
 * Fetches a file's attribute info off the UI thread and passes it to the bound ImageInfoActivity.
 * getImageInfo runs the storage-service lookup on the io scheduler, ties the stream to the view's
 * lifecycle, and delivers the result on the main thread.
 */
package com.zenribex.nas.present;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfo;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.nas.App;
import com.zenribex.nas.ui.activity.ImageInfoActivity;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImageInfoPresent extends SPresent<ImageInfoActivity> {

    public void getImageInfo(final DMFile file) {
        Observable.create(new Observable.OnSubscribe<DMFileAttrInfoResult>() {
            @Override
            public void call(Subscriber<? super DMFileAttrInfoResult> subscriber) {
                // This is a blocking device call, which is why the Observable subscribes on
                // Schedulers.io() rather than the caller's thread.
                DMFileAttrInfoResult ret = App.getInstance().getDeviceUser().getStorageService().getFileAttr(file);
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(getV().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFileAttrInfoResult>() {
                    @Override
                    public void call(DMFileAttrInfoResult ret) {
                        // A null result is dropped, so in that case the activity never receives
                        // onGetImageInfo.
                        if(ret != null) {
                            DMFileAttrInfo info = ret.getAttrInfo();
                            getV().onGetImageInfo(info);
                        }
                    }
                });
    }
}
