/*
 * Connects the fragment's view fields to the views of its layout and releases them again. The
 * constructor looks up each field by id in the source view and casts it to the field's type,
 * failing if a required view is missing. unbind sets the same fields to null and drops the target.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class BrowseShareGoupFragment_ViewBinding<T extends BrowseShareGoupFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BrowseShareGoupFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is absent or the view
    // has a different type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'mList'", XRecyclerView.class);
    target.emptyRl = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyRl'", LinearLayout.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.mRefreshLayout = null;
    target.mList = null;
    target.emptyRl = null;
    target.emptyTextView = null;
    target.layout_loading = null;

    this.target = null;
  }
}
