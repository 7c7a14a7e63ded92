/*
 * Connects a BindGuideOneFragment to its layout: five views are looked up in source and written to
 * the fragment's fields, and the next button gets a debounced listener that calls OnBtnClick.
 * unbind nulls those fields, detaches the listener and clears target, so any later call throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class BindGuideOneFragment_ViewBinding<T extends BindGuideOneFragment> implements Unbinder {
  protected T target;

  /**
   * The next button has no field on the fragment, so this is the only reference unbind can use to
   * detach its listener.
   */
  private View btnNextView;

  @UiThread
  public BindGuideOneFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.ll_point_group = Utils.findRequiredViewAsType(source, R.id.ll_point_group, "field 'll_point_group'", LinearLayout.class);
    // Bound as a plain View with no type check, unlike the other lookups.
    target.guide_point = Utils.findRequiredView(source, R.id.view_guide_point, "field 'guide_point'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tx_guide = Utils.findRequiredViewAsType(source, R.id.tx_guide, "field 'tx_guide'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'OnBtnClick'");
    btnNextView = view;
    // A second click arriving before the listener re-enables is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.ll_point_group = null;
    target.guide_point = null;
    target.toolbar = null;
    target.tx_guide = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
