/*
 * Binds the five views of a USBHolder row, including the ProgressBar stored in isUSBing, from the
 * row's root view into the holder fields, and nulls them again in unbind, which may run only once
 * per binding.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class USBFileAdapter$USBHolder_ViewBinding<T extends USBFileAdapter.USBHolder> implements Unbinder {
    protected T target;

    @UiThread
    public USBFileAdapter$USBHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field \'mFileIcon\'", ImageView.class);
        // The view at img_usbing must be a ProgressBar; findRequiredViewAsType checks the class
        // and throws with the quoted field name if it is not, or if the id is missing.
        target.isUSBing = Utils.findRequiredViewAsType(source, R.id.img_usbing, "field \'isUSBing\'", ProgressBar.class);
        target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field \'mFileName\'", TextView.class);
        target.mFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field \'mFileSize\'", TextView.class);
        target.mFileSizeAvailable = Utils.findRequiredViewAsType(source, R.id.tv_file_available, "field \'mFileSizeAvailable\'", TextView.class);

    }

    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mFileIcon = null;
        target.isUSBing = null;
        target.mFileName = null;
        target.mFileSize = null;
        target.mFileSizeAvailable = null;

        // Clearing target last is what makes the null check above reject a repeated unbind.
        this.target = null;
    }
}
