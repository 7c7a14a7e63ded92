/*
 * Connects BindQRCodeOneFragment's annotated fields to views found under the given root. It also
 * wires the click handlers for the code_by_input text and the next button. Clicks go through
 * DebouncingOnClickListener, which ignores clicks that arrive too soon after the previous one.
 * unbind clears the fields and listeners; calling it a second time throws.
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

/**
 * Binds the views and click handlers of BindQRCodeOneFragment. The target fields and methods must
 * stay non-private for these assignments and calls.
 */
public class BindQRCodeOneFragment_ViewBinding<T extends BindQRCodeOneFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from the code_by_input view.
   */
  private View view2131296432;

  /**
   * Kept only so unbind can remove the click listener from the next button.
   */
  private View view2131296373;

  @UiThread
  public BindQRCodeOneFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing from the layout, naming the field in its
    // message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.img_guide = Utils.findRequiredViewAsType(source, R.id.img_guide, "field 'img_guide'", ImageView.class);
    // One lookup serves both the field assignment and the click listener.
    view = Utils.findRequiredView(source, R.id.code_by_input, "field 'code_by_input' and method 'onClickInputCode'");
    target.code_by_input = Utils.castView(view, R.id.code_by_input, "field 'code_by_input'", TextView.class);
    view2131296432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInputCode();
      }
    });
    target.tx_guide = Utils.findRequiredViewAsType(source, R.id.tx_guide, "field 'tx_guide'", TextView.class);
    // The button is not stored in any fragment field; only the click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'OnBtnClick'");
    view2131296373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.img_guide = null;
    target.code_by_input = null;
    target.tx_guide = null;

    // Removing the listeners drops the references the anonymous listeners hold to the fragment.
    view2131296432.setOnClickListener(null);
    view2131296432 = null;
    view2131296373.setOnClickListener(null);
    view2131296373 = null;

    this.target = null;
  }
}
