/*
 * Loads the device's user list for RecentFragment on the io scheduler and delivers it on the main
 * thread. The stream stays bound until the fragment's DESTROY event.
 */
package com.zenribex.nas.present;

import com.zenribex.dmcsdk.model.DMUserInfoResult;
import com.zenribex.nas.App;
import com.zenribex.nas.ui.fragment.RecentFragment;
import com.trello.rxlifecycle.android.FragmentEvent;

import zenribex.commonlibrary.logger.Logger;

import java.util.Date;

import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecentPresent  extends SPresent<RecentFragment> {

    /**
     * When the call completes, the fragment receives onGetUsers exactly once. It gets the user
     * info list when the error code is 0, and null for any other code or a null result.
     */
    public void getUsers() {
        XLog.p("getUserList start-->"+new Date(System.currentTimeMillis()));
        Observable.create(new Observable.OnSubscribe<DMUserInfoResult>() {
            @Override
            public void call(Subscriber<? super DMUserInfoResult> subscriber) {
                DMUserInfoResult users = null;
                // With no device user, the lookup is skipped and null is emitted, which reaches
                // the fragment as onGetUsers(null).
                if(App.getInstance().getDeviceUser() != null) {
                    users = App.getInstance().getDeviceUser().getRecentService().getDeviceUserInfos();
                }
                subscriber.onNext(users);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(getV().bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMUserInfoResult>() {
                    @Override
                    public void call(DMUserInfoResult result) {
                        Logger.d("recent getUserList end-->"+new Date(System.currentTimeMillis()));
                        if(result != null && result.getErrorCode() == 0){
                            getV().onGetUsers(result.getUserInfoList());
                        }else {
                            getV().onGetUsers(null);
                        }
                    }
                });
    }
}
