/*
 * Connects the four view fields of FileAdapter.PublicHolder to views found by id in a row view,
 * and releases them in unbind. It follows the same find-then-null cycle as the FileHolder binding,
 * including the exception on a second unbind.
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

public class FileAdapter$PublicHolder_ViewBinding<T extends FileAdapter.PublicHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FileAdapter$PublicHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.tx_myspace = Utils.findRequiredViewAsType(source, R.id.tx_myspace, "field 'tx_myspace'", TextView.class);
    // layout_item is looked up as a RelativeLayout, so the row layout must declare that id with
    // that class or binding throws.
    target.layout_item = Utils.findRequiredViewAsType(source, R.id.layout_item, "field 'layout_item'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFileIcon = null;
    target.mFileName = null;
    target.tx_myspace = null;
    target.layout_item = null;

    this.target = null;
  }
}
