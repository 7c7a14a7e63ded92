/*
 * Asks the native layer whether newer firmware exists for a given version, and starts an upgrade
 * to a chosen version. Each runs as one DMNativeAPIs call on an io thread, with the answer
 * delivered to the listener on the main thread. The upgrade listener is passed both to the native
 * call and to the final callback, so it hears progress during the upgrade and then success or
 * failure from the returned code.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IFWOTAService;
import com.zenribex.dmcsdk.model.DMOtaInfoResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Firmware check and upgrade of the device. Both run on Schedulers.io() and answer on the Android
 * main thread; a null result is reported as -1.
 */
public class FWOTAService implements IFWOTAService {

    /**
     * A null firmware info on success means there is nothing to install.
     */
    @Override
    public void checkNewFw(final String token, final String fwVersion, final NewFwListener listener) {
        Observable.create(new Observable.OnSubscribe<DMOtaInfoResult>() {
            @Override
            public void call(Subscriber<? super DMOtaInfoResult> subscriber) {
                // The token and the current firmware version are sent to the native check as
                // given.
                DMOtaInfoResult result = DMNativeAPIs.getInstance().nativeCheckNewFw(token, fwVersion);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMOtaInfoResult>() {
                    @Override
                    public void call(DMOtaInfoResult result) {
                        if (result != null) {
                            // For example, errorCode 0 hands over getOtaInfo() even when it is
                            // null, and any other code such as 7 goes to onGetFailed(7).
                            if (result.getErrorCode() == 0) {
                                listener.onGetNewFw(result.getOtaInfo());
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
     * Progress reaches the listener while the native upgrade runs (DMNativeAPIs holds it).
     */
    @Override
    public void upgrade(final String versionId, final UpgradeListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The call runs on an io thread; its int result is treated as the upgrade's final
                // outcome.
                int result = DMNativeAPIs.getInstance().setUpgradeFw(versionId, listener);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // 0 means upgraded; any other code reaches onUpgradeFailed unchanged.
                        if (result == 0) {
                            listener.onUpgradeSuccess();
                        } else {
                            listener.onUpgradeFailed(result);
                        }
                    }
                });
    }
}
