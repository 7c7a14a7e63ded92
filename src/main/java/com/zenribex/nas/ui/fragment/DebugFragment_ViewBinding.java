/*
 * Binds a DebugFragment's title bar and layout_tutk container into its fields, and makes
 * tv_tutk_info call gotoTutkInfo through a debounced listener. unbind clears the fields, that
 * listener and then target, and throws if run again.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class DebugFragment_ViewBinding<T extends DebugFragment> implements Unbinder {
  protected T target;

  /**
   * tv_tutk_info is click-only with no fragment field, so this is the reference unbind uses to
   * detach it.
   */
  private View tvTutkInfoView;

  @UiThread
  public DebugFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.layout_tutk = Utils.findRequiredViewAsType(source, R.id.layout_tutk, "field 'layout_tutk'", RelativeLayout.class);
    // Throws at bind time if tv_tutk_info is missing, leaving the two earlier fields already
    // assigned.
    view = Utils.findRequiredView(source, R.id.tv_tutk_info, "method 'gotoTutkInfo'");
    tvTutkInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoTutkInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.layout_tutk = null;

    tvTutkInfoView.setOnClickListener(null);
    tvTutkInfoView = null;

    this.target = null;
  }
}
