/*
 * Connects a FileHolder row to its views. The constructor looks up nine views by id inside the
 * row's root view and stores each one, cast to its widget type, in the holder's fields; unbind
 * later clears them. The two calls pair up, once each, in that order for a holder.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class USBFileAdapter$FileHolder_ViewBinding<T extends USBFileAdapter.FileHolder> implements Unbinder {
    protected T target;

    @UiThread
    public USBFileAdapter$FileHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the
        // view is of another type, so the row layout must contain all nine ids with matching
        // widgets.
        target.mPlaying = Utils.findRequiredViewAsType(source, R.id.iv_playing, "field \'mPlaying\'", ImageView.class);
        target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field \'mFileIcon\'", ImageView.class);
        target.mVideoIcon = Utils.findRequiredViewAsType(source, R.id.iv_video, "field \'mVideoIcon\'", ImageView.class);
        target.mPublicIcon = Utils.findRequiredViewAsType(source, R.id.iv_public, "field \'mPublicIcon\'", ImageView.class);
        target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field \'mFileName\'", TextView.class);
        target.mFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field \'mFileSize\'", TextView.class);
        target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field \'mFileDate\'", TextView.class);
        target.mSelectedButton = Utils.findRequiredViewAsType(source, R.id.cb_file, "field \'mSelectedButton\'", ImageView.class);
        target.mGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field \'mGoImage\'", ImageView.class);

    }

    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mPlaying = null;
        target.mFileIcon = null;
        target.mVideoIcon = null;
        target.mPublicIcon = null;
        target.mFileName = null;
        target.mFileSize = null;
        target.mFileDate = null;
        target.mSelectedButton = null;
        target.mGoImage = null;

        this.target = null;
    }
}
