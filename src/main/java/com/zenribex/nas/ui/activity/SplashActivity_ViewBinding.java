/*
 * Binds SplashActivity's progressbar and textView fields to the login progress views, and nulls
 * them in unbind.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SplashActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing or holds
    // another view type, so the activity needs both views in its layout.
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar_login_progress, "field 'progressbar'", ProgressBar.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.tx_login_progress, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressbar = null;
    target.textView = null;

    this.target = null;
  }
}
