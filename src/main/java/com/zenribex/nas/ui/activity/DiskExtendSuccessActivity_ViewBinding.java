/*
 * Connects a DiskExtendSuccessActivity layout: toolbar and guide_message fields and btn_next
 * clicks to onPressNext; unbind clears them and may run only once.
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

public class DiskExtendSuccessActivity_ViewBinding<T extends DiskExtendSuccessActivity> implements Unbinder {
  protected T target;

  private View btnNextView;

  @UiThread
  public DiskExtendSuccessActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // guide_message must be a TextView with that id; a missing or mistyped view throws
    // IllegalStateException naming the field.
    target.guide_message = Utils.findRequiredViewAsType(source, R.id.guide_message, "field 'guide_message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onPressNext'");
    btnNextView = view;
    // The debouncing listener ignores a click arriving before the last one was handled, so a
    // double tap does not run onPressNext twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.guide_message = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
