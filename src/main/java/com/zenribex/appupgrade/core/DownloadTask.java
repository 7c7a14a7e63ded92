/*
 * Downloads one file from the URL passed to execute() into a fixed folder on external storage,
 * showing a cancellable progress dialog meanwhile. The background step streams the response to
 * disk in 1 KB chunks and publishes whole-percent progress. A download counts as successful only
 * when the saved archive's signing certificates match the running app's. On the main thread the
 * listener gets the saved path, or null after the partial file is deleted; cancellation also
 * reports failure.
 */
package com.zenribex.appupgrade.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.zenribex.appupgrade.R;
import com.zenribex.appupgrade.dialog.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * The AirDisk folder under the external storage root, evaluated once when the class loads.
     */
    public static final String OTAUPGRADE_FILEPATH = Environment.getExternalStorageDirectory() + File.separator + "AirDisk";

    private MyProgressDialog pd;
    private Context context;
    private String pathName;
    /**
     * Holds the Content-Length of the response. It is -1 when unknown, which keeps the computed
     * progress at 0.
     */
    private long mFileSize;
    boolean isFirst = true;
    private DownloadListener mDownloadListener;

    public interface DownloadListener{
        void onDownloadEnd(boolean isDownloadSuccess, String pathFile);
    }

    public DownloadTask(Context context, DownloadListener downloadListener) {
        this.context = context;
        this.mDownloadListener = downloadListener;
    }
    @Override
    protected void onPreExecute() {
        CreateProgressWindow();
    }

    /**
     * These are fields so that stopTask can disconnect from the main thread and the finally block
     * can close whatever was opened.
     */
    private OutputStream output = null;
    private InputStream input = null;
    private HttpURLConnection conn = null;

    @Override
    protected Boolean doInBackground(String... params) {

        boolean isDownloadSuccess = false;

        try{
            String urlStr = params[0].trim();
            // The file name is the text after the last slash; for example, .../app-2.apk gives
            // app-2.apk.
            String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

            try {
                URL mURL = new URL(urlStr);
                conn = (HttpURLConnection) mURL.openConnection();
                conn.setConnectTimeout(60 * 1000);
                conn.setReadTimeout(30 * 1000);

                input = conn.getInputStream();
                mFileSize = conn.getContentLength();

                File dir = new File(OTAUPGRADE_FILEPATH);
                if (!dir.exists())
                    dir.mkdirs();
                pathName = OTAUPGRADE_FILEPATH + File.separator + fileName;

                //删除本地下载文件(不断点续传)
                File file = new File(pathName);
                if(file.exists())
                    file.delete();
                file.createNewFile();

                output = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                long count = 0;
                long oldTmp = 0l;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                    count += length;
                    // Multiplies before dividing to keep precision, using long so the product
                    // cannot overflow. For example, 512000 of 2048000 bytes gives
                    // 100*512000/2048000 = 25. Progress is published only when this whole percent
                    // changes.
                    long tmp = mFileSize > 0 ? 100 * count / mFileSize : 0;
                    if (oldTmp != tmp) {
                        oldTmp = tmp;
                        publishProgress((int) oldTmp);
                    }
                }
                output.flush();
                output.close();
                // A finished transfer alone is not success; the result is the signature check on
                // the saved file.
                isDownloadSuccess = hasSameSignatures(file);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch(Exception e){
            isDownloadSuccess = false;
        }finally{
            if(output != null){
                try{
                    output.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
                output = null;
            }
            if(input != null){
                try{
                    input.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
                input = null;
            }
            if(conn != null){
                conn.disconnect();
                conn = null;
            }
        }

        return isDownloadSuccess;
    }

    /**
     * Compares the signer certificates of the archive and of the installed app as sets, so order
     * does not matter. An unparsable archive, an empty signature list or a failed lookup of the
     * own package all give false.
     */
    private boolean hasSameSignatures(File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0)
            return false;
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null
                    && new HashSet<>(Arrays.asList(own.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // pd is created in onPreExecute, which runs before any progress can be published.
        pd.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(pd !=null ){
            pd.dismiss();
            pd = null;
        }
        // doInBackground always returns a non-null Boolean, so unboxing here cannot fail.
        if(result) {
            mDownloadListener.onDownloadEnd(true,pathName);
        }else {
            mDownloadListener.onDownloadEnd(false,null);
            // Deletes whatever was written, so a failed or unverified file is not left in the
            // folder.
            if(pathName != null){
                File file = new File(pathName);
                if(file.exists())
                    file.delete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        mDownloadListener.onDownloadEnd(false,null);
    }

    /**
     * Acts only on a running task, interrupting the worker and disconnecting the open connection.
     */
    public void stopTask(){
        if(getStatus() == AsyncTask.Status.RUNNING){
            cancel(true);
            if(conn != null){
                conn.disconnect();
                conn = null;
            }
        }

    }

    /**
     * Builds and shows the progress dialog with its title hidden. Its left button cancels the task
     * while it runs.
     */
    protected void CreateProgressWindow() {
        pd = new MyProgressDialog(context);
        pd.getTitleLinearLayout().setVisibility(View.GONE);
        pd.setMessage(context.getString(R.string.DM_Setting_Upgrade_Downloading));
        pd.setClickButtonDismiss(true);
        pd.setCanceledOnTouchOutside(false);

        pd.setLeftBtn(context.getString(R.string.DM_Update_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(getStatus() == Status.RUNNING){
                    cancel(true);
                }
            }
        });
        pd.show();
    }
}
