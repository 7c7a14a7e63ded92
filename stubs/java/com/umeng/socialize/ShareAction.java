// Stand-in for Umeng share's ShareAction: there is no share service here, so every share reports that nothing was shared.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /** Reports onStart, then onError, on the main thread as the service would. */
    public void share() {
        Log.i("ShareAction", "no share service in this build: " + web + " not shared to " + platform);
        final UMShareListener target = listener;
        final SHARE_MEDIA to = platform;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onStart(to);
                target.onError(to, new UnsupportedOperationException("no share service in this build, nothing shared"));
            }
        });
    }
}
