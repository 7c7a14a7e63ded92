/*
 * Connects DevicePrepareFailActivity's four view fields to views in its inflated layout. It also
 * wires the help text to onPressHelp and the next button to onPressRelogin. The constructor looks
 * up each view by id and fails with a message naming the field when a view is missing or has the
 * wrong type. unbind undoes all of this and can run only once.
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

public class DevicePrepareFailActivity_ViewBinding<T extends DevicePrepareFailActivity> implements Unbinder {
  /**
   * Kept so that unbind can clear the activity's fields. It is null after unbind.
   */
  protected T target;

  /**
   * Held only so that unbind can detach this view's click listener.
   */
  private View txHelpView;

  private View btnNextView;

  @UiThread
  public DevicePrepareFailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.guide_title = Utils.findRequiredViewAsType(source, R.id.guide_title, "field 'guide_title'", TextView.class);
    // The view is fetched once and then used for both the field cast and the click listener.
    view = Utils.findRequiredView(source, R.id.tx_help, "field 'tx_help' and method 'onPressHelp'");
    target.tx_help = Utils.castView(view, R.id.tx_help, "field 'tx_help'", TextView.class);
    txHelpView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap opens the web screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressHelp();
      }
    });
    target.guide_message = Utils.findRequiredViewAsType(source, R.id.guide_message, "field 'guide_message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onPressRelogin'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressRelogin();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target at its end, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.guide_title = null;
    target.tx_help = null;
    target.guide_message = null;

    txHelpView.setOnClickListener(null);
    txHelpView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
