/*
 * Binds the views of AggregationPicFragment's layout, including a list of six task views, to that
 * fragment's fields, and clears them on unbind.
 */
package com.zenribex.nas.ui.fragment;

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
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class AggregationPicFragment_ViewBinding<T extends AggregationPicFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup fails, naming the field in its message, when the id is missing or the view has
   * another type.
   */
  @UiThread
  public AggregationPicFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.picture_recycleview, "field 'xRecyclerView'", XRecyclerView.class);
    target.llLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'llLoading'", LinearLayout.class);
    target.mLayoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty_container, "field 'mLayoutEmpty'", LinearLayout.class);
    target.mTabBar = Utils.findRequiredViewAsType(source, R.id.fw_tab_bar, "field 'mTabBar'", LinearLayout.class);
    target.mTaskBar = Utils.findRequiredViewAsType(source, R.id.fw_task_bar, "field 'mTaskBar'", LinearLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // taskList holds the six task views in this order: download, copy, move, delete, more, share.
    // A list index follows that order.
    target.taskList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.task_download, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_copy, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_move, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_delete, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_more, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_share, "field 'taskList'", RelativeLayout.class));
  }

  /**
   * Nulls every bound field, the task list included; a second call throws because target is
   * cleared at the end.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.xRecyclerView = null;
    target.llLoading = null;
    target.mLayoutEmpty = null;
    target.mTabBar = null;
    target.mTaskBar = null;
    target.titleBar = null;
    target.mRefreshLayout = null;
    target.taskList = null;

    this.target = null;
  }
}
