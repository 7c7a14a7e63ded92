/*
 * Butter Knife view binding for CopyToMySpaceFragment: the constructor finds each required view in
 * the inflated layout by id, casts it and stores it in the fragment's field, then routes btn_ok
 * clicks to onCopyClick. unbind reverses all of this and may run only once.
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
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;

public class CopyToMySpaceFragment_ViewBinding<T extends CopyToMySpaceFragment> implements Unbinder {
  protected T target;

  private View btnOkClickView;

  @UiThread
  public CopyToMySpaceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLoadingView'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", FileExploreView.class);
    target.mPathView = Utils.findRequiredViewAsType(source, R.id.et_navigate, "field 'mPathView'", FolderSelector.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    // btn_ok is looked up once as a plain View so the same instance both fills the field and
    // carries the click listener.
    View view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'onCopyClick'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    btnOkClickView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap reaches onCopyClick once.
    btnOkClickView.setOnClickListener(new DebouncingOnClickListener() {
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
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoadingView = null;
    target.dirView = null;
    target.mPathView = null;
    target.titleBar = null;
    target.btn_ok = null;
    target.mRlSearch = null;

    // Detaching the listener means the button no longer refers back to the fragment through
    // target.
    btnOkClickView.setOnClickListener(null);
    btnOkClickView = null;


    this.target = null;
  }
}
