/*
 * Binds the four view fields of a FilePictureRecycleView to views found under a source view, and
 * clears them again on unbind. The constructor looks up each view by resource id and checks its
 * type, so construction fails if any view is absent or of another class. Unbind may be called only
 * once after construction.
 */
package com.zenribex.nas.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.quickscroll.QuickScroll;

public class FilePictureRecycleView_ViewBinding<T extends FilePictureRecycleView> implements Unbinder {
  protected T target;

  @UiThread
  public FilePictureRecycleView_ViewBinding(T target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.picView = Utils.findRequiredViewAsType(source, R.id.picView, "field 'picView'", XRecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'mEmptyLayout'", LinearLayout.class);
    target.quickScroll = Utils.findRequiredViewAsType(source, R.id.quickscroll, "field 'quickScroll'", QuickScroll.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the target's references to the views.
    target.mRefreshLayout = null;
    target.picView = null;
    target.mEmptyLayout = null;
    target.quickScroll = null;

    this.target = null;
  }
}
