/*
 * Binds InitProgressActivity's title, progress bar, percentage text and help icon from the layout,
 * and sends help-icon clicks to getHelp through a debouncing listener. unbind clears those fields
 * and the listener and can run only once.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class InitProgressActivity_ViewBinding<T extends InitProgressActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the help icon's click listener.
   */
  private View view2131296621;

  @UiThread
  public InitProgressActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tx_title = Utils.findRequiredViewAsType(source, R.id.tx_title, "field 'tx_title'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.tx_progress = Utils.findRequiredViewAsType(source, R.id.tx_progress, "field 'tx_progress'", TextView.class);
    // A single lookup gives both the img_nas_help field and the view whose click calls getHelp.
    view = Utils.findRequiredView(source, R.id.img_nas_help, "field 'img_nas_help' and method 'getHelp'");
    target.img_nas_help = Utils.castView(view, R.id.img_nas_help, "field 'img_nas_help'", ImageView.class);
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
    // Throws when bindings were already cleared, so a second unbind is reported rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tx_title = null;
    target.mProgressBar = null;
    target.tx_progress = null;
    target.img_nas_help = null;

    view2131296621.setOnClickListener(null);
    view2131296621 = null;

    this.target = null;
  }
}
