/*
 * Connects RecentDataAdapter.ItemViewHeader to its header row by taking its text field from the
 * view with id tv_header, and clears that field on unbind(), which can run only once.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class RecentDataAdapter$ItemViewHeader_ViewBinding<T extends RecentDataAdapter.ItemViewHeader> implements Unbinder {
  protected T target;

  @UiThread
  public RecentDataAdapter$ItemViewHeader_ViewBinding(T target, View source) {
    this.target = target;

    // The field name text differs from the view id tv_header; the quoted text names the field in
    // the missing-view error.
    target.text = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind() fails here, because target is set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;

    this.target = null;
  }
}
