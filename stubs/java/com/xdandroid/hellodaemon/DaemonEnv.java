// Stand-in for com.xdandroid.hellodaemon.DaemonEnv: remembers the work service that the watchdog keeps alive.
package com.xdandroid.hellodaemon;

import android.content.Context;

public final class DaemonEnv {

    private static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;

    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    static boolean sInitialized;

    private DaemonEnv() {
    }

    /**
     * serviceClass is started again every wakeUpInterval milliseconds (6 minutes when null) while
     * the watchdog runs; the service itself decides through shouldStopService whether to work.
     */
    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = wakeUpInterval;
        }
        sInitialized = true;
    }
}
