/*
 * Attaches RecentFragment's view fields to views in its layout by id and sends taps on the help
 * text to onPressHelp. The constructor fills every field and throws if a required view is missing
 * or has another type. layoutOffline is kept as a plain View, while the rest are cast to their
 * declared types. unbind clears each field and the help listener, and throws if the bindings are
 * already cleared.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;

public class RecentFragment_ViewBinding<T extends RecentFragment> implements Unbinder {
  protected T target;

  private View txHelpView;

  @UiThread
  public RecentFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Taken without a type check, because the field only needs View methods.
    target.layoutOffline = Utils.findRequiredView(source, R.id.layout_offline, "field 'layoutOffline'");
    target.llLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'llLoading'", LinearLayout.class);
    target.mLayoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty_container, "field 'mLayoutEmpty'", LinearLayout.class);
    target.txContent = Utils.findRequiredViewAsType(source, R.id.tx_content, "field 'txContent'", TextView.class);
    target.recentRecycleView = Utils.findRequiredViewAsType(source, R.id.recent_list, "field 'recentRecycleView'", XRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    View view;
    // The help text is both a field and a click target. The same view is cast into tx_help and
    // also kept in txHelpView so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.tx_help, "field 'tx_help' and method 'onPressHelp'");
    target.tx_help = Utils.castView(view, R.id.tx_help, "field 'tx_help'", TextView.class);
    txHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressHelp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutOffline = null;
    target.llLoading = null;
    target.mLayoutEmpty = null;
    target.txContent = null;
    target.recentRecycleView = null;
    target.mRefreshLayout = null;
    target.tx_help = null;

    // Removing the listener drops its reference to target, so the view no longer keeps the
    // fragment reachable after unbinding.
    txHelpView.setOnClickListener(null);
    txHelpView = null;

    this.target = null;
  }
}
