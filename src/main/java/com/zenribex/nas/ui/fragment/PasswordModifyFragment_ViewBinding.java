/*
 * Binds a PasswordModifyFragment's title bar and web view into its fields; unbind nulls both
 * before clearing target and throws if they were already cleared.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class PasswordModifyFragment_ViewBinding<T extends PasswordModifyFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PasswordModifyFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    // The view is checked against the platform android.webkit.WebView, so the fragment field must
    // have a compatible type, and the lookup throws otherwise.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.webView = null;

    this.target = null;
  }
}
