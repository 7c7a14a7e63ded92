// Stand-in for com.xdandroid.hellodaemon.IntentWrapper: leads the user to the system setting that keeps the app's services running.
package com.xdandroid.hellodaemon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class IntentWrapper {

    /** Called when there is no system screen to send the user to. */
    public interface OnNonActivityListener {
        void checkEvent();
    }

    /**
     * While the app is under battery optimization and the system has a screen to lift it, asks
     * the user (naming reason) to open that screen; otherwise calls listener, if any.
     */
    public static void whiteListMatters(final Activity activity, String reason, OnNonActivityListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + activity.getPackageName()));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    new AlertDialog.Builder(activity)
                            .setMessage("Allow the app to ignore battery optimization, for: " + reason)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    return;
                }
            }
        }
        if (listener != null) {
            listener.checkEvent();
        }
    }
}
