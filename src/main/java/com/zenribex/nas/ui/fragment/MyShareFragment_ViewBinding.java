package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class MyShareFragment_ViewBinding<T extends MyShareFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  private View layoutInfoView;

  private View taskDeleteView;

  @UiThread
  public MyShareFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field for that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'mList'", XRecyclerView.class);
    target.emptyRl = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyRl'", LinearLayout.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.layout_task = Utils.findRequiredViewAsType(source, R.id.layout_task, "field 'layout_task'", LinearLayout.class);
    // layout_info is looked up once and serves both as the field, cast to RelativeLayout, and as
    // the click source.
    view = Utils.findRequiredView(source, R.id.layout_info, "field 'layout_info' and method 'onClickPolicy'");
    target.layout_info = Utils.castView(view, R.id.layout_info, "field 'layout_info'", RelativeLayout.class);
    layoutInfoView = view;
    // ButterKnife's debouncing listener drops a repeated click that comes in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPolicy();
      }
    });
    target.tx_policy = Utils.findRequiredViewAsType(source, R.id.tx_policy, "field 'tx_policy'", TextView.class);
    target.tx_share_info = Utils.findRequiredViewAsType(source, R.id.tx_share_info, "field 'tx_share_info'", TextView.class);
    // task_delete has no field; it is bound only to route its click to onPressDelete.
    view = Utils.findRequiredView(source, R.id.task_delete, "method 'onPressDelete'");
    taskDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressDelete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.mList = null;
    target.emptyRl = null;
    target.emptyTextView = null;
    target.layout_loading = null;
    target.layout_task = null;
    target.layout_info = null;
    target.tx_policy = null;
    target.tx_share_info = null;

    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;

    taskDeleteView.setOnClickListener(null);
    taskDeleteView = null;

    this.target = null;
  }
}
