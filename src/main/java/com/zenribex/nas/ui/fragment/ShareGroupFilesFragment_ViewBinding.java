/*
 * Attaches views found in a source view tree to a ShareGroupFilesFragment's fields and hooks the
 * help text's click to the fragment, then clears them all on unbind. The constructor does each
 * required lookup by id and fails with an error naming the quoted field if a view is missing or
 * has the wrong type. The eleven task-bar entries are gathered into the single taskList field.
 * unbind works once per instance: it nulls target, so a second call throws IllegalStateException.
 */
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

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.ShareGroupFileExploreView;

public class ShareGroupFilesFragment_ViewBinding<T extends ShareGroupFilesFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  protected T target;

  /**
   * Keeps the tx_help view so unbind can still remove its click listener after the fragment's own
   * tx_help field has been nulled.
   */
  private View txHelpView;

  @UiThread
  public ShareGroupFilesFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.layout_file = Utils.findRequiredViewAsType(source, R.id.layout_file, "field 'layout_file'", RelativeLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLoadingView'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", ShareGroupFileExploreView.class);
    target.layout_private_empty = Utils.findRequiredViewAsType(source, R.id.layout_private_empty, "field 'layout_private_empty'", LinearLayout.class);
    target.layout_offline = Utils.findRequiredView(source, R.id.layout_offline, "field 'layout_offline'");
    View view;
    // One lookup serves both the tx_help field and the onPressHelp handler, which is why the
    // description names both.
    view = Utils.findRequiredView(source, R.id.tx_help, "field 'tx_help' and method 'onPressHelp'");
    target.tx_help = Utils.castView(view, R.id.tx_help, "field 'tx_help'", TextView.class);
    txHelpView = view;
    // The debouncing listener drops taps that arrive before the previous click has finished
    // posting, so a quick double tap calls onPressHelp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressHelp();
      }
    });
    target.taskBar = Utils.findRequiredView(source, R.id.taskBar, "field 'taskBar'");
    target.taskBar2 = Utils.findRequiredView(source, R.id.taskBar2, "field 'taskBar2'");
    target.rlMemCout = Utils.findRequiredView(source, R.id.rl_mem_count, "field 'rlMemCout'");
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tv_mem_count, "field 'tvMember'", TextView.class);
    // The list keeps the argument order, so position 0 is task_download and position 10 is
    // task_share2.
    target.taskList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.task_download, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_copy, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_move, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_delete, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_more, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_share, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_moveOut, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_download2, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_copy2, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rl_detail2, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_share2, "field 'taskList'", RelativeLayout.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind on the same binding, when there are no fields left to clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.layout_file = null;
    target.mLoadingView = null;
    target.dirView = null;
    target.layout_private_empty = null;
    target.layout_offline = null;
    target.tx_help = null;
    target.taskBar = null;
    target.taskBar2 = null;
    target.rlMemCout = null;
    target.tvMember = null;
    target.taskList = null;

    // Removing the listener lets go of the anonymous class, which still holds the fragment through
    // its captured target.
    txHelpView.setOnClickListener(null);
    txHelpView = null;

    this.target = null;
  }
}
