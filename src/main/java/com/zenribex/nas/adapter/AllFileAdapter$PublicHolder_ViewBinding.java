/*
 * Binds a PublicHolder's four view fields (icon, name, a label and the row container) from the row
 * view by id, and clears them again in unbind().
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class AllFileAdapter$PublicHolder_ViewBinding<T extends AllFileAdapter.PublicHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AllFileAdapter$PublicHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.tx_myspace = Utils.findRequiredViewAsType(source, R.id.tx_myspace, "field 'tx_myspace'", TextView.class);
    // The row container is looked up as a RelativeLayout, so the view with this id in the layout
    // must be of that class.
    target.layout_item = Utils.findRequiredViewAsType(source, R.id.layout_item, "field 'layout_item'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first call already set target to null, so any repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFileIcon = null;
    target.mFileName = null;
    target.tx_myspace = null;
    target.layout_item = null;

    this.target = null;
  }
}
