/*
 * Connects SubTaskAdapter.ItemHeaderViewHolder to a header row by filling tvHeader, tvClear and
 * tvState from their views. unbind() nulls the three fields and then the holder reference, after
 * which a further unbind() fails.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class SubTaskAdapter$ItemHeaderViewHolder_ViewBinding<T extends SubTaskAdapter.ItemHeaderViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SubTaskAdapter$ItemHeaderViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The view ids tv_sticky_header, tv_header_clear and tv_sticky_state map to the fields
    // tvHeader, tvClear and tvState; a missing view fails with the quoted field name.
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tv_sticky_header, "field 'tvHeader'", TextView.class);
    target.tvClear = Utils.findRequiredViewAsType(source, R.id.tv_header_clear, "field 'tvClear'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_sticky_state, "field 'tvState'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against clearing twice, because target is set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHeader = null;
    target.tvClear = null;
    target.tvState = null;

    // Releases the holder and marks the binding as cleared.
    this.target = null;
  }
}
