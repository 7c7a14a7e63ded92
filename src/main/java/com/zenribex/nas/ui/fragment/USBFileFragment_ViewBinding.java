/*
 * Looks up the fragment's views by id when constructed, assigns them to its fields, and wires the
 * OK button to onCopyClick through a debouncing listener. unbind reverses this by clearing the
 * fields and the button's listener.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.USBFileExploreView;

public class USBFileFragment_ViewBinding<T extends USBFileFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener after the target's field is cleared.
   */
  private View btnOkView;

  @UiThread
  public USBFileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLoadingView'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", USBFileExploreView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    View view;
    // findRequiredView throws when the id is absent; the description names the field and method
    // for that error.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'onCopyClick'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick();
      }
    });
    target.mRlSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mRlSearch'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the target reference is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoadingView = null;
    target.dirView = null;
    target.titleBar = null;
    target.btn_ok = null;
    target.mRlSearch = null;

    btnOkView.setOnClickListener(null);
    btnOkView = null;

    this.target = null;
  }
}
