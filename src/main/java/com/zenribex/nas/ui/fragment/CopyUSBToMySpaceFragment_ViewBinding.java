/*
 * Connects CopyUSBToMySpaceFragment's annotated fields to views in the inflated layout and sends
 * OK button clicks to onCopyClick, which checks the target first. The constructor fills the fields
 * and installs the listener, and unbind reverses both. A second unbind finds target null and
 * throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.zenribex.nas.ui.widget.ShareGroupFileExploreView;

public class CopyUSBToMySpaceFragment_ViewBinding<T extends CopyUSBToMySpaceFragment> implements Unbinder {
  protected T target;

  /**
   * The OK button is kept so that unbind can remove its click listener.
   */
  private View view2131296375;

  @UiThread
  public CopyUSBToMySpaceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLoadingView'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", ShareGroupFileExploreView.class);
    target.mPathView = Utils.findRequiredViewAsType(source, R.id.et_navigate, "field 'mPathView'", FolderSelector.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    // This is a required lookup: a layout without this id fails here instead of leaving btn_ok
    // null.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'onCopyClick'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    view2131296375 = view;
    // The debouncing listener filters rapid repeated taps before they reach onCopyClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoadingView = null;
    target.dirView = null;
    target.mPathView = null;
    target.titleBar = null;
    target.btn_ok = null;

    // The listener is removed before the view reference is dropped.
    view2131296375.setOnClickListener(null);
    view2131296375 = null;

    this.target = null;
  }
}
