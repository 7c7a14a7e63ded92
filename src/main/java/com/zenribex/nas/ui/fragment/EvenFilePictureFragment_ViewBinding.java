/*
 * Attaches the views of an EvenFilePictureFragment layout to that fragment's fields, and detaches
 * them again. The constructor looks up each required view by id under the given source view, cast
 * to the field's type, and gathers the six task buttons into one list. unbind nulls each of those
 * fields and then its own target reference, so it can only run once per binding.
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

public class EvenFilePictureFragment_ViewBinding<T extends EvenFilePictureFragment> implements Unbinder {
  protected T target;

  @UiThread
  public EvenFilePictureFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // text names the field in that error message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.pictureView, "field 'pictureView'", FilePictureRecycleView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.bottomBar = Utils.findRequiredView(source, R.id.bottomBar, "field 'bottomBar'");
    // The list order is download, copy, move, delete, more, share, so any index into taskList
    // depends on this order; every entry reports the same field name 'taskList'.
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
    // A null target means unbind has already cleared the bindings, so a second call throws instead
    // of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.pictureView = null;
    target.layout_loading = null;
    target.bottomBar = null;
    target.taskList = null;

    // Clearing the target last is what makes a later unbind call fail the null check above.
    this.target = null;
  }
}
