/*
 * Connects RecentDataAdapter.ItemViewHolderTwo to a row built from eight numbered picture slots, 0
 * to 7, plus a set of single views. Each slot has five views: a RelativeLayout container, a
 * PicImageView icon, an operation button, a public marker and a video marker, all sharing the
 * slot's digit in the field name and view id. The single views are a more-pictures count, a dialog
 * button, a header icon, the upload user, place and time texts, and a data count. The constructor
 * binds all 47 fields, and unbind() sets each of them back to null before dropping the holder.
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
import com.zenribex.nas.ui.widget.PicImageView;

public class RecentDataAdapter$ItemViewHolderTwo_ViewBinding<T extends RecentDataAdapter.ItemViewHolderTwo> implements Unbinder {
  protected T target;

  /**
   * Every lookup below is required, so the layout must contain all 47 ids, or binding fails with
   * the quoted field name.
   */
  @UiThread
  public RecentDataAdapter$ItemViewHolderTwo_ViewBinding(T target, View source) {
    this.target = target;

    // Slot containers; the digit in each field matches the digit in its view id.
    target.rlPicItem0 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem0, "field 'rlPicItem0'", RelativeLayout.class);
    target.rlPicItem1 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem1, "field 'rlPicItem1'", RelativeLayout.class);
    target.rlPicItem2 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem2, "field 'rlPicItem2'", RelativeLayout.class);
    target.rlPicItem3 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem3, "field 'rlPicItem3'", RelativeLayout.class);
    target.rlPicItem4 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem4, "field 'rlPicItem4'", RelativeLayout.class);
    target.rlPicItem5 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem5, "field 'rlPicItem5'", RelativeLayout.class);
    target.rlPicItem6 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem6, "field 'rlPicItem6'", RelativeLayout.class);
    target.rlPicItem7 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem7, "field 'rlPicItem7'", RelativeLayout.class);
    // Slot icons use the custom PicImageView type, so the views with ids piv_line_icon0 to
    // piv_line_icon7 must be of that type.
    target.pivImageIcon0 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon0, "field 'pivImageIcon0'", PicImageView.class);
    target.pivImageIcon1 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon1, "field 'pivImageIcon1'", PicImageView.class);
    target.pivImageIcon2 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon2, "field 'pivImageIcon2'", PicImageView.class);
    target.pivImageIcon3 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon3, "field 'pivImageIcon3'", PicImageView.class);
    target.pivImageIcon4 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon4, "field 'pivImageIcon4'", PicImageView.class);
    target.pivImageIcon5 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon5, "field 'pivImageIcon5'", PicImageView.class);
    target.pivImageIcon6 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon6, "field 'pivImageIcon6'", PicImageView.class);
    target.pivImageIcon7 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon7, "field 'pivImageIcon7'", PicImageView.class);
    // Operation buttons; the view ids read iv_line_operatinobtn, and the field names
    // ivOperationBtn map to them only through these calls.
    target.ivOperationBtn0 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn0, "field 'ivOperationBtn0'", ImageView.class);
    target.ivOperationBtn1 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn1, "field 'ivOperationBtn1'", ImageView.class);
    target.ivOperationBtn2 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn2, "field 'ivOperationBtn2'", ImageView.class);
    target.ivOperationBtn3 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn3, "field 'ivOperationBtn3'", ImageView.class);
    target.ivOperationBtn4 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn4, "field 'ivOperationBtn4'", ImageView.class);
    target.ivOperationBtn5 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn5, "field 'ivOperationBtn5'", ImageView.class);
    target.ivOperationBtn6 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn6, "field 'ivOperationBtn6'", ImageView.class);
    target.ivOperationBtn7 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn7, "field 'ivOperationBtn7'", ImageView.class);
    // From here to ivPublic0 come the seven single views that do not repeat per slot.
    target.tvMorePicCount = Utils.findRequiredViewAsType(source, R.id.tv_more_pic_count, "field 'tvMorePicCount'", TextView.class);
    // ivDialogShowBtn takes the view with id iv_dialog_show_btn.
    target.ivDialogShowBtn = Utils.findRequiredViewAsType(source, R.id.iv_dialog_show_btn, "field 'ivDialogShowBtn'", ImageView.class);
    target.ivHeaderIcon = Utils.findRequiredViewAsType(source, R.id.iv_header_icon, "field 'ivHeaderIcon'", ImageView.class);
    // The upload user, position and time texts each take their own id, so each layout view must be
    // a TextView.
    target.tvUploadUser = Utils.findRequiredViewAsType(source, R.id.tv_upload_user, "field 'tvUploadUser'", TextView.class);
    target.tvUploadPos = Utils.findRequiredViewAsType(source, R.id.tv_upload_pos, "field 'tvUploadPos'", TextView.class);
    target.tvUploadTime = Utils.findRequiredViewAsType(source, R.id.tv_upload_time, "field 'tvUploadTime'", TextView.class);
    // tvDataCount is the last single view; the per-slot markers follow.
    target.tvDataCount = Utils.findRequiredViewAsType(source, R.id.tv_data_count, "field 'tvDataCount'", TextView.class);
    // Public markers for slots 0 to 7, one ImageView per slot.
    target.ivPublic0 = Utils.findRequiredViewAsType(source, R.id.iv_public0, "field 'ivPublic0'", ImageView.class);
    target.ivPublic1 = Utils.findRequiredViewAsType(source, R.id.iv_public1, "field 'ivPublic1'", ImageView.class);
    target.ivPublic2 = Utils.findRequiredViewAsType(source, R.id.iv_public2, "field 'ivPublic2'", ImageView.class);
    target.ivPublic3 = Utils.findRequiredViewAsType(source, R.id.iv_public3, "field 'ivPublic3'", ImageView.class);
    target.ivPublic4 = Utils.findRequiredViewAsType(source, R.id.iv_public4, "field 'ivPublic4'", ImageView.class);
    target.ivPublic5 = Utils.findRequiredViewAsType(source, R.id.iv_public5, "field 'ivPublic5'", ImageView.class);
    target.ivPublic6 = Utils.findRequiredViewAsType(source, R.id.iv_public6, "field 'ivPublic6'", ImageView.class);
    target.ivPublic7 = Utils.findRequiredViewAsType(source, R.id.iv_public7, "field 'ivPublic7'", ImageView.class);
    // Video markers for slots 0 to 7, one ImageView per slot, which end the binding.
    target.ivVideo0 = Utils.findRequiredViewAsType(source, R.id.iv_video0, "field 'ivVideo0'", ImageView.class);
    target.ivVideo1 = Utils.findRequiredViewAsType(source, R.id.iv_video1, "field 'ivVideo1'", ImageView.class);
    target.ivVideo2 = Utils.findRequiredViewAsType(source, R.id.iv_video2, "field 'ivVideo2'", ImageView.class);
    target.ivVideo3 = Utils.findRequiredViewAsType(source, R.id.iv_video3, "field 'ivVideo3'", ImageView.class);
    target.ivVideo4 = Utils.findRequiredViewAsType(source, R.id.iv_video4, "field 'ivVideo4'", ImageView.class);
    target.ivVideo5 = Utils.findRequiredViewAsType(source, R.id.iv_video5, "field 'ivVideo5'", ImageView.class);
    target.ivVideo6 = Utils.findRequiredViewAsType(source, R.id.iv_video6, "field 'ivVideo6'", ImageView.class);
    target.ivVideo7 = Utils.findRequiredViewAsType(source, R.id.iv_video7, "field 'ivVideo7'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here, since the last step sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing follows the binding order: containers, icons and operation buttons for the eight
    // slots first.
    target.rlPicItem0 = null;
    target.rlPicItem1 = null;
    target.rlPicItem2 = null;
    target.rlPicItem3 = null;
    target.rlPicItem4 = null;
    target.rlPicItem5 = null;
    target.rlPicItem6 = null;
    target.rlPicItem7 = null;
    target.pivImageIcon0 = null;
    target.pivImageIcon1 = null;
    target.pivImageIcon2 = null;
    target.pivImageIcon3 = null;
    target.pivImageIcon4 = null;
    target.pivImageIcon5 = null;
    target.pivImageIcon6 = null;
    target.pivImageIcon7 = null;
    target.ivOperationBtn0 = null;
    target.ivOperationBtn1 = null;
    target.ivOperationBtn2 = null;
    target.ivOperationBtn3 = null;
    target.ivOperationBtn4 = null;
    target.ivOperationBtn5 = null;
    target.ivOperationBtn6 = null;
    target.ivOperationBtn7 = null;
    // Then the seven single views, in the order they were bound.
    target.tvMorePicCount = null;
    target.ivDialogShowBtn = null;
    target.ivHeaderIcon = null;
    target.tvUploadUser = null;
    target.tvUploadPos = null;
    target.tvUploadTime = null;
    target.tvDataCount = null;
    // Last come the public and video markers for all eight slots.
    target.ivPublic0 = null;
    target.ivPublic1 = null;
    target.ivPublic2 = null;
    target.ivPublic3 = null;
    target.ivPublic4 = null;
    target.ivPublic5 = null;
    target.ivPublic6 = null;
    target.ivPublic7 = null;
    target.ivVideo0 = null;
    target.ivVideo1 = null;
    target.ivVideo2 = null;
    target.ivVideo3 = null;
    target.ivVideo4 = null;
    target.ivVideo5 = null;
    target.ivVideo6 = null;
    target.ivVideo7 = null;

    // Nulling target marks the binding as cleared and releases the holder.
    this.target = null;
  }
}
