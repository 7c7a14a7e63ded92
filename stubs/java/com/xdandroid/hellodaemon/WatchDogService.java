// Stand-in for com.xdandroid.hellodaemon.WatchDogService: periodically restarts the work service named in DaemonEnv.
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class WatchDogService extends Service {

    private static Subscription sSubscription;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!DaemonEnv.sInitialized) {
            stopSelf();
            return START_NOT_STICKY;
        }
        synchronized (WatchDogService.class) {
            if (sSubscription == null || sSubscription.isUnsubscribed()) {
                // Unlike HelloDaemon, no foreground notification or JobScheduler or AlarmManager
                // wake-up is set up here, so restarts come only from this in-process timer and end
                // when the process dies.
                sSubscription = Observable.interval(DaemonEnv.sWakeUpInterval, TimeUnit.MILLISECONDS)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long tick) {
                                DaemonEnv.sApp.startService(new Intent(DaemonEnv.sApp, DaemonEnv.sServiceClass));
                            }
                        });
            }
        }
        return START_STICKY;
    }

    /** Stops the periodic restarts. */
    static synchronized void cancel() {
        if (sSubscription != null) {
            sSubscription.unsubscribe();
            sSubscription = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }
}
