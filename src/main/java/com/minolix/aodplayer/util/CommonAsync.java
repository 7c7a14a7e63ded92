/*
 * Runs a caller-supplied Runnable off the main thread as an AsyncTask and reports on the main
 * thread. A non-null result from run() goes to onResult, and a null one goes to onError. After
 * run() returns, the same worker thread passes the Runnable's reserve field to handleReserve.
 * destory() stops the runnable and cancels the task only while the task is running.
 */
package com.minolix.aodplayer.util;

import android.os.AsyncTask;

public class CommonAsync extends AsyncTask<String, Integer, Object> {

    public interface CommonAsyncListener {
        void onResult(Object obj);

        void onError();

        void onDestory();
    }

    public static abstract class Runnable {
        protected Object reserve;

        public abstract Object run();

        public abstract void stop();

        protected void handleReserve(Object reserve) {
        }
    }

    private Runnable mRunnable;
    private CommonAsyncListener mCommonAsyncListener;

    public CommonAsync(Runnable runnable, CommonAsyncListener commonAsyncListener) {
        mRunnable = runnable;
        this.mCommonAsyncListener = commonAsyncListener;
    }

    @Override
    protected Object doInBackground(String... params) {

        Object obj = null;

        if (mRunnable != null) {
            obj =  mRunnable.run();
            // handleReserve runs only after run() has returned and still on the worker thread, so
            // a reserve value set inside run() is visible here.
            mRunnable.handleReserve(mRunnable.reserve);
        }

        return obj;

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (mCommonAsyncListener != null) {
            // A null result, including the one produced when no runnable was given, is reported as
            // onError rather than onResult.
            if (result != null) {
                mCommonAsyncListener.onResult(result);
            } else {
                mCommonAsyncListener.onError();
            }
        }
    }

    public void destory() {
        if (getStatus().equals(Status.RUNNING)) {

            if (mRunnable != null) {
                mRunnable.stop();
                mRunnable = null;
            }

            cancel(true);
        }

    }
}
