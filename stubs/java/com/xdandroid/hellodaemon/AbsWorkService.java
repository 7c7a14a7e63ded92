// Stand-in for com.xdandroid.hellodaemon.AbsWorkService: a Service base that starts or stops its work on each start request.
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * On every start request: if shouldStopService says so, the work is stopped and the service
 * with it; otherwise the watchdog is started and, unless isWorkRunning, startWork is called.
 */
public abstract class AbsWorkService extends Service {

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    /** The service is going away (its task removed, or destroyed); rootIntent may be null. */
    public abstract void onServiceKilled(Intent rootIntent);

    /** Stops the watchdog's periodic restarts of the work service. */
    public static void cancelJobAlarmSub() {
        WatchDogService.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop != null && shouldStop) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (DaemonEnv.sInitialized) {
            startService(new Intent(this, WatchDogService.class));
        }
        Boolean running = isWorkRunning(intent, flags, startId);
        if (running == null || !running) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
        super.onDestroy();
    }
}
