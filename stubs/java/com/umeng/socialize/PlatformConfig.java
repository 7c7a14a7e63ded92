// Stand-in for Umeng share's PlatformConfig: platform keys have no share service to go to here.
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {

    private static final String TAG = "PlatformConfig";

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        Log.i(TAG, "Umeng share stand-in: Weibo key not used, no share service in this build");
    }

    public static void setWeixin(String appId, String secret) {
        Log.i(TAG, "Umeng share stand-in: WeChat key not used, no share service in this build");
    }

    public static void setQQZone(String appId, String key) {
        Log.i(TAG, "Umeng share stand-in: QQ key not used, no share service in this build");
    }
}
