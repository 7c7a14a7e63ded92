/*
 * Binds the views of AddMem2ShareGroupFragment's layout to that fragment's fields, and releases
 * them again in unbind.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;

public class AddMem2ShareGroupFragment_ViewBinding<T extends AddMem2ShareGroupFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a cleared value is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Looks up each id in source and casts it to the field's type. A missing view, or a view of
   * another type, makes the lookup fail with the quoted field name in its message, so layout ids
   * and field types must stay in step with the fragment.
   */
  @UiThread
  public AddMem2ShareGroupFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'tvTitleBack'", ImageView.class);
    // The select-all id is bound to tvSelectBtn, which the fragment turns into a Cancel button.
    target.tvSelectBtn = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_select_all, "field 'tvSelectBtn'", TextView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitleText'", TextView.class);
    target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.emptyImageView, "field 'emptyImageView'", ImageView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.emptyRl = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyRl'", LinearLayout.class);
    target.layoutLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layoutLoading'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", XRecyclerView.class);
    target.svImgContainer = Utils.findRequiredViewAsType(source, R.id.sv_img_container, "field 'svImgContainer'", LinearLayout.class);
    target.hsImgContainer = Utils.findRequiredViewAsType(source, R.id.hs_img_container, "field 'hsImgContainer'", HorizontalScrollView.class);
    target.btAddMem = Utils.findRequiredViewAsType(source, R.id.bt_add_mem, "field 'btAddMem'", Button.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", FrameLayout.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", RelativeLayout.class);
    target.tv_add_mem_tip = Utils.findRequiredViewAsType(source, R.id.tv_add_mem_tip, "field 'tv_add_mem_tip'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  /**
   * Clears every bound field so the fragment holds no views once its layout is gone; a second call
   * throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitleBack = null;
    target.tvSelectBtn = null;
    target.tvTitleText = null;
    target.emptyImageView = null;
    target.emptyTextView = null;
    target.emptyRl = null;
    target.layoutLoading = null;
    target.dirView = null;
    target.svImgContainer = null;
    target.hsImgContainer = null;
    target.btAddMem = null;
    target.layoutContent = null;
    target.bottomBar = null;
    target.tv_add_mem_tip = null;
    target.mRefreshLayout = null;

    this.target = null;
  }
}
