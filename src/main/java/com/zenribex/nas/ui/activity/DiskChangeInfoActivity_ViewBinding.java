/*
 * Connects the views of a DiskChangeInfoActivity layout to its fields and the btn_next click to
 * its onPressCopy method, and undoes that in unbind. Every lookup is required, so the constructor
 * must run after the layout is set, and unbind may run only once.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class DiskChangeInfoActivity_ViewBinding<T extends DiskChangeInfoActivity> implements Unbinder {
  protected T target;

  private View btnNextView;

  @UiThread
  public DiskChangeInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // or the view has another type, so a layout change fails here rather than later.
    target.tx_time = Utils.findRequiredViewAsType(source, R.id.tx_time, "field 'tx_time'", TextView.class);
    target.tx_title = Utils.findRequiredViewAsType(source, R.id.guide_title, "field 'tx_title'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onPressCopy'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressCopy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tx_time = null;
    target.tx_title = null;
    target.toolbar = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
