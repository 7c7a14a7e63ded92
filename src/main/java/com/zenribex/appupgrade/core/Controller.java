/*
 * Drives one upgrade check from construction to install. It runs a ping check over a host list,
 * confirms the active network, queries the update server through UpgradeCheckTask and parses the
 * JSON into UpgradeInfo. With an info listener the parsed object is handed over and nothing more
 * happens; otherwise it shows a forced or optional upgrade dialog, or a no-update toast. Accepting
 * starts a DownloadTask whose result launches the package installer and notifies upgradeListener.
 * Callbacks arrive on the main thread, and these steps share mVersionInfo, the current tasks and
 * the dialogs.
 */
package com.zenribex.appupgrade.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.Toast;

import com.zenribex.appupgrade.R;
import com.zenribex.appupgrade.dialog.UDiskTextViewDialog;
import com.zenribex.appupgrade.dialog.UpdateProgressDialog;
import com.zenribex.appupgrade.listener.AppUpgradeListener;
import com.zenribex.appupgrade.listener.UpgradeInfoListener;
import com.zenribex.appupgrade.model.UpgradeInfo;
import com.zenribex.appupgrade.util.AndroidUtil;
import com.zenribex.appupgrade.util.NetWorkUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Controller {

    private Context context;
    private String project;
    private boolean runBackgroud;
    private AppUpgradeListener upgradeListener;
    private UpgradeInfoListener infoListener;
    /**
     * The loading dialog is shown from construction until the check ends. It stays null when
     * running in the background and after it has been closed.
     */
    private UpdateProgressDialog mUpdateProgressDialog;
    /**
     * Only the latest check task is kept, and starting a new one stops the previous one first.
     */
    private UpgradeCheckTask mUpdateCheckTask;
    private DownloadTask mDownloadTask;
    private UDiskTextViewDialog updateDialog;

    /**
     * When true, a forced upgrade is offered through the ordinary optional dialog instead of the
     * non-cancelable one.
     */
    boolean ignoreForceUpgrade;
    /**
     * Set from the server response just before either dialog is shown. The dialogs read its
     * description, and downloads read its URL.
     */
    private UpgradeInfo.DataBean.VersionInfoBean mVersionInfo;

    /**
     * Used by Builder.upgrade(). It copies every option, shows the loading dialog unless running
     * in the background, and starts the connectivity check at once.
     */
    Controller(Builder builder) {
        this.context = builder.context;
        this.project = builder.project;
        this.runBackgroud = builder.isRunBackground;
        this.upgradeListener = builder.upgradeListener;
        this.ignoreForceUpgrade = builder.isIgnoreForceUpgrade;
        if(!runBackgroud)
            createUpdateProgressDialog();
        checkInternetAndDoUpdate();
    }

    /**
     * Used by Builder.getUpgradeInfo(). It copies only the context, project and background flag,
     * and stores the info listener, which later receives the parsed response in place of any
     * dialog.
     */
    Controller(Builder builder, UpgradeInfoListener infoListener) {
        this.context = builder.context;
        this.project = builder.project;
        this.runBackgroud = builder.isRunBackground;
        this.infoListener = infoListener;
        if(!runBackgroud)
            createUpdateProgressDialog();
        checkInternetAndDoUpdate();
    }

    /**
     * Runs the ping check on the io scheduler and delivers the Boolean on the main thread, so the
     * dialog and toast calls in the subscriber happen on the main thread.
     */
    private void checkInternetAndDoUpdate() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                NetWorkUtil mNetWorkUtil = new NetWorkUtil();
                // The host list holds the ping.host system property, with a fixed default,
                // followed by two fixed host names.
                List<String> list = new ArrayList<String>(){
                    {
                        add(System.getProperty("ping.host", "114.114.114.114"));
                        add("www.microsoft.com");
                        add("www.baidu.com");
                    }
                };
                return mNetWorkUtil.manyPing(list);
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        // Only a true ping result moves on to the system connectivity check. False
                        // closes the loading dialog and shows the no-network toast.
                        if(ret) {
                            doUpdateChk();
                        } else {
                            closeUpdateProgressDialog();
                            Toast.makeText(context,R.string.DM_Seeting_no_connected_network,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Acts as a second gate: even after the ping succeeds, the active network must report itself
     * available before the server is queried.
     */
    private void doUpdateChk(){
        if(!isNetworkConnected(context)) {
            closeUpdateProgressDialog();
            Toast.makeText(context,R.string.DM_Seeting_no_connected_network,Toast.LENGTH_SHORT).show();
        }else {

            // Stops any earlier check so that a stale response does not reach the new callback.
            if(mUpdateCheckTask != null){
                mUpdateCheckTask.stopTask();
                mUpdateCheckTask = null;
            }

            mUpdateCheckTask = new UpgradeCheckTask(context, project, new UpgradeCheckTask.UpdateCheckListener() {

                @Override
                public void getUpdateInfo(String result) {

                    // The loading dialog closes as soon as any response arrives, including a null
                    // one.
                    closeUpdateProgressDialog();

                    // Gson yields null for a null response string. An info listener receives that
                    // value unchanged, while the dialog path below treats it as no update.
                    UpgradeInfo upgradeInfo = new Gson().fromJson(result, UpgradeInfo.class);
                    if (null != infoListener) {
                        infoListener.onGetUpgradeInfo(upgradeInfo);
                        return;
                    }

                    if (null == upgradeInfo || 0 != upgradeInfo.getErrorCode() || upgradeInfo.getData() == null) {
                        Toast.makeText(context, R.string.DM_Remind_Set_NoUpdate, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    UpgradeInfo.DataBean dataBean = upgradeInfo.getData();
                    // A force value of 1 wins over status, status 1 offers an optional upgrade,
                    // and anything else reports no update. For example, force 0 with status 1
                    // shows the optional dialog, and force 1 with status 0 still takes the forced
                    // path.
                    if (dataBean.getForce() == 1) {
                        mVersionInfo = dataBean.getVersionInfo();
                        if (ignoreForceUpgrade)
                            showUpgradeDialog();
                        else
                            showForceDialog();
                    } else if (dataBean.getStatus() == 1) {
                        mVersionInfo = dataBean.getVersionInfo();
                        showUpgradeDialog();

                    } else {
                        Toast.makeText(context, R.string.DM_Remind_Set_NoUpdate, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            mUpdateCheckTask.execute();

        }
    }

    /**
     * Builds a non-cancelable dialog with a single confirm button, so back or an outside touch
     * cannot dismiss it. Confirming downloads mVersionInfo's URL.
     */
    private void showForceDialog() {
        final UDiskTextViewDialog forceDialog = new UDiskTextViewDialog(context, 1);
        forceDialog.setTitleContent(context.getString(R.string.DM_Update_Tips));
        forceDialog.setClickButtonDismiss(true);
        forceDialog.setCancelable(false);
        forceDialog.setCanceledOnTouchOutside(false);
        forceDialog.getTextView().setGravity(Gravity.LEFT);

        String tip = context.getString(R.string.DM_Update_APP_Upgrade);
        String description = "";
        // Only the first description entry is shown. An empty list or a null first entry leaves
        // the description empty.
        if (!mVersionInfo.getDescription().isEmpty() && mVersionInfo.getDescription().get(0) != null) {
            description = mVersionInfo.getDescription().get(0)
                    .getDescription();
        }

        // The description fills the placeholder of DM_Update_content3, which follows the fixed
        // upgrade tip line.
        String content = tip + "\n" + String.format(context.getString(R.string.DM_Update_content3), description);
        forceDialog.setContent(content);

        forceDialog.setLeftBtn(context.getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogPre, int which) {
                forceDialog.dismiss();
                // Any running download is stopped and dropped before a new one starts, because the
                // new task derives the same file name from the URL.
                if(mDownloadTask != null){
                    mDownloadTask.stopTask();
                    mDownloadTask = null;
                }

                // On success this starts the installer and then calls onUpgradeSuccess; on failure
                // it reports "download fail" to upgradeListener.
                DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {
                    @Override
                    public void onDownloadEnd(boolean isDownloadSuccess, String pathFile) {
                        if (isDownloadSuccess) {
                            startInstall(context, new File(pathFile));
                            if (null != upgradeListener)
                                upgradeListener.onUpgradeSuccess();
                        } else {
                            if (null != upgradeListener)
                                upgradeListener.onUpgradeFailed("download fail");
                        }
                    }
                };
                mDownloadTask = new DownloadTask(context, downloadListener);
                mDownloadTask.execute(mVersionInfo.getUrl());
            }
        });
        forceDialog.show();
    }

    /**
     * Shows the optional-upgrade dialog with the version name and first description.
     */
    private void showUpgradeDialog() {

        String verName = mVersionInfo.getVersion();
        String updateTitle = context.getResources().getString(R.string.DM_Update_Tips);
        String updateInfo = String.format(context.getResources().getString(R.string.DM_Update_Info), verName);
        String description = "";
        if (!mVersionInfo.getDescription().isEmpty() && mVersionInfo.getDescription().get(0) != null)
            description = mVersionInfo.getDescription().get(0)
                    .getDescription();
        String content = String.format(context.getString(R.string.DM_Update_content3), description);

        // An earlier instance is dismissed and replaced, so updateDialog holds only the newest
        // dialog.
        if(updateDialog != null){
            if(updateDialog.isShowing()){
                updateDialog.dismiss();
            }
            updateDialog = null;
        }

        updateDialog = new UDiskTextViewDialog(context, 2);
        updateDialog.setTitleContent(updateTitle);
        updateDialog.setClickButtonDismiss(true);
        updateDialog.setContent(updateInfo + "\n" + content);
        updateDialog.getTextView().setGravity(Gravity.LEFT);
        // Declining runs no code here: no download starts and no listener is called.
        updateDialog.setLeftBtn(context.getString(R.string.DM_Update_No),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        updateDialog.setRightBtn(context.getString(R.string.DM_Update_Sure),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On Wi-Fi the download starts at once; on other networks a mobile-data
                // confirmation is shown first.
                if (AndroidUtil.isWifiNetWork(context))
                    doDownload();
                else
                    showMobileNetworkWarnDialog();
            }
        });
        updateDialog.show();
    }

    /**
     * Replaces any running download with a new DownloadTask for mVersionInfo's URL. That task
     * shows its own progress dialog and reports through this listener on the main thread.
     */
    private void doDownload(){
        if(mDownloadTask != null){
            mDownloadTask.stopTask();
            mDownloadTask = null;
        }

        DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {

            @Override
            public void onDownloadEnd(boolean isDownloadSuccess, String pathFile) {
                if (isDownloadSuccess) {
                    startInstall(context, new File(pathFile));
                    if (null != upgradeListener)
                        upgradeListener.onUpgradeSuccess();
                } else {
                    if (null != upgradeListener)
                        upgradeListener.onUpgradeFailed("download fail");
                }
            }
        };
        mDownloadTask = new DownloadTask(context, downloadListener);
        mDownloadTask.execute(mVersionInfo.getUrl());
    }

    /**
     * Opens the package installer for the downloaded file. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context passed in is not guaranteed to be an Activity.
     */
    private void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = getConfigUir(context, file, intent);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * whether the active network is available.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Asks for confirmation before a non-Wi-Fi download. The right button calls doDownload and the
     * left one only dismisses.
     */
    private void showMobileNetworkWarnDialog(){
        final UDiskTextViewDialog dialog = new UDiskTextViewDialog(context, 2);
        dialog.setTitleContent(context.getString(R.string.DM_Remind_Tips));
        dialog.setContent("当前处于非Wi-Fi环境下, 立即传输将耗费您的流量");
        dialog.setLeftBtn(context.getString(R.string.DM_Update_No), new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        dialog.setRightBtn(context.getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                doDownload();
            }
        });
        dialog.show();
    }

    /**
     * Closes a still-visible loading dialog before creating the new one so that the old one is not
     * left on screen.
     */
    private void createUpdateProgressDialog() {
        closeUpdateProgressDialog();
        mUpdateProgressDialog = new UpdateProgressDialog(context);
        mUpdateProgressDialog.show();
    }

    /**
     * Does nothing when the dialog is null or already hidden. The field is cleared only after an
     * actual dismiss.
     */
    private void closeUpdateProgressDialog() {
        if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
            mUpdateProgressDialog.dismiss();
            mUpdateProgressDialog = null;
        }
    }


    /**
     * Builds the file URI for the install intent. On Android N and later it is a FileProvider
     * content URI with read permission granted to the receiving app, since file URIs handed to
     * other apps throw there. Earlier versions use a plain file URI. A lookup failure is printed
     * and returns null.
     */
    public static Uri getConfigUir(Context ctx, File file, Intent intent) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                fileUri = FileProvider.getUriForFile(ctx, "com.zenribex.nas.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }
}
