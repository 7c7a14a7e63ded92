/*
 * Binds DiskExtendProgressActivity's progress bar and routes taps on the help icon to its getHelp
 * method through a debounced click listener. unbind clears the bar field, the listener and then
 * the target, so a second call throws IllegalStateException.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class DiskExtendProgressActivity_ViewBinding<T extends DiskExtendProgressActivity> implements Unbinder {
  protected T target;

  private View view2131296621;

  @UiThread
  public DiskExtendProgressActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.format_progress = Utils.findRequiredViewAsType(source, R.id.format_progress, "field 'format_progress'", ProgressBar.class);
    // If the layout has no help icon, the lookup fails here, and the quoted method name appears in
    // the exception message.
    view = Utils.findRequiredView(source, R.id.img_nas_help, "method 'getHelp'");
    view2131296621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getHelp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.format_progress = null;

    view2131296621.setOnClickListener(null);
    view2131296621 = null;

    this.target = null;
  }
}
