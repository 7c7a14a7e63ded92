/*
 * Asks the user to confirm sending a diagnostic log, then uploads it as a multipart form POST
 * while a progress dialog is shown. The two shorter constructors set app-log mode. In that mode
 * the phone's local log folder is zipped and uploaded. The three-argument constructor sets device
 * mode. In that mode doDownload first fetches the log from the connected device into a cache zip,
 * and uploadLogFile then sends it. Both upload paths wrap the file in a counting RequestBody from
 * createCustomRequestBody, post progress and results to the main thread through mHandler, and
 * share mCall and mCancel with the cancel buttons so a running request can be stopped.
 */
package com.zenribex.nas.filemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMDownloadAsync;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.dialog.MsgWidthCheckBoxDialog;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.ZipUtil;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.log.XLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ErrorSendTask {
    private Context mContext;
    /**
     * Bound to the main looper so callbacks that arrive on OkHttp worker threads can update the
     * dialogs and notify the listener on the UI thread.
     */
    private Handler mHandler;
    private String mVersion;
    private String mProduct;
    /**
     * Cache-dir zip that the device log is downloaded into and then uploaded from; only the
     * three-argument constructor sets it.
     */
    private String mDesPath;
    /**
     * Sent as the descrypt form field; stays empty unless the two-argument constructor supplies
     * text.
     */
    private String mDescrypt = "";
    /**
     * Selects the path taken on confirmation: true uploads the phone's own log, false pulls the
     * log from the device first.
     */
    private boolean mSendAppLog = false;
    private OnErrorSendListener mListener;
    /**
     * The running device download, kept so the cancel button can hand it to the storage service.
     */
    private DMDownloadAsync download;
    private ProgressDialog dialog;
    /**
     * Set by either cancel button; the app-log failure handler reads it to report a cancellation
     * instead of a plain failure.
     */
    private boolean mCancel;
    /**
     * The latest enqueued upload call, kept so the progress dialog can cancel it.
     */
    private Call mCall;
    MsgWidthCheckBoxDialog checkDialog;
    /**
     * App-log mode with an empty description; mDesPath is not needed here because this mode builds
     * its own zip path.
     */
    public ErrorSendTask (Context context){
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        mSendAppLog = true;
    }
    public ErrorSendTask (Context context, String descrypt){
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        mSendAppLog = true;
        mDescrypt = descrypt;
    }
    /**
     * Device-log mode: mSendAppLog keeps its false default, and uploadLogFile sends product and
     * version as form fields.
     */
    public ErrorSendTask (Context context, String product, String version){
        mContext = context;
        mProduct = product;
        mVersion = version;
        mDesPath = getCachePath(mContext) + File.separator + "log.zip";
        mHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Shows the confirmation dialog and returns at once; the work starts only when the right
     * button is pressed. The listener is stored first so it is in place by then, and the task is
     * returned for chaining.
     */
    public ErrorSendTask execute (OnErrorSendListener listener) {
        mListener = listener;
        checkDialog = new MsgWidthCheckBoxDialog(mContext);
        // In device mode the checkbox lets the user choose the NAS log, and its state goes to
        // doDownload; in app mode it is hidden.
        if (!mSendAppLog) {
            checkDialog.setCheckText(mContext.getString(R.string.DM_About_Remind_Send_Log_Database));
        } else {
            ((CheckBox)checkDialog.getCustomView().findViewById(R.id.dialog_check)).setVisibility(View.GONE);
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String RemDevice = defaultSharedPreferences.getString("REM_DEVICE", null);
        // A missing saved device name becomes empty, so the format call below never inserts the
        // text null.
        if (RemDevice == null) {
            RemDevice = "";
        }
        String message;
        if (mSendAppLog) {
            message = mContext.getString(R.string.DM_About_Remind_Send_APP_Log);
        } else {
            message = String.format(mContext.getString(R.string.DM_About_Remind_Send_Log), RemDevice);
        }
        checkDialog.setMessage(message);
        checkDialog.setSecondMessage(mContext.getString(R.string.DM_Error_Report_help_Info));
        checkDialog.setTitleContent(mSendAppLog ? mContext.getString(R.string.DM_Settings_Send_APP_Log) : mContext.getString(R.string.DM_About_Remind_Sending_Log));
        // The cancel listener is empty, so choosing it starts neither download nor upload.
        checkDialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        checkDialog.setRightBtn(mContext.getString(R.string.DM_Control_Definite),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSendAppLog) {
                            uploadAndroidLogFile();
                        } else {
                            // The checkbox state is read at click time, not when the dialog was
                            // built.
                            doDownload(checkDialog.getChecked());
                        }
                    }
                });
        checkDialog.show();
        return this;
    }

    /**
     * Fills the first half of the progress bar while the device writes its log to mDesPath, then
     * hands off to uploadLogFile for the second half. A download failure closes the dialog and
     * passes the download's error code to onSendErrorCode.
     */
    private void doDownload(boolean isNasLog) {
        dialog = new ProgressDialog(mContext);
        dialog.setProgress(0);
        dialog.setTitleContent(mContext.getString(R.string.DM_About_Remind_Sending_Log));
        dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the download and the upload call are cancelled, because either
                        // stage may be running when the button is pressed.
                        mCancel = true;
                        if (download != null) {
                            App.getInstance().getDeviceUser().getStorageService().cancelTask(download);
                        }
                        if (mCall != null) {
                            mCall.cancel();
                        }
                    }

                });
        dialog.show();
        download = new DMDownloadAsync(null, mDesPath, new DMDownloadAsync.DownloadListener() {
            @Override
            public void onDownloadSuccess() {
                System.out.println("downloadLog onCompleted");
                uploadLogFile();
            }

            @Override
            public void onProgressChange(long total, long current) {
                // Scaled to 0–50; for example, 300 of 600 bytes gives 25.
                double progress = current * 50.0 / total;
                dialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(int errorCode) {
                dialog.dismiss();
                Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                Logger.e("ErrorSendTask error : " + errorCode);
                if (mListener != null) mListener.onSendErrorCode(errorCode);
            }
        });
        // The download runs through the device user's session, and its outcome arrives in the
        // listener above.
        App.getInstance().getDeviceUser().downloadErrorLog(isNasLog, download);
    }

    /**
     * Zips the local log folder on external storage into the cache log.zip and uploads it, with
     * progress shown from 0 to 100. If the folder does not exist, the method returns before any
     * dialog appears. A zip failure reports onSendFinish(false).
     */
    private void uploadAndroidLogFile() {
        File sdCard = Environment.getExternalStorageDirectory();
        String path = sdCard.getAbsolutePath();
        String dirpath = path + File.separatorChar  + "DM airdisk Nas";
        File logfile = new File(dirpath);
        if (logfile.exists()) {
            // path is reused from here on to hold the zip destination instead of the storage root.
            path = getCachePath(mContext) + File.separator + "log.zip";
            try {
                ZipUtil.ZipFolder(dirpath, path);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(e.getMessage());
                if (mListener != null) mListener.onSendFinish(false);
                return;
            }
        } else {
            return;
        }

        dialog = new ProgressDialog(mContext);
        dialog.setProgress(0);

        dialog.setTitleContent(mContext.getString(R.string.DM_About_Remind_Sending_Log));

        dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCancel = true;
                        if (mCall != null) {
                            mCall.cancel();
                        }
                    }
                });
        dialog.show();
        // Covers a zip call that returned without producing the file.
        File file = new File(path);
        if (file.exists()) {
            XLog.p("uploadAndroidLogFile:" + file.length());
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            OkHttpClient client = httpBuilder
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // The timestamp keeps uploaded names distinct to the second. The name joins device
            // info and Android version with a pipe, then adds the app version and the time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            String nowtime = format.format(date);
            String androidVersion = AndroidConfig.getVersionName(mContext);
            String name = AndroidConfig.getDeviceInfo() + "|" + AndroidConfig.getAndroidVersion() + "_" + androidVersion + "_"+ nowtime + ".zip";
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("productId","NAS-Android(C.01)")
                    .addFormDataPart("version", androidVersion)
                    .addFormDataPart("descrypt", mDescrypt)
                    .addFormDataPart("file", name,//上传的文件名
                            createCustomRequestBody(MultipartBody.FORM, file, new ProgressListener() {
                                @Override
                                public void onProgress(final long total, final long remaining, final boolean done) {
                                    // Whole-file percentage; for example, total 1000 and remaining
                                    // 250 give 75. It is posted to the main looper because writeTo
                                    // runs on an OkHttp thread.
                                    final int progress = (int) ((total-remaining)*100/total);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setProgress(progress);

                                        }
                                    });

                                }
                            }))
                    .build();
            Request request = new Request.Builder()
                    .url(System.getProperty("log.upload.url", "https://logs.example/upload/UploadLogServlet"))
                    .post(requestBody)
                    .build();
            mCall = client.newCall(request);
            // enqueue runs the request off the main thread, and both callbacks arrive on an OkHttp
            // thread, so all UI work is posted through mHandler.
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                            if (mListener != null) {
                                // A cancelled call also ends in onFailure, so mCancel separates a
                                // user cancel from a network error.
                                if (mCancel) {
                                    mListener.onSendErrorCode(DMErrorCode.DM_ERROR_TASK_CANCELED);
                                } else {
                                    mListener.onSendFinish(false);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final boolean success = response.isSuccessful();
                    // The body is read here, on the worker thread, before posting, so no network
                    // I/O runs on the main thread. success reflects only the HTTP status, not the
                    // body text.
                    final String string = response.body().string();
                    XLog.d("ERRORSEND", "response ----->" + string);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                XLog.d("ERRORSEND", "response ----->" + string);
                                if (mListener != null) mListener.onSendFinish(success);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            // The progress dialog is already showing at this point, so it is closed before failure
            // is reported.
            dialog.dismiss();
            if (mListener != null) mListener.onSendFinish(false);
        }
    }

    /**
     * Second stage of device mode: uploads mDesPath after the download finishes, filling 50–100 on
     * the dialog that doDownload opened. If the file is absent, nothing is sent.
     */
    private void uploadLogFile(){
        File file = new File(mDesPath);
        if (file.exists()) {
            XLog.p("uploadLogFile:" + file.length());
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            OkHttpClient client = httpBuilder
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // If the package lookup fails the exception is swallowed, and the version stays empty.
            String version = "";
            try {
                PackageManager manager = mContext.getPackageManager();
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                version = info.versionName;
            } catch (Exception e) {
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            String nowtime = format.format(date);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String RemDevice = defaultSharedPreferences.getString("REM_DEVICE", "");
            // Unlike the app-log name, this one starts with the remembered device name.
            String name = RemDevice + "_Android_" + version + "_"+ nowtime + ".zip";
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("productId", mProduct)
                    .addFormDataPart("version", mVersion)
                    .addFormDataPart("descrypt", mDescrypt)
                    .addFormDataPart("file", name,//上传的文件名
                            createCustomRequestBody(MultipartBody.FORM, file, new ProgressListener() {
                                @Override
                                public void onProgress(final long total, final long remaining, final boolean done) {
                                    // The first half of the bar was used by the device log download
                                    final int progress = (int) ((total-remaining)*50/total) + 50;
                                    // For example, total 1000 and remaining 400 give 30, shown as
                                    // 80.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setProgress(progress);

                                        }
                                    });

                                }
                            }))
                    .build();
            Request request = new Request.Builder()
                    .url(System.getProperty("log.upload.url", "https://logs.example/upload/UploadLogServlet"))
                    .post(requestBody)
                    .build();
            mCall = client.newCall(request);
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                            // Here a user cancel is reported the same way as any failure, through
                            // onSendFinish(false).
                            if (mListener != null) mListener.onSendFinish(false);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final boolean success = response.isSuccessful();
                    final String string = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                XLog.d("ERRORSEND", "response ----->" + string);
                                if (mListener != null) mListener.onSendFinish(success);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Wraps the file as a request body that streams it into the multipart request and reports,
     * after each chunk, how many bytes are still unsent. contentLength reads the file size again
     * on each call.
     */
    private RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    // Copies the file in 2 KB chunks, reporting progress after each one
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // remaining starts at the file size and drops by each chunk read. A 5000-byte
                    // file read in full chunks reports 2952, then 904, then 0 with done true.
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // writeTo may only throw IOException, so an IOException is rethrown unchanged
                    // and any other exception is wrapped in one.
                    if (e instanceof IOException) throw (IOException) e;
                    throw new IOException(e);
                } finally {
                    // The file source is closed whether the copy finished or failed.
                    if (source != null) source.close();
                }
            }
        };
    }

    /**
     * Results for the caller. onSendFinish reports a finished or failed send. onSendErrorCode
     * carries a device download error code, or the cancel code when an app-log upload was
     * cancelled.
     */
    public interface OnErrorSendListener {
        public void onSendFinish(boolean isSuccess);
        public void onSendErrorCode(int errorCode);
    }

    /**
     * total is the file size and remaining the bytes not yet written; done becomes true once
     * remaining reaches zero.
     */
    interface ProgressListener {
        void onProgress(long total, long remaining, boolean done);
    }

    /**
     * Prefers the app's external cache when external storage is mounted and falls back to the
     * internal cache if that directory is null. The initial slash is always overwritten, since
     * both branches assign path.
     */
    private String getCachePath(Context context) {
        File cacheDir = null;
        String path = "/";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            path = cacheDir.getAbsolutePath();
        } else {
            path = context.getCacheDir().getAbsolutePath();
        }
        return path;
    }
}
