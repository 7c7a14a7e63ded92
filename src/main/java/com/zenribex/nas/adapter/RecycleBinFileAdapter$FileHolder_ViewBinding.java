/*
 * Looks up the seven views a RecycleBinFileAdapter.FileHolder needs in a row layout and assigns
 * them to its fields, then clears them again on unbind. The constructor fills every field at once
 * from the given source view. unbind nulls each field and the stored target, so each binding can
 * be released only once.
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

public class RecycleBinFileAdapter$FileHolder_ViewBinding<T extends RecycleBinFileAdapter.FileHolder> implements Unbinder {
  protected T target;

  @UiThread
  public RecycleBinFileAdapter$FileHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once with an error naming the field if the id is missing from the
    // layout or the view has another type, so a broken row layout shows up when the holder is
    // built rather than later.
    target.mFileicon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileicon'", ImageView.class);
    target.mVideoIcon = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'mVideoIcon'", ImageView.class);
    target.mFileSpace = Utils.findRequiredViewAsType(source, R.id.iv_space, "field 'mFileSpace'", ImageView.class);
    target.mFileRemain = Utils.findRequiredViewAsType(source, R.id.tv_file_remain, "field 'mFileRemain'", TextView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'mFileDate'", TextView.class);
    target.mSelectedButton = Utils.findRequiredViewAsType(source, R.id.cb_file, "field 'mSelectedButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of this method, so a second unbind on the same binding stops
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFileicon = null;
    target.mVideoIcon = null;
    target.mFileSpace = null;
    target.mFileRemain = null;
    target.mFileName = null;
    target.mFileDate = null;
    target.mSelectedButton = null;

    this.target = null;
  }
}
