/*
 * Binds RecycleBinFragment's title bar, list, empty-state, navigation, loading and task-bar views
 * by id. It routes three buttons to the fragment's handlers: clear to onPressClear, delete to
 * onPressDelete and restore to onPressRestore. The constructor throws if any required view is
 * missing or has the wrong type. Each clickable view is kept in its own field so unbind can detach
 * its listener. unbind then sets all bound fields and the target to null, and a second call
 * throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class RecycleBinFragment_ViewBinding<T extends RecycleBinFragment> implements Unbinder {
  protected T target;

  /**
   * These three views are kept only so unbind can detach their click listeners.
   */
  private View btnClearView;

  private View taskDeleteView;

  private View taskRestoreView;

  @UiThread
  public RecycleBinFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // The list is looked up under the dirView id and bound to mList as an XRecyclerView.
    target.mList = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'mList'", XRecyclerView.class);
    target.emptyRl = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyRl'", LinearLayout.class);
    target.rl_navigate = Utils.findRequiredViewAsType(source, R.id.rl_navigate, "field 'rl_navigate'", RelativeLayout.class);
    target.tx_navigate = Utils.findRequiredViewAsType(source, R.id.tx_navigate, "field 'tx_navigate'", TextView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.layout_task = Utils.findRequiredViewAsType(source, R.id.layout_task, "field 'layout_task'", LinearLayout.class);
    View view;
    // The clear button is both a field and a click target, so one lookup serves both the cast and
    // the listener.
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btn_clear' and method 'onPressClear'");
    target.btn_clear = Utils.castView(view, R.id.btn_clear, "field 'btn_clear'", Button.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressClear();
      }
    });
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
    // Delete and restore have no field in the fragment; they are looked up only to attach click
    // listeners.
    view = Utils.findRequiredView(source, R.id.task_delete, "method 'onPressDelete'");
    taskDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_restore, "method 'onPressRestore'");
    taskRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressRestore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.mRefreshLayout = null;
    target.mList = null;
    target.emptyRl = null;
    target.rl_navigate = null;
    target.tx_navigate = null;
    target.emptyTextView = null;
    target.layout_loading = null;
    target.layout_task = null;
    target.btn_clear = null;
    target.titleBottom = null;

    // Each of the three listeners is cleared so that none of them keeps the fragment reachable.
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    taskDeleteView.setOnClickListener(null);
    taskDeleteView = null;
    taskRestoreView.setOnClickListener(null);
    taskRestoreView = null;

    this.target = null;
  }
}
