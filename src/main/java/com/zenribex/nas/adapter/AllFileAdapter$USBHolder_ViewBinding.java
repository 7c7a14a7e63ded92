/*
 * Fills a USBHolder's six view fields from the row view by id when it is constructed, including a
 * ProgressBar used as a busy indicator. unbind() sets each field back to null before releasing the
 * holder, and it is valid only once.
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

public class AllFileAdapter$USBHolder_ViewBinding<T extends AllFileAdapter.USBHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AllFileAdapter$USBHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    // isUSBing must be a ProgressBar in the layout; any other widget type with this id makes
    // construction throw.
    target.isUSBing = Utils.findRequiredViewAsType(source, R.id.img_usbing, "field 'isUSBing'", ProgressBar.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'mFileSize'", TextView.class);
    target.tx_space = Utils.findRequiredViewAsType(source, R.id.tx_space, "field 'tx_space'", TextView.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first unbind target is null, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFileIcon = null;
    target.isUSBing = null;
    target.mFileName = null;
    target.mFileSize = null;
    target.tx_space = null;
    target.divider = null;

    // Cleared last, after every field, so the guard above trips on any later call.
    this.target = null;
  }
}
