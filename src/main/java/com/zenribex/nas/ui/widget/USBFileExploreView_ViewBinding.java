/*
 * Butter Knife binding for USBFileExploreView. The constructor fills four of its view fields,
 * including the search bar, from the inflated source view, and unbind sets them back to null. It
 * is created once per inflated layout and unbound once.
 */
package com.zenribex.nas.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;

public class USBFileExploreView_ViewBinding<T extends USBFileExploreView> implements Unbinder {
  protected T target;

  @UiThread
  public USBFileExploreView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the layout lacks the id or holds another
    // view type. A layout change must therefore keep all four ids and their types.
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'mEmptyLayout'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", XRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRlSearchBar = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mRlSearchBar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEmptyLayout = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mRlSearchBar = null;

    // Clearing target also drops this binding's own reference to the view.
    this.target = null;
  }
}
