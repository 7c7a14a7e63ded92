/*
 * Binds the disk-extension info screen's views to its activity. The constructor looks up the
 * toolbar and title text in the source view and wires two buttons to the activity's onPressCopy
 * and onPressNothing handlers. unbind reverses all of it and can run only once per binding,
 * because it clears target and throws on a second call.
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

public class DiskExtendInfoActivity_ViewBinding<T extends DiskExtendInfoActivity> implements Unbinder {
  protected T target;

  private View view2131296355;

  private View view2131296374;

  @UiThread
  public DiskExtendInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.guide_title = Utils.findRequiredViewAsType(source, R.id.guide_title, "field 'guide_title'", TextView.class);
    // The button is kept in a field only so unbind can detach its listener later. The debounced
    // listener keeps a burst of taps from firing the handler repeatedly.
    view = Utils.findRequiredView(source, R.id.btn_expand, "method 'onPressCopy'");
    view2131296355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressCopy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no_action, "method 'onPressNothing'");
    view2131296374 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.guide_title = null;

    view2131296355.setOnClickListener(null);
    view2131296355 = null;
    view2131296374.setOnClickListener(null);
    view2131296374 = null;

    this.target = null;
  }
}
