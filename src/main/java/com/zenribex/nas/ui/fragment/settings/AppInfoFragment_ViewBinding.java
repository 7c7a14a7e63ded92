/*
 * Connects AppInfoFragment to its inflated layout by looking up each required view by id,
 * assigning it to the fragment's fields and attaching debounced click listeners that call the
 * fragment's handlers. The clicked views are kept in private fields so that unbind can detach
 * their listeners later. Unbinding nulls the fragment's view fields and drops the target, so it
 * can run only once.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class AppInfoFragment_ViewBinding<T extends AppInfoFragment> implements Unbinder {
  protected T target;

  private View viewPolicy;

  private View viewOta;

  private View viewSendError;

  @UiThread
  public AppInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.tx_app_version = Utils.findRequiredViewAsType(source, R.id.tx_app_version, "field 'tx_app_version'", TextView.class);
    // tx_policy is both a field and a click target, so it is looked up once, cast for the field
    // and kept for unbinding.
    View view = Utils.findRequiredView(source, R.id.tx_policy, "field 'tx_policy' and method 'clickPolicy'");
    target.tx_policy = Utils.castView(view, R.id.tx_policy, "field 'tx_policy'", TextView.class);
    viewPolicy = view;
    // The debouncing listener ignores a click that comes right after one it has just handled, so a
    // double tap does not start the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPolicy();
      }
    });
    target.more_red_dot = Utils.findRequiredViewAsType(source, R.id.more_red_dot, "field 'more_red_dot'", ImageView.class);
    // layout_ota and layout_sendError are click targets only and have no matching fragment field.
    view = Utils.findRequiredView(source, R.id.layout_ota, "method 'checkAppUpdate'");
    viewOta = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkAppUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sendError, "method 'sendError'");
    viewSendError = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendError();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The null target means unbind has already run, so a second call fails here instead of
    // dereferencing the cleared view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.tx_app_version = null;
    target.tx_policy = null;
    target.more_red_dot = null;

    // The listeners capture the fragment, so detaching them stops the views from keeping it alive.
    viewPolicy.setOnClickListener(null);
    viewPolicy = null;
    viewOta.setOnClickListener(null);
    viewOta = null;
    viewSendError.setOnClickListener(null);
    viewSendError = null;

    this.target = null;
  }
}
