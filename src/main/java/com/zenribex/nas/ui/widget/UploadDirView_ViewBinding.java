/*
 * Butter Knife binding for UploadDirView. The constructor copies its list, refresh layout and
 * empty-state views from the source view into the target's fields, and unbind nulls them again. It
 * can be unbound only once.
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

public class UploadDirView_ViewBinding<T extends UploadDirView> implements Unbinder {
  protected T target;

  @UiThread
  public UploadDirView_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of another type makes this throw, with the quoted field name in the
    // message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", XRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'mEmptyLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEmptyLayout = null;

    this.target = null;
  }
}
