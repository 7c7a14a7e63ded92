/*
 * Binds DiskInitProgressActivity's title text, progress bar and percentage text, and forwards
 * debounced taps on the help icon to its getHelp method. Every lookup is required, so a layout
 * missing any of these ids fails while the binding is built. unbind nulls the three fields,
 * detaches the help listener and clears target; calling it again throws IllegalStateException.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class DiskInitProgressActivity_ViewBinding<T extends DiskInitProgressActivity> implements Unbinder {
  protected T target;

  private View view2131296621;

  @UiThread
  public DiskInitProgressActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tx_title = Utils.findRequiredViewAsType(source, R.id.tx_title, "field 'tx_title'", TextView.class);
    target.format_progress = Utils.findRequiredViewAsType(source, R.id.format_progress, "field 'format_progress'", ProgressBar.class);
    target.tx_progress = Utils.findRequiredViewAsType(source, R.id.tx_progress, "field 'tx_progress'", TextView.class);
    // The help icon is kept in a field only so unbind can remove its listener.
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

    target.tx_title = null;
    target.format_progress = null;
    target.tx_progress = null;

    view2131296621.setOnClickListener(null);
    view2131296621 = null;

    this.target = null;
  }
}
