/*
 * Binds the three text views of a task section header to a TaskAdapter header holder and routes
 * taps on the clear and state labels to its onPressClear and onPressState. The two clickable views
 * are kept in their own fields so that unbind can detach the listeners installed here. Unbind may
 * run only once, because it nulls the target it checks first.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class TaskAdapter$ItemHeaderViewHolder_ViewBinding<T extends TaskAdapter.ItemHeaderViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener set on the clear label.
   */
  private View view2131297285;

  private View view2131297343;

  @UiThread
  public TaskAdapter$ItemHeaderViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tv_sticky_header, "field 'tvHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_header_clear, "field 'tvClear' and method 'onPressClear'");
    target.tvClear = Utils.castView(view, R.id.tv_header_clear, "field 'tvClear'", TextView.class);
    view2131297285 = view;
    // Taps that arrive before the previous one has been released on the main thread are dropped,
    // so one press sends one clear request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sticky_state, "field 'tvState' and method 'onPressState'");
    target.tvState = Utils.castView(view, R.id.tv_sticky_state, "field 'tvState'", TextView.class);
    view2131297343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressState();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHeader = null;
    target.tvClear = null;
    target.tvState = null;

    // The listeners are removed before the view references are dropped, so the views stop calling
    // into the released holder.
    view2131297285.setOnClickListener(null);
    view2131297285 = null;
    view2131297343.setOnClickListener(null);
    view2131297343 = null;

    this.target = null;
  }
}
