/*
 * Binds the views of AlbumMonthFragment's layout to its fields and clears them again. The
 * constructor looks up each required id in source and casts it to the field's type; ButterKnife's
 * Utils throws IllegalStateException when a view is missing. unbind sets the same fields to null
 * and drops the target, so this binder serves a single bind-unbind cycle.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;

public class AlbumMonthFragment_ViewBinding<T extends AlbumMonthFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AlbumMonthFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.pictureView, "field 'pictureView'", FilePictureRecycleView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.taskBar = Utils.findRequiredView(source, R.id.taskBar, "field 'taskBar'");
    target.layout_content = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layout_content'", FrameLayout.class);
    // Holds the seven task buttons in a fixed order: download, copy, move, delete, more, share and
    // move-out.
    target.taskList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.task_download, "field 'taskList'", RelativeLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.task_copy, "field 'taskList'", RelativeLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.task_move, "field 'taskList'", RelativeLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.task_delete, "field 'taskList'", RelativeLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.task_more, "field 'taskList'", RelativeLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.task_share, "field 'taskList'", RelativeLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.task_moveOut, "field 'taskList'", RelativeLayout.class));
  }

  /**
   * Subclasses must call this. A second call finds target already null and throws
   * IllegalStateException.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.pictureView = null;
    target.layout_loading = null;
    target.taskBar = null;
    target.layout_content = null;
    target.taskList = null;

    this.target = null;
  }
}
