/*
 * A non-cancelable progress dialog that keeps the screen on while it is shown. The show listener
 * acquires a bright-screen wake lock and the dismiss listener releases it, and mWakeLock is the
 * only state the two share. Progress is set either as an int percentage or as a double shown with
 * one decimal place.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenribex.nas.R;

import java.text.DecimalFormat;

public class ProgressDialog extends UDiskBaseDialog {

    /**
     * Non-null only between show and dismiss, and created anew on every show.
     */
    private PowerManager.WakeLock mWakeLock;

    public ProgressDialog(Context context) {
        super(context);
        initView(1, R.layout.dialog_progress);
        setCancelable(false);
        bindListener(context);
    }

    public ProgressDialog(Context context, int mTheme) {
        super(context);
        // A theme of 0 selects the layout without buttons; any other value uses dialog_progress.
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
                // ON_AFTER_RELEASE keeps the screen on for a short while after release instead of
                // letting it turn off at once.
                mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "wakelock");
                mWakeLock.acquire();
            }

        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismiss can arrive with no lock held, and the null check covers that case;
                // clearing the field stops a later dismiss from releasing the same lock again.
                if (mWakeLock != null) {
                    mWakeLock.release();
                    mWakeLock = null;
                }
            }
        });
    }

    public void setProgress(int progress) {
        ProgressBar progressBar = (ProgressBar) getCustomView().findViewById(R.id.dialog_progress);
        progressBar.setProgress(progress);
        TextView progressNumTv = (TextView) findViewById(R.id.dialog_progress_num);
        progressNumTv.setText(progress + "%");
    }

    public void setProgress(double progress) {

        ProgressBar progressBar = (ProgressBar) getCustomView().findViewById(R.id.dialog_progress);
        // The bar gets the truncated value, so 99.9 moves it to 99 while the text reads 99.9%.
        progressBar.setProgress((int) progress);
        TextView progressNumTv = (TextView) findViewById(R.id.dialog_progress_num);


        String progressStr = new DecimalFormat("#.0").format(progress);
        // The pattern has no required integer digit, so 0.5 formats as .5 and becomes 0.5%, while
        // 45.67 gives 45.7%.
        if (progressStr.startsWith(".")) {
            progressStr = "0" + progressStr;
        }
        progressNumTv.setText(progressStr + "%");
    }


    public void setMessage(CharSequence message) {
        TextView textView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        textView.setText(message);
    }

    public String getMessage() {
        TextView textView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        return textView.getText().toString();
    }


}
