/*
 * Reads two facts from a context: the language of the app's current configuration, and whether the
 * active network is a connected Wi-Fi network.
 */
package com.zenribex.appupgrade.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class AndroidUtil {

    /**
     * The language the app's resources are shown in, e.g. "zh" or "en".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language code, without the country.
        return locale.getLanguage();
    }

    public static boolean isWifiNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service or no active network counts as not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
