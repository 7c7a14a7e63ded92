/*
 * Looks up the views of a MainFragment layout by id, stores them in the fragment's fields, and
 * wires the music button's click to the fragment; unbind undoes all of it. The constructor runs on
 * the UI thread once the layout is inflated. unbind may run only once, and after it this object
 * holds nothing. The list fields group tab and task views in a fixed order that callers index
 * into.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind, which uses null here to detect a second call.
   */
  protected T target;

  /**
   * Kept separately because unbind nulls target.btn_music before it clears the listener, and it
   * still needs the view to do that.
   */
  private View btnMusicView;

  @UiThread
  public MainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type, naming the
    // field in the message, so a layout change fails here rather than later.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.more_red_dot = Utils.findRequiredViewAsType(source, R.id.more_red_dot, "field 'more_red_dot'", ImageView.class);
    target.yellow_bar_container = Utils.findRequiredViewAsType(source, R.id.yellow_bar_container, "field 'yellow_bar_container'", RelativeLayout.class);
    target.img_bar_warn = Utils.findRequiredViewAsType(source, R.id.img_bar_warn, "field 'img_bar_warn'", ImageView.class);
    target.tx_yellow_bar = Utils.findRequiredViewAsType(source, R.id.yellow_bar, "field 'tx_yellow_bar'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btn_music, "field 'btn_music' and method 'onClickMusic'");
    target.btn_music = Utils.castView(view, R.id.btn_music, "field 'btn_music'", ImageButton.class);
    btnMusicView = view;
    // The listener captures target, so the view keeps the fragment reachable until unbind removes
    // the listener; rapid repeat taps are debounced before onClickMusic runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMusic();
      }
    });
    target.fw_tab_bar = Utils.findRequiredViewAsType(source, R.id.fw_tab_bar, "field 'fw_tab_bar'", LinearLayout.class);
    target.fw_task_bar = Utils.findRequiredViewAsType(source, R.id.fw_task_bar, "field 'fw_task_bar'", LinearLayout.class);
    // List order follows argument order, so tabList.get(0) is tab_files and get(3) is tab_recent;
    // ctTabs uses the same four-slot order, so one index matches a tab and its checked text.
    target.tabList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tab_files, "field 'tabList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.tab_cloud_album, "field 'tabList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.tab_me, "field 'tabList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.tab_recent, "field 'tabList'", RelativeLayout.class));
    // Seven entries, from task_download at index 0 to task_union at index 6.
    target.taskList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.task_download, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_copy, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_move, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_delete, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_more, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_share, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_union, "field 'taskList'", RelativeLayout.class));
    target.ctTabs = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.ct_files, "field 'ctTabs'", CheckedTextView.class),
        Utils.findRequiredViewAsType(source, R.id.ct_cloud_album, "field 'ctTabs'", CheckedTextView.class),
        Utils.findRequiredViewAsType(source, R.id.ct_me, "field 'ctTabs'", CheckedTextView.class),
        Utils.findRequiredViewAsType(source, R.id.ct_recent, "field 'ctTabs'", CheckedTextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than doing nothing, because the first one clears this.target
    // at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.more_red_dot = null;
    target.yellow_bar_container = null;
    target.img_bar_warn = null;
    target.tx_yellow_bar = null;
    target.btn_music = null;
    target.fw_tab_bar = null;
    target.fw_task_bar = null;
    target.tabList = null;
    target.taskList = null;
    target.ctTabs = null;

    // Removing the listener drops the anonymous class that holds target, so the view no longer
    // references the fragment.
    btnMusicView.setOnClickListener(null);
    btnMusicView = null;

    this.target = null;
  }
}
