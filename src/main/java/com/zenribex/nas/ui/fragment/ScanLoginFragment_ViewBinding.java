/*
 * Connects a ScanLoginFragment to its layout: the toolbar, the layout_img and layout_loading
 * containers and the login button go into fields. Login clicks call onLoginClick and cancel clicks
 * call onCancelClick, both through debounced listeners. unbind nulls the four fields, detaches
 * both listeners using the views kept here and clears target; a second call throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class ScanLoginFragment_ViewBinding<T extends ScanLoginFragment> implements Unbinder {
  protected T target;

  /**
   * Same view as target.btn_login, so its listener can be removed after that field is nulled.
   */
  private View btnLoginView;

  /**
   * The cancel button has no fragment field, so this is the only reference unbind has to it.
   */
  private View btnCancelView;

  @UiThread
  public ScanLoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.layout_img = Utils.findRequiredViewAsType(source, R.id.layout_img, "field 'layout_img'", LinearLayout.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    // One lookup serves both the field and the click handler; castView then requires a Button.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'onLoginClick'");
    target.btn_login = Utils.castView(view, R.id.btn_login, "field 'btn_login'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.layout_img = null;
    target.layout_loading = null;
    target.btn_login = null;

    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;

    this.target = null;
  }
}
