/*
 * ButterKnife view binding for the header row holder. The constructor finds the header text view
 * in the row and stores it in the holder, and unbind clears it again.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class BindDeviceAdapter$DeviceHeaderViewHolder_ViewBinding<T extends BindDeviceAdapter.DeviceHeaderViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BindDeviceAdapter$DeviceHeaderViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tv_device_header, "field 'tvHeader'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvHeader = null;

    this.target = null;
  }
}
