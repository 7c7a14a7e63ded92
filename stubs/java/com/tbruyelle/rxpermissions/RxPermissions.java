// Stand-in for com.tbruyelle.rxpermissions.RxPermissions: asks Android for runtime permissions through a headless fragment.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * On subscription (on the main thread), emits true once every permission is granted, asking
     * the user for the missing ones first, and false if any is refused.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                // Before Android 6 this emits whether every permission is already granted, so a
                // permission missing from the manifest gives false; the library emits true there
                // without checking.
                if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    subscriber.onNext(missing.isEmpty());
                    subscriber.onCompleted();
                    return;
                }
                fragment().request(missing.toArray(new String[0]), new RxPermissionsFragment.Callback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(granted);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }
}
