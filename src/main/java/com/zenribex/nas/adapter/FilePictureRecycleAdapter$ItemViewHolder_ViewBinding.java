/*
 * Butter Knife view binding for a picture cell: the constructor looks up the thumbnail, check
 * icon, public and video badges and square container in the inflated row and stores them in the
 * holder, and unbind clears every field and then the target.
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

public class FilePictureRecycleAdapter$ItemViewHolder_ViewBinding<T extends FilePictureRecycleAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FilePictureRecycleAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when an id is missing from the row layout
    // or is another view type, so the layout must contain all five ids.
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

    // Clearing the target last makes any later unbind fail the null check above.
    this.target = null;
  }
}
