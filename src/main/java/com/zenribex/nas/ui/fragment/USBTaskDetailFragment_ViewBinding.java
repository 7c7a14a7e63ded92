/*
 * Connects each view field of USBTaskDetailFragment to its view in the inflated layout and
 * releases those references again, following the Butter Knife Unbinder contract. The constructor
 * looks up each id under source and assigns it with the field's declared type, and unbind later
 * nulls all of them. unbind may be called only once per binding.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class USBTaskDetailFragment_ViewBinding<T extends USBTaskDetailFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled first thing in unbind; that null is what the guard in unbind
   * tests.
   */
  protected T target;

  /**
   * findRequiredViewAsType throws when an id is missing under source or names a view of another
   * type, and its message names the field. The layout and these ids must therefore change
   * together. All 22 fragment fields are assigned here, and this must run on the UI thread.
   */
  @UiThread
  public USBTaskDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'tvTitleBack'", ImageView.class);
    target.tvSelectBtn = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_select_all, "field 'tvSelectBtn'", TextView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitleText'", TextView.class);
    target.imgSrcpath = Utils.findRequiredViewAsType(source, R.id.img_srcpath, "field 'imgSrcpath'", ImageView.class);
    target.tvSrcpath = Utils.findRequiredViewAsType(source, R.id.tv_srcpath, "field 'tvSrcpath'", TextView.class);
    target.imgSrcpathToDespath = Utils.findRequiredViewAsType(source, R.id.img_srcpath_to_despath, "field 'imgSrcpathToDespath'", ImageView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.imgDespath = Utils.findRequiredViewAsType(source, R.id.img_despath, "field 'imgDespath'", ImageView.class);
    target.tvDespath = Utils.findRequiredViewAsType(source, R.id.tv_despath, "field 'tvDespath'", TextView.class);
    target.usbTaskProgress = Utils.findRequiredViewAsType(source, R.id.usb_task_progress, "field 'usbTaskProgress'", ProgressBar.class);
    target.tvSrcpath2 = Utils.findRequiredViewAsType(source, R.id.tv_srcpath2, "field 'tvSrcpath2'", TextView.class);
    target.tvDespath2 = Utils.findRequiredViewAsType(source, R.id.tv_despath2, "field 'tvDespath2'", TextView.class);
    target.tvReadSize = Utils.findRequiredViewAsType(source, R.id.tv_read_size, "field 'tvReadSize'", TextView.class);
    target.tvIgnoreSize = Utils.findRequiredViewAsType(source, R.id.tv_ignore_size, "field 'tvIgnoreSize'", TextView.class);
    target.tvFailSize = Utils.findRequiredViewAsType(source, R.id.tv_fail_size, "field 'tvFailSize'", TextView.class);
    target.tvFinishCnt = Utils.findRequiredViewAsType(source, R.id.tv_finishCnt, "field 'tvFinishCnt'", TextView.class);
    target.tvSpeed2 = Utils.findRequiredViewAsType(source, R.id.tv_speed2, "field 'tvSpeed2'", TextView.class);
    target.tvRemainTime = Utils.findRequiredViewAsType(source, R.id.tv_remainTime, "field 'tvRemainTime'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_startTime, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_endTime, "field 'tvEndTime'", TextView.class);
    target.btnCancelUsbTask = Utils.findRequiredViewAsType(source, R.id.btn_cancel_usb_task, "field 'btnCancelUsbTask'", Button.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleBack = null;
    target.tvSelectBtn = null;
    target.tvTitleText = null;
    target.imgSrcpath = null;
    target.tvSrcpath = null;
    target.imgSrcpathToDespath = null;
    target.tvSpeed = null;
    target.imgDespath = null;
    target.tvDespath = null;
    target.usbTaskProgress = null;
    target.tvSrcpath2 = null;
    target.tvDespath2 = null;
    target.tvReadSize = null;
    target.tvIgnoreSize = null;
    target.tvFailSize = null;
    target.tvFinishCnt = null;
    target.tvSpeed2 = null;
    target.tvRemainTime = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.btnCancelUsbTask = null;
    target.mRefreshLayout = null;
  }
}
