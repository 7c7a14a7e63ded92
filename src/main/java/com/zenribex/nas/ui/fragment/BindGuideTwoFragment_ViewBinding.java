/*
 * Binds a BindGuideTwoFragment's toolbar, guide text and guide image into its fields, and makes
 * the next button call OnBtnClick through a debounced listener. unbind nulls the three fields,
 * detaches that listener and clears target; it throws if called again.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class BindGuideTwoFragment_ViewBinding<T extends BindGuideTwoFragment> implements Unbinder {
  protected T target;

  /**
   * Held because the next button has no field on the fragment, yet unbind must still detach its
   * listener.
   */
  private View btnNextView;

  @UiThread
  public BindGuideTwoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tx_guide = Utils.findRequiredViewAsType(source, R.id.tx_guide, "field 'tx_guide'", TextView.class);
    target.img_guide = Utils.findRequiredViewAsType(source, R.id.img_guide, "field 'img_guide'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'OnBtnClick'");
    btnNextView = view;
    // The anonymous listener holds the final target, so it keeps the fragment reachable until
    // unbind removes it.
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

    target.toolbar = null;
    target.tx_guide = null;
    target.img_guide = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
