/*
 * Connects PathSelectFragment's view fields to the views in its layout and sends OK button clicks
 * to onPathSelect. The constructor looks up each required view by id and throws if one is missing
 * or has the wrong type. unbind undoes this by clearing every field and the button listener, and
 * it works only once.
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
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;

public class PathSelectFragment_ViewBinding<T extends PathSelectFragment> implements Unbinder {
  protected T target;

  private View btnOkView;

  @UiThread
  public PathSelectFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLoadingView'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", FileExploreView.class);
    target.mPathView = Utils.findRequiredViewAsType(source, R.id.et_navigate, "field 'mPathView'", FolderSelector.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'onPathSelect'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    btnOkView = view;
    // The debouncing listener drops a rapid repeat click, so a double tap does not return the
    // result twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPathSelect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoadingView = null;
    target.dirView = null;
    target.mPathView = null;
    target.titleBar = null;
    target.btn_ok = null;

    btnOkView.setOnClickListener(null);
    // Dropping the view and its listener leaves the binding holding no reference to the fragment's
    // views.
    btnOkView = null;

    this.target = null;
  }
}
