/*
 * Connects the views of one search-result file row to a SearchFileAdapter.FileHolder and later
 * releases them. The constructor looks up each id in the inflated row and assigns the view
 * straight into the holder's package-visible fields. unbind clears those same fields and then
 * drops the target, so each binding may be unbound only once.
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

public class SearchFileAdapter$FileHolder_ViewBinding<T extends SearchFileAdapter.FileHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SearchFileAdapter$FileHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is absent from the row or holds a view of another
    // type. The quoted field name goes into that failure message, so all nine ids must stay in the
    // layout with these view types.
    target.mPlaying = Utils.findRequiredViewAsType(source, R.id.iv_playing, "field 'mPlaying'", ImageView.class);
    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileTag = Utils.findRequiredViewAsType(source, R.id.tv_file_tag, "field 'mFileTag'", TextView.class);
    target.mFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'mFileSize'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'mFileDate'", TextView.class);
    target.mSelectedButton = Utils.findRequiredViewAsType(source, R.id.cb_file, "field 'mSelectedButton'", ImageView.class);
    target.mGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'mGoImage'", ImageView.class);
    target.mShowLocaton = Utils.findRequiredViewAsType(source, R.id.img_show_location, "field 'mShowLocaton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binding must be paired with
    // exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPlaying = null;
    target.mFileIcon = null;
    target.mFileName = null;
    target.mFileTag = null;
    target.mFileSize = null;
    target.mFileDate = null;
    target.mSelectedButton = null;
    target.mGoImage = null;
    target.mShowLocaton = null;

    this.target = null;
  }
}
