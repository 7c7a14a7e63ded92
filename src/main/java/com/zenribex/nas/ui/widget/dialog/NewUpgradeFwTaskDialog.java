/*
 * Drives a firmware update through two dialogs. show builds a MessageDialog asking whether to
 * update, and its update button calls startUpgrade. startUpgrade opens a ProgressDialog and runs
 * NewFWUpgradeTask with the stored address and OTA info. Each task report is re-posted to the main
 * thread through one Handler, where it moves the progress bar or, on a final state, closes the
 * dialog and calls the listener.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.zenribex.dmcsdk.model.DMOtaInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.NewFWUpgradeTask;

/**
 * Offers a firmware update that the device found, then runs it with NewFWUpgradeTask while a
 * progress dialog shows how far it got. The outcome goes to the OnFwUpgradeListener.
 */
public class NewUpgradeFwTaskDialog {

    /**
     * Both callbacks run on the main thread, after the progress dialog has been dismissed.
     */
    public interface OnFwUpgradeListener {
        void onFwUpgradeSuccess();

        /**
         * errorCode is the code the device returned.
         */
        void onFwUpgradeFailed(int errorCode);
    }

    private final Context mContext;
    private final String mIp;
    private final DMOtaInfo mOtaInfo;
    /**
     * Bound to the main looper, so a post from any thread runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NewUpgradeFwTaskDialog(Context context, String ip, DMOtaInfo otaInfo) {
        mContext = context;
        mIp = ip;
        mOtaInfo = otaInfo;
    }

    /**
     * force true leaves no way to decline the update.
     */
    public void show(boolean force, final OnFwUpgradeListener listener) {
        // force selects mode 1, otherwise 2. In the forced case only a left button is set, and it
        // starts the update.
        MessageDialog dialog = new MessageDialog(mContext, force ? 1 : 2);
        dialog.setCancelable(!force);
        dialog.setTitleContent(mContext.getString(R.string.DM_Fw_Upgrade_Title));
        dialog.setMessage(mContext.getString(R.string.DM_Fw_Upgrade_Message));
        if (force) {
            dialog.setLeftBtn(mContext.getString(R.string.DM_Fw_Upgrade_Btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    startUpgrade(listener);
                }
            });
        } else {
            // Cancel gets no listener, so nothing is started from it.
            dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), null);
            dialog.setRightBtn(mContext.getString(R.string.DM_Fw_Upgrade_Btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    startUpgrade(listener);
                }
            });
        }
        dialog.show();
    }

    private void startUpgrade(final OnFwUpgradeListener listener) {
        // The dialog is shown at 0 before the task starts, so the first report already has a
        // visible bar to update.
        final ProgressDialog progressDialog = new ProgressDialog(mContext, 0);
        progressDialog.setTitleContent(mContext.getString(R.string.DM_Fw_Upgrade_Title));
        progressDialog.setMessage(mContext.getString(R.string.DM_Fw_Upgrade_Progress));
        progressDialog.setProgress(0);
        progressDialog.show();

        // The SDK reports from its own threads; the dialog and the listener are served on the
        // main thread.
        new NewFWUpgradeTask(mOtaInfo, mIp, new NewFWUpgradeTask.OnFWUpgradeTaskListener() {
            @Override
            public void onProgressChanged(final NewFWUpgradeTask.UpgradeState state, final int cur, NewFWUpgradeTask.ErrorCode errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // In the INPROGRESS state, cur is the progress value. Every other state
                        // ends the run and closes the dialog.
                        if (state == NewFWUpgradeTask.UpgradeState.INPROGRESS) {
                            progressDialog.setProgress(cur);
                        } else if (state == NewFWUpgradeTask.UpgradeState.SUCCESS) {
                            progressDialog.dismiss();
                            if (listener != null) {
                                listener.onFwUpgradeSuccess();
                            }
                        } else {
                            progressDialog.dismiss();
                            if (listener != null) {
                                // For any state other than INPROGRESS and SUCCESS, cur is passed
                                // on as the error code.
                                listener.onFwUpgradeFailed(cur);
                            }
                        }
                    }
                });
            }
        }).execute();
    }
}
