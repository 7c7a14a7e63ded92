/*
 * Connects the views of a search screen layout to SearchFragment's fields and routes clicks on six
 * of them to its handler methods. The constructor looks up each view by id and fails at once if
 * one is missing or has the wrong type. It assigns the view to the target's field and, for each
 * clickable view, keeps it in a private field so unbind can later remove its listener. unbind
 * clears all target fields and listeners and then drops the target, so it can run only once per
 * binding.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.EditTextButtonView;
import com.zenribex.nas.ui.widget.FlowViewGroup;

public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {
  protected T target;

  /**
   * These six fields hold the views that received click listeners; they exist so unbind can detach
   * those listeners.
   */
  private View view2131296746;

  private View view2131296822;

  private View view2131297180;

  private View view2131296551;

  private View view2131296666;

  private View view2131296550;

  @UiThread
  public SearchFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // view is reused for each clickable lookup: the view is found, cast into a field where there
    // is one, stored, and then given a listener.
    View view;
    target.mList = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'mList'", XRecyclerView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", EditTextButtonView.class);
    target.emptyRl = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyRl'", LinearLayout.class);
    target.layout_normal = Utils.findRequiredViewAsType(source, R.id.layout_normal, "field 'layout_normal'", RelativeLayout.class);
    target.layout_edit = Utils.findRequiredViewAsType(source, R.id.layout_edit, "field 'layout_edit'", RelativeLayout.class);
    target.layout_navigate = Utils.findRequiredViewAsType(source, R.id.rl_navigate, "field 'layout_navigate'", RelativeLayout.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    // The back layout is both a field and a click target; the description string names both, so a
    // missing view reports which binding needed it.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClickBack'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", LinearLayout.class);
    view2131296746 = view;
    // A DebouncingOnClickListener drops clicks that arrive before the current click's reset has
    // run on the main thread, so a fast double tap calls onClickBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearch'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    view2131296822 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.titlebar_voice, "field 'titlebar_voice' and method 'onClickVoice'");
    target.titlebar_voice = Utils.castView(view, R.id.titlebar_voice, "field 'titlebar_voice'", ImageView.class);
    view2131297180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVoice();
      }
    });
    target.tx_selected = Utils.findRequiredViewAsType(source, R.id.fw_title_text, "field 'tx_selected'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fw_edit_btn_select_all, "field 'tx_select_all' and method 'onClickSelectAll'");
    target.tx_select_all = Utils.castView(view, R.id.fw_edit_btn_select_all, "field 'tx_select_all'", TextView.class);
    view2131296551 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectAll();
      }
    });
    target.layout_bottom = Utils.findRequiredViewAsType(source, R.id.fw_task_bar, "field 'layout_bottom'", LinearLayout.class);
    target.flowViewGroup = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'flowViewGroup'", FlowViewGroup.class);
    target.tvClearHistory = Utils.findRequiredViewAsType(source, R.id.tv_clear_history, "field 'tvClearHistory'", TextView.class);
    target.historyContainer = Utils.findRequiredViewAsType(source, R.id.ll_search_history_container, "field 'historyContainer'", LinearLayout.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    // iv_edit and the cancel button get only a listener and no field, so unbind only has to detach
    // them.
    view = Utils.findRequiredView(source, R.id.iv_edit, "method 'onEdit'");
    view2131296666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.fw_edit_btn_cancel, "method 'onClickCancelEdit'");
    view2131296550 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelEdit();
      }
    });
    // The six task buttons are collected into one list in a fixed order, so taskList index 0 is
    // download and index 5 is share.
    target.taskList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.task_download, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_copy, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_move, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_delete, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_more, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_share, "field 'taskList'", RelativeLayout.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This null check makes a second unbind throw instead of working on a target that was already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mList = null;
    target.tv_search = null;
    target.emptyRl = null;
    target.layout_normal = null;
    target.layout_edit = null;
    target.layout_navigate = null;
    target.layout_loading = null;
    target.layout_back = null;
    target.layout_search = null;
    target.titlebar_voice = null;
    target.tx_selected = null;
    target.tx_select_all = null;
    target.layout_bottom = null;
    target.flowViewGroup = null;
    target.tvClearHistory = null;
    target.historyContainer = null;
    target.emptyTextView = null;
    target.taskList = null;

    // Listeners are removed from the stored views because each anonymous listener holds the
    // target, and the views would otherwise keep the fragment reachable.
    view2131296746.setOnClickListener(null);
    view2131296746 = null;
    view2131296822.setOnClickListener(null);
    view2131296822 = null;
    view2131297180.setOnClickListener(null);
    view2131297180 = null;
    view2131296551.setOnClickListener(null);
    view2131296551 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
    view2131296550.setOnClickListener(null);
    view2131296550 = null;

    // target is cleared last, which is what makes a repeated call hit the check above.
    this.target = null;
  }
}
