/*
 * Binds the view fields of ShareGroupDetailFragment from an inflated layout and clears them again.
 * The constructor looks up each id in source and assigns it to the matching field. A view that is
 * missing or of the wrong type fails with a message naming that field. unbind nulls the same
 * fields and the stored target, so it works only once per binding.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareGroupDetailFragment_ViewBinding<T extends ShareGroupDetailFragment> implements Unbinder {
  /**
   * Holds the fragment from the constructor until unbind sets it to null.
   */
  protected T target;

  /**
   * Every lookup is required, so a layout that lacks any of these ids fails here, while binding,
   * not later when the field is used.
   */
  @UiThread
  public ShareGroupDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'tvTitleBack'", ImageView.class);
    target.tvSelectBtn = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_select_all, "field 'tvSelectBtn'", TextView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitleText'", TextView.class);
    target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.emptyImageView, "field 'emptyImageView'", ImageView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.emptyRl = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyRl'", LinearLayout.class);
    target.layoutLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layoutLoading'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", XRecyclerView.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", FrameLayout.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'imgUser'", CircleImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.imgModifyName = Utils.findRequiredViewAsType(source, R.id.img_modify_name, "field 'imgModifyName'", ImageView.class);
    // rlModifyName is declared as a plain View, so it is looked up without a type check.
    target.rlModifyName = Utils.findRequiredView(source, R.id.rl_modify_name, "field 'rlModifyName'");
    target.btnCancelShareGroup = Utils.findRequiredViewAsType(source, R.id.btn_cancel_share_group, "field 'btnCancelShareGroup'", Button.class);
    target.addMem = Utils.findRequiredViewAsType(source, R.id.tv_add_mem, "field 'addMem'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitleBack = null;
    target.tvSelectBtn = null;
    target.tvTitleText = null;
    target.emptyImageView = null;
    target.emptyTextView = null;
    target.emptyRl = null;
    target.layoutLoading = null;
    target.dirView = null;
    target.layoutContent = null;
    target.tvGroupName = null;
    target.imgUser = null;
    target.tvUserName = null;
    target.imgModifyName = null;
    target.rlModifyName = null;
    target.btnCancelShareGroup = null;
    target.addMem = null;

    // Clearing target is what lets the check above catch a repeat call.
    this.target = null;
  }
}
