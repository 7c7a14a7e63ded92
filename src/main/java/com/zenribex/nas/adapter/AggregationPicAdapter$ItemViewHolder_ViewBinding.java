/*
 * Binds the five views of one AggregationPicAdapter row to the holder's fields, and clears them
 * again later. The constructor looks up each view by id inside the inflated row, and ButterKnife
 * throws if a view is missing or has the wrong type. unbind nulls the same fields and then drops
 * the target, so a second call throws.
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

public class AggregationPicAdapter$ItemViewHolder_ViewBinding<T extends AggregationPicAdapter.ItemViewHolder> implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public AggregationPicAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_pic_item_container, "field 'rlContainer'", RelativeLayout.class);
    target.picImageView = Utils.findRequiredViewAsType(source, R.id.piv_item, "field 'picImageView'", PicImageView.class);
    target.ivOperationBtn = Utils.findRequiredViewAsType(source, R.id.iv_line_operatinobtn, "field 'ivOperationBtn'", ImageView.class);
    target.ivPublic = Utils.findRequiredViewAsType(source, R.id.iv_public, "field 'ivPublic'", ImageView.class);
    target.ivVideo = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'ivVideo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws instead of returning quietly, so a double unbind shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlContainer = null;
    target.picImageView = null;
    target.ivOperationBtn = null;
    target.ivPublic = null;
    target.ivVideo = null;

    this.target = null;
  }
}
