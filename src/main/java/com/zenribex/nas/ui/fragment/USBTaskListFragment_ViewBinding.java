/*
 * Binds the six views of USBTaskListFragment by id into its fields when constructed with the root
 * view, and clears them on unbind. Each lookup fails with an error naming the field if the view is
 * missing or of the wrong type.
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

public class USBTaskListFragment_ViewBinding<T extends USBTaskListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public USBTaskListFragment_ViewBinding(T target, View source) {
    this.target = target;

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
    // A second unbind is rejected because target is already null at this point.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.mRefreshLayout = null;
    target.mList = null;
    target.emptyRl = null;
    target.emptyTextView = null;
    target.layout_loading = null;

    // Dropping the reference marks these bindings as cleared and lets the fragment be released.
    this.target = null;
  }
}
