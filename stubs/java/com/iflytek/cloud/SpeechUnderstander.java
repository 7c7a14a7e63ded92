// Stand-in for iFlytek's SpeechUnderstander: there is no recognizer here, so every session ends in an error.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Callbacks come on the main thread after the call returns, as the service's would.
 */
public class SpeechUnderstander {

    private static SpeechUnderstander instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Runnable pendingError;

    private SpeechUnderstander() {
    }

    public static synchronized SpeechUnderstander createUnderstander(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechUnderstander();
        }
        if (listener != null) {
            instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    public static synchronized SpeechUnderstander getUnderstander() {
        return instance;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Never listening: no session can start. */
    public boolean isUnderstanding() {
        return false;
    }

    /**
     * Accepts the request (0) and reports through the listener that nothing can be recognized.
     */
    public int startUnderstanding(final SpeechUnderstanderListener listener) {
        Log.i("SpeechUnderstander", "no speech recognizer in this build, language " + parameters.get("language"));
        cancel();
        pendingError = new Runnable() {
            @Override
            public void run() {
                pendingError = null;
                listener.onError(new SpeechError("no speech recognizer in this build"));
            }
        };
        mainHandler.post(pendingError);
        return 0;
    }

    public void stopUnderstanding() {
    }

    /** Drops a session's report not yet delivered. */
    public void cancel() {
        if (pendingError != null) {
            mainHandler.removeCallbacks(pendingError);
            pendingError = null;
        }
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechUnderstander.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}
