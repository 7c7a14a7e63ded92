/*
 * Connects a DiskExtendWarnActivity layout: toolbar, cb_sure and btn_next fields, btn_next clicks
 * to onPressNext and rl_sure clicks to onPressSure; unbind releases them once.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class DiskExtendWarnActivity_ViewBinding<T extends DiskExtendWarnActivity> implements Unbinder {
  protected T target;

  private View btnNextView;

  /**
   * rl_sure is held only so unbind can take its listener off; the activity gets no field for it.
   */
  private View rlSureView;

  @UiThread
  public DiskExtendWarnActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cb_sure = Utils.findRequiredViewAsType(source, R.id.cb_sure, "field 'cb_sure'", ImageView.class);
    // btn_next is found once as a View and then cast to Button for the field; the same View
    // carries the click listener.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onPressNext'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sure, "method 'onPressSure'");
    rlSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressSure();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once target is null the bindings are gone, so a repeat unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.cb_sure = null;
    target.btn_next = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
    // Clearing the listeners breaks the link from the views back to the activity.
    rlSureView.setOnClickListener(null);
    rlSureView = null;

    this.target = null;
  }
}
