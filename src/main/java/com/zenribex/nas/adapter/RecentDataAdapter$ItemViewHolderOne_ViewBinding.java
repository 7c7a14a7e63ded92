/*
 * Connects RecentDataAdapter.ItemViewHolderOne to a file row, filling ten view fields: an icon,
 * the file name, date, operating user, operation info and size texts, a selection image, a dialog
 * button, an arrow image and the row's container. unbind() sets every one of those fields back to
 * null and then drops the holder, after which a further unbind() fails.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class RecentDataAdapter$ItemViewHolderOne_ViewBinding<T extends RecentDataAdapter.ItemViewHolderOne> implements Unbinder {
  protected T target;

  @UiThread
  public RecentDataAdapter$ItemViewHolderOne_ViewBinding(T target, View source) {
    this.target = target;

    // imgAvatar takes the view with id iv_icon; here and below, the field names and view ids
    // differ and are matched only by these calls.
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'imgAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'tvName'", TextView.class);
    target.tvFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'tvFileDate'", TextView.class);
    target.tvFileOperateUser = Utils.findRequiredViewAsType(source, R.id.tv_file_operate_user, "field 'tvFileOperateUser'", TextView.class);
    target.tvFileOperateInfo = Utils.findRequiredViewAsType(source, R.id.tv_file_operate_info, "field 'tvFileOperateInfo'", TextView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'tvFileSize'", TextView.class);
    // The view with id cb_file is bound as an ImageView, so the layout must declare a view of that
    // type.
    target.ivSelectedButton = Utils.findRequiredViewAsType(source, R.id.cb_file, "field 'ivSelectedButton'", ImageView.class);
    target.ivDialogShowBtn = Utils.findRequiredViewAsType(source, R.id.iv_dialog_show_btn, "field 'ivDialogShowBtn'", ImageView.class);
    target.ivGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'ivGoImage'", ImageView.class);
    // The row's RelativeLayout container is bound like the other views; a missing id fails with
    // the quoted field name.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_item_one_container, "field 'rlContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind(), since target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared in the same order as they were bound.
    target.imgAvatar = null;
    target.tvName = null;
    target.tvFileDate = null;
    target.tvFileOperateUser = null;
    target.tvFileOperateInfo = null;
    target.tvFileSize = null;
    target.ivSelectedButton = null;
    target.ivDialogShowBtn = null;
    target.ivGoImage = null;
    target.rlContainer = null;

    this.target = null;
  }
}
