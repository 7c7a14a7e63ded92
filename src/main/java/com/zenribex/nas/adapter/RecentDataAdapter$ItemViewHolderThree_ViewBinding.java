/*
 * Connects RecentDataAdapter.ItemViewHolderThree to its row by taking tvShowAll from the view with
 * id tv_show_all, and clears it on unbind(), which may run only once.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class RecentDataAdapter$ItemViewHolderThree_ViewBinding<T extends RecentDataAdapter.ItemViewHolderThree> implements Unbinder {
  protected T target;

  @UiThread
  public RecentDataAdapter$ItemViewHolderThree_ViewBinding(T target, View source) {
    this.target = target;

    // Raises an error naming tvShowAll if the layout has no view with id tv_show_all.
    target.tvShowAll = Utils.findRequiredViewAsType(source, R.id.tv_show_all, "field 'tvShowAll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached on a repeated unbind(), because target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvShowAll = null;

    this.target = null;
  }
}
