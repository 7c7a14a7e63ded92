/*
 * Connects the five views of one picture cell to an ItemViewHolder through ButterKnife's Unbinder
 * contract. The constructor looks each view up in source by id and stores it on the target. unbind
 * nulls every field and then the target, so calling it twice throws IllegalStateException.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.PicImageView;

public class FilePictureRecycleWithStickyHeaderAdapter$ItemViewHolder_ViewBinding<T extends FilePictureRecycleWithStickyHeaderAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FilePictureRecycleWithStickyHeaderAdapter$ItemViewHolder_ViewBinding(T target,
      View source) {
    this.target = target;

    // Every lookup here is required. A layout that lacks one of these ids, or gives it another
    // view type, fails at construction, and the quoted field name appears in the message.
    target.ivIcon0 = Utils.findRequiredViewAsType(source, R.id.piv_line_icon0, "field 'ivIcon0'", PicImageView.class);
    target.ivOperation0 = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn0, "field 'ivOperation0'", ImageView.class);
    target.ivPublic0 = Utils.findRequiredViewAsType(source, R.id.iv_public0, "field 'ivPublic0'", ImageView.class);
    target.ivVideo0 = Utils.findRequiredViewAsType(source, R.id.iv_video0, "field 'ivVideo0'", ImageView.class);
    target.rlPicItem0 = Utils.findRequiredViewAsType(source, R.id.rl_line_picitem0, "field 'rlPicItem0'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivIcon0 = null;
    target.ivOperation0 = null;
    target.ivPublic0 = null;
    target.ivVideo0 = null;
    target.rlPicItem0 = null;

    this.target = null;
  }
}
