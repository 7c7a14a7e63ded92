/*
 * Runs as a started-only service whose whole life happens in onCreate and onDestroy. The
 * notification it posts has an empty title, no timestamp and a determinate progress bar at zero.
 */
package com.zenribex.nas.filemanager;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.zenribex.nas.R;

/**
 * Briefly enters the foreground with a notification, then stops itself.
 */

public class BootService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Calls the private helper below, not the Service method, passing this service; it must
        // run before stopSelf so the notification is posted first.
        startForeground(this);
        stopSelf();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing false ends the foreground state without removing the notification.
        stopForeground(false);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }


    private void startForeground(Service service) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_aggreation_pic)
                        .setContentTitle("")
                        .setShowWhen(false)
                        .setProgress(100, 0, false);
        Notification notification = builder.build();
        // The id 1001 is how the system identifies this notification; the same id in a later call
        // would replace it.
        service.startForeground(1001, notification);

    }
}
