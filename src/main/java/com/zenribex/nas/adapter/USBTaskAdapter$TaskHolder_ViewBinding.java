/*
 * Binds the nine view fields of a USB task row holder to their views and later clears them. The
 * constructor resolves each view by id and type into the holder's fields. unbind nulls each field
 * and the stored target, and any further unbind call throws.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class USBTaskAdapter$TaskHolder_ViewBinding<T extends USBTaskAdapter.TaskHolder> implements Unbinder {
  /**
   * Holder being bound; null once unbind has run.
   */
  protected T target;

  @UiThread
  public USBTaskAdapter$TaskHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from the row or the view
    // has a different class. A wrong layout therefore fails when the holder is created.
    target.imgSrcpath = Utils.findRequiredViewAsType(source, R.id.img_srcpath, "field 'imgSrcpath'", ImageView.class);
    target.tvSrcpath = Utils.findRequiredViewAsType(source, R.id.tv_srcpath, "field 'tvSrcpath'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    // The status image field is filled from the view with id img_srcpath_to_despath, so the field
    // name and the id differ.
    target.imgTaskStatus = Utils.findRequiredViewAsType(source, R.id.img_srcpath_to_despath, "field 'imgTaskStatus'", ImageView.class);
    target.imgDespath = Utils.findRequiredViewAsType(source, R.id.img_despath, "field 'imgDespath'", ImageView.class);
    target.tvDespath = Utils.findRequiredViewAsType(source, R.id.tv_despath, "field 'tvDespath'", TextView.class);
    // The progress view must be a ProgressBar, because the adapter calls setProgress on it.
    target.usbTaskProgress = Utils.findRequiredViewAsType(source, R.id.usb_task_progress, "field 'usbTaskProgress'", ProgressBar.class);
    target.tvFinishCnt = Utils.findRequiredViewAsType(source, R.id.tv_finishCnt, "field 'tvFinishCnt'", TextView.class);
    target.tvRemainTime = Utils.findRequiredViewAsType(source, R.id.tv_remainTime, "field 'tvRemainTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The check rejects a repeated unbind, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgSrcpath = null;
    target.tvSrcpath = null;
    target.tvSpeed = null;
    target.imgTaskStatus = null;
    target.imgDespath = null;
    target.tvDespath = null;
    target.usbTaskProgress = null;
    target.tvFinishCnt = null;
    target.tvRemainTime = null;

    this.target = null;
  }
}
