/*
 * Checks for fingerprint hardware, a secure lock screen and enrolled fingerprints, reports the
 * first one that is missing to a listener, and otherwise starts fingerprint authentication. All
 * state is static: setFingerprintListener, the restart handler and cancel() share the listener,
 * the FingerprintManagerCompat and the current CancellationSignal. MyCallBack forwards each
 * authentication result to its listener. On an error it also schedules a delayed restart through
 * the handler, unless the current signal was canceled. To stop a session, call cancel(), because
 * it both cancels the signal and drops any pending restart.
 */
package com.zenribex.nas.util;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.zenribex.nas.App;

import me.yokeyword.fragmentation.log.XLog;

public class FingerprintUtil {
    private static OnCallBackListenr callBackListenr;
    private static FingerprintManagerCompat managerCompat;
    /**
     * Replaced on each start and restart. MyCallBack reads it to tell a canceled session apart
     * from other errors.
     */
    public static CancellationSignal cancellationSignal;
    private static final String ACTION_SETTING = "android.settings.SETTINGS";

    // Restarts fingerprint authentication after an error
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XLog.d("fingerprint", "handleMessage: 重启指纹模块");
            // Uses the manager and listener current when the message arrives. A fresh signal is
            // stored so cancel() reaches a restarted session.
            cancellationSignal = new CancellationSignal();
            // Passing handler makes callbacks of the restarted session run on this handler's
            // thread.
            managerCompat.authenticate(null, 0, cancellationSignal, new MyCallBack(callBackListenr), handler);
        }
    };

    /**
     * The checks run in this order: hardware, then secure keyguard, then enrollment. Only the
     * listener method for the first failing check is called, and authentication starts only when
     * all three pass. Replaces the shared listener and manager, which later restarts also use.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setFingerprintListener(OnCallBackListenr listener) {
        callBackListenr = listener;
        managerCompat = FingerprintManagerCompat.from(App.getContext());
        if (!managerCompat.isHardwareDetected()) {
            // A null listener is allowed, and the checks then report nothing.
            if (callBackListenr != null) callBackListenr.onSupportFailed();
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) App.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguardManager.isKeyguardSecure()) {
                if (callBackListenr != null) callBackListenr.onInsecurity();
            } else if (!managerCompat.hasEnrolledFingerprints()) {
                if (callBackListenr != null) callBackListenr.onEnrollFailed();
            } else {
                if (callBackListenr != null) callBackListenr.onAuthenticationStart();
                // A fresh signal is needed so that cancel() stops this session and not an earlier
                // one.
                cancellationSignal = new CancellationSignal();
                try {
                    // The object is discarded, and authenticate gets a null CryptoObject. If this
                    // constructor throws, the catch below skips authentication.
                    new CryptoObjectCreator();
                    managerCompat.authenticate(null, 0, cancellationSignal, new MyCallBack(callBackListenr), null);
                    XLog.d("fingerprint open");
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("fingerprint failed");
                }
            }
        }
    }

    /**
     * Keeps the listener given at creation, so a later setFingerprintListener call does not
     * redirect callbacks of a session that is already running.
     */
    public static class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        private OnCallBackListenr listener;

        public MyCallBack(OnCallBackListenr listener) {
            this.listener = listener;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Unless cancel() was called, an error schedules a restart after 30000 ms (30 s). The
            // listener is told at once.
            if (cancellationSignal == null || !cancellationSignal.isCanceled())
                handler.sendMessageDelayed(new Message(), 30000);
            if (listener != null) listener.onAuthenticationError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            // No restart is scheduled here; only onAuthenticationError triggers one.
            if (listener != null) listener.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            if (listener != null) listener.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (listener != null) listener.onAuthenticationSucceeded(result);
        }
    }

    /**
     * Starts the general settings action. NEW_TASK lets a non-Activity context start it, and any
     * failure to start, such as no matching activity, is silently ignored.
     */
    public static void openFingerPrintSettingPage(Context context) {
        Intent intent = new Intent(ACTION_SETTING);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Removing all handler messages also drops a pending 30-second restart. The signal is not
     * replaced, so isCanceled() stays true until the next start.
     */
    public static void cancel() {
        if (cancellationSignal != null)
            cancellationSignal.cancel();
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * When a check fails, a setFingerprintListener call fires only one of the first three methods
     * and no authentication callbacks.
     */
    public interface OnCallBackListenr {
        void onSupportFailed();

        void onInsecurity();

        void onEnrollFailed();

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);

        void onAuthenticationStart();

        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationFailed();
    }
}
