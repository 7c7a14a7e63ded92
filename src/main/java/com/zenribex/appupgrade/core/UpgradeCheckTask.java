/*
 * Runs one HttpUrlConnection.httpGet request on a background thread and passes the raw response
 * text, possibly null, to the listener on the main thread. stopTask cancels a running task
 * together with its HTTP call.
 */
package com.zenribex.appupgrade.core;

import android.content.Context;
import android.os.AsyncTask;

public class UpgradeCheckTask extends AsyncTask<String, Integer, String> {


    private HttpUrlConnection mHttpUrlConnection;
    private UpdateCheckListener listener;

    public interface UpdateCheckListener{
        void getUpdateInfo(String result);
    }
    public UpgradeCheckTask(Context mContext, String project, UpdateCheckListener listener){
        this.listener = listener;
        mHttpUrlConnection = new HttpUrlConnection(mContext, project);
    }

    @Override
    protected String doInBackground(String... params) {
        return mHttpUrlConnection.httpGet();
    }

    @Override
    protected void onPostExecute(String res) {
        // Null results are passed through unchanged, and the listener decides what they mean.
        if(listener != null){
            listener.getUpdateInfo(res);
        }
    }


    public void stopTask(){
        if(getStatus() == Status.RUNNING){
            cancel(true);
            if(mHttpUrlConnection != null){
                mHttpUrlConnection.stopHttpGet();
                // Once the connection is dropped, this task cannot issue another request.
                mHttpUrlConnection = null;
            }
        }
    }

}
