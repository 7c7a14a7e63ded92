/*
 * Butter Knife binding for ForceUpgradeActivity. The constructor assigns the four text views and
 * the button from source and routes the button's debounced clicks to onClickUpgrade; unbind nulls
 * those fields and detaches the click listener. Only the button is kept here, since it is the one
 * view with a listener to remove.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class ForceUpgradeActivity_ViewBinding<T extends ForceUpgradeActivity> implements Unbinder {
  protected T target;

  private View btnNextView;

  @UiThread
  public ForceUpgradeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tx_version = Utils.findRequiredViewAsType(source, R.id.tx_version, "field 'tx_version'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tx_title, "field 'tvTitle'", TextView.class);
    target.tx_size = Utils.findRequiredViewAsType(source, R.id.tx_size, "field 'tx_size'", TextView.class);
    target.tx_description = Utils.findRequiredViewAsType(source, R.id.tx_description, "field 'tx_description'", TextView.class);
    // The view is found and cast in two steps so the untyped reference can be kept in btnNextView
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClickUpgrade'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpgrade();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tx_version = null;
    target.tvTitle = null;
    target.tx_size = null;
    target.tx_description = null;
    target.btn_next = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
