/*
 * Looks up FilePictureFragment's title bar, picture list, loading layout, bottom bar and six task
 * buttons in a view and assigns them to its fields. A missing required view throws. unbind clears
 * every field and the stored target.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;

public class FilePictureFragment_ViewBinding<T extends FilePictureFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FilePictureFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.pictureView, "field 'pictureView'", FilePictureRecycleView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    // Found as a plain View, so no type is checked for bottomBar.
    target.bottomBar = Utils.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    // taskList keeps a fixed order: download, copy, move, delete, more and share. Each entry must
    // exist and be a RelativeLayout.
    target.taskList = Utils.listOf(new RelativeLayout[]{
        Utils.findRequiredViewAsType(source, R.id.task_download, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_copy, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_move, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_delete, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_more, "field 'taskList'", RelativeLayout.class),
        Utils.findRequiredViewAsType(source, R.id.task_share, "field 'taskList'", RelativeLayout.class)});
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws IllegalStateException, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.pictureView = null;
    target.layout_loading = null;
    target.bottomBar = null;
    target.taskList = null;

    this.target = null;
  }
}
