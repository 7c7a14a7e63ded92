/*
 * Binds a RebootDeviceFragment's title bar and its restore button. It also sends debounced taps on
 * the button to the fragment's no-argument clickEvent. unbind nulls both fragment fields, detaches
 * the listener from the kept button view, and then forgets the fragment.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class RebootDeviceFragment_ViewBinding<T extends RebootDeviceFragment> implements Unbinder {
  protected T target;

  /**
   * Kept separately so the listener can still be removed after target.restoreBtn has been nulled.
   */
  private View btnRestoreView;

  @UiThread
  public RebootDeviceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
    view = Utils.findRequiredView(source, R.id.btn_restore, "field 'restoreBtn' and method 'clickEvent'");
    target.restoreBtn = Utils.castView(view, R.id.btn_restore, "field 'restoreBtn'", Button.class);
    btnRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike a handler that takes the view, this clickEvent receives nothing, because only one
        // view triggers it.
        target.clickEvent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.baseTitleBar = null;
    target.restoreBtn = null;

    // Detaching the listener frees the anonymous class holding the final target reference.
    btnRestoreView.setOnClickListener(null);
    btnRestoreView = null;

    this.target = null;
  }
}
