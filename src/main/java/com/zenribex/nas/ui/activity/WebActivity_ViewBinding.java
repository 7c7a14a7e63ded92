/*
 * Connects a WebActivity to its inflated layout: the constructor finds the web view, title bar and
 * know button in source, stores them in the target's non-private fields and makes a button click
 * call clickKnow. unbind undoes this, and a second call throws because target is already null.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class WebActivity_ViewBinding<T extends WebActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the same view as target.btn_know, so unbind can still detach its listener after clearing
   * that field.
   */
  private View btnKnowView;

  @UiThread
  public WebActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    // One lookup feeds both the field and the click handler; a missing id throws here at bind
    // time.
    view = Utils.findRequiredView(source, R.id.btn_know, "field 'btn_know' and method 'clickKnow'");
    target.btn_know = Utils.castView(view, R.id.btn_know, "field 'btn_know'", Button.class);
    btnKnowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickKnow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.titleBar = null;
    target.btn_know = null;

    btnKnowView.setOnClickListener(null);
    btnKnowView = null;

    this.target = null;
  }
}
