/*
 * Connects ImageLocInfoAdapter.TitleHolder to its title row: the constructor takes tv_title from
 * the view with id tv_loc_title, and unbind() clears that field once, after which the binding
 * counts as cleared.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class ImageLocInfoAdapter$TitleHolder_ViewBinding<T extends ImageLocInfoAdapter.TitleHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ImageLocInfoAdapter$TitleHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The view id tv_loc_title differs from the field name tv_title; the quoted text names the
    // field in the missing-view error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_loc_title, "field 'tv_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached on a repeated unbind(), since target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;

    this.target = null;
  }
}
