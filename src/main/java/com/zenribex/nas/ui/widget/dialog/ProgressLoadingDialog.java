/*
 * A non-cancelable loading dialog that holds a bright-screen wake lock from show to dismiss, using
 * the same pair of listeners as ProgressDialog with mWakeLock as their shared state. It offers
 * only a message that can be set, read back or removed from the layout.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.zenribex.nas.R;

public class ProgressLoadingDialog extends UDiskBaseDialog {

    private PowerManager.WakeLock mWakeLock;

    /**
     * Without a theme it uses dialog_progress_loading with value 1; the themed constructor instead
     * picks dialog_progress_no_btn for 0 and dialog_progress for any other value.
     */
    public ProgressLoadingDialog(Context context) {
        super(context);
        initView(1, R.layout.dialog_progress_loading);
        setCancelable(false);
        bindListener(context);
    }

    public ProgressLoadingDialog(Context context, int mTheme) {
        super(context);
        if (mTheme == 0) {
            initView(mTheme, R.layout.dialog_progress_no_btn);
        } else {
            initView(mTheme, R.layout.dialog_progress);
        }
        setCancelable(false);
        bindListener(context);
    }

    private void bindListener(final Context context) {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "wakelock");
                // Acquired without a timeout, so it is held until the dismiss listener releases
                // it.
                mWakeLock.acquire();
            }

        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mWakeLock != null) {
                    mWakeLock.release();
                    mWakeLock = null;
                }
            }
        });
    }

    public void setMessage(CharSequence message) {
        TextView textView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        textView.setText(message);
    }

    public String getMessage() {
        TextView textView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        return textView.getText().toString();
    }

    public void hideMessageView(){
        TextView textView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        // GONE rather than INVISIBLE, so the message takes no space in the layout.
        textView.setVisibility(View.GONE);
    }
}
