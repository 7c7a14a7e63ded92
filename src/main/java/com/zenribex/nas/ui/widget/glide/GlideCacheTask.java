package com.zenribex.nas.ui.widget.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.zenribex.nas.util.GlideUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a thumbnail of a local picture or video before it is uploaded, so that the uploaded file
 * can be shown from the phone without asking the NAS. Parameters: the file's URL ("file://...")
 * and its size. The thumbnail is stored as "name-size" in the thumbnail cache that
 * GlideUtil.haveCache and getCache look in.
 */
public class GlideCacheTask extends AsyncTask<String, Void, String> {

    private static final int THUMB_SIZE = 200;

    private final Context mContext;
    private final File mCacheDir;
    private final GlideCacheListener mListener;

    /**
     * @param cacheDir folder for the thumbnail; null means GlideUtil's thumbnail cache
     */
    public GlideCacheTask(Context context, File cacheDir, GlideCacheListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCacheDir = cacheDir;
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String fileUrl = params[0];
        String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1) + "-" + params[1];
        File target = mCacheDir != null
                ? new File(mCacheDir, fileName)
                : new File(GlideUtil.getCache(mContext, fileName, false));
        if (target.exists()) {
            return target.getPath();
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        FileOutputStream out = null;
        try {
            Bitmap bitmap = Glide.with(mContext).load(fileUrl).asBitmap().centerCrop()
                    .into(THUMB_SIZE, THUMB_SIZE).get();
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return target.getPath();
        } catch (Exception e) {
            // A file Glide cannot decode gets no thumbnail, and no partial file is left behind.
            target.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String cachePath) {
        if (mListener != null) {
            mListener.onCacheFinished(cachePath);
        }
    }
}
