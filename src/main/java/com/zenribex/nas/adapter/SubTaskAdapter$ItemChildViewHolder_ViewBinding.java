/*
 * Connects SubTaskAdapter.ItemChildViewHolder to a task row, filling seven fields: a task icon, a
 * video icon, the operate button, the name, status and speed texts, and a location info icon.
 * unbind() sets all seven back to null and then drops the holder, so clearing can happen only
 * once.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.ButtonCircleProgressBar;

public class SubTaskAdapter$ItemChildViewHolder_ViewBinding<T extends SubTaskAdapter.ItemChildViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SubTaskAdapter$ItemChildViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTaskIcon = Utils.findRequiredViewAsType(source, R.id.iv_task_icon, "field 'mTaskIcon'", ImageView.class);
    target.mVideoIcon = Utils.findRequiredViewAsType(source, R.id.iv_task_video, "field 'mVideoIcon'", ImageView.class);
    // The view with id iv_operate must be a ButtonCircleProgressBar, the custom widget type given
    // here.
    target.mOperateButton = Utils.findRequiredViewAsType(source, R.id.iv_operate, "field 'mOperateButton'", ButtonCircleProgressBar.class);
    // mTaskName takes the view with id tv_file_name; the quoted field name appears in the
    // missing-view error.
    target.mTaskName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mTaskName'", TextView.class);
    target.mTaskStatus = Utils.findRequiredViewAsType(source, R.id.tv_task_status, "field 'mTaskStatus'", TextView.class);
    target.mTaskSpeed = Utils.findRequiredViewAsType(source, R.id.tv_task_speed, "field 'mTaskSpeed'", TextView.class);
    // The view with id iv_loc_info is bound as the holder's mTaskLocInfo.
    target.mTaskLocInfo = Utils.findRequiredViewAsType(source, R.id.iv_loc_info, "field 'mTaskLocInfo'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Reached when unbind() is called again after the bindings were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTaskIcon = null;
    target.mVideoIcon = null;
    target.mOperateButton = null;
    target.mTaskName = null;
    target.mTaskStatus = null;
    target.mTaskSpeed = null;
    target.mTaskLocInfo = null;

    this.target = null;
  }
}
