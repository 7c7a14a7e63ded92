/*
 * Connects a DiskChangeSelectActivity layout: the toolbar field, btn_copy clicks to onPressCopy
 * and btn_replace_null clicks to onPressNothing; unbind clears all of it once.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class DiskChangeSelectActivity_ViewBinding<T extends DiskChangeSelectActivity> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept so unbind can take their listeners off, since each listener holds
   * the activity.
   */
  private View btnCopyView;

  private View btnReplaceNullView;

  @UiThread
  public DiskChangeSelectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onPressCopy'");
    btnCopyView = view;
    // DebouncingOnClickListener drops a click that comes before the previous one has been handled
    // on the main thread, so a double tap calls onPressCopy once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_replace_null, "method 'onPressNothing'");
    btnReplaceNullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressNothing();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    btnCopyView.setOnClickListener(null);
    btnCopyView = null;
    btnReplaceNullView.setOnClickListener(null);
    btnReplaceNullView = null;

    this.target = null;
  }
}
