/*
 * ButterKnife view binding for a device row holder. The constructor looks up the name, restart and
 * unbind text views and stores them in the holder; after unbind clears them, the holder's views
 * are null.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class BindDeviceAdapter$DeviceViewHolder_ViewBinding<T extends BindDeviceAdapter.DeviceViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BindDeviceAdapter$DeviceViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id or the view has another type,
    // naming the field in its message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvName'", TextView.class);
    target.tvRestart = Utils.findRequiredViewAsType(source, R.id.tv_device_restart, "field 'tvRestart'", TextView.class);
    target.tvUnbind = Utils.findRequiredViewAsType(source, R.id.tv_device_unbind, "field 'tvUnbind'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvRestart = null;
    target.tvUnbind = null;

    this.target = null;
  }
}
