/*
 * Binds and clears the single text view of TimezoneAdapter.ViewHolder. The constructor finds the
 * view by id and stores it in the holder; unbind nulls it and drops the holder.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class TimezoneAdapter$ViewHolder_ViewBinding<T extends TimezoneAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TimezoneAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_timezone = Utils.findRequiredViewAsType(source, R.id.tv_timezone, "field 'tv_timezone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already cleared the holder reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_timezone = null;

    this.target = null;
  }
}
