/*
 * Connects SearchDeviceAdapter.ViewHolder to a device row: the constructor takes tv_name and tv_ip
 * from their views, and unbind() nulls both fields and then the holder reference, so a second
 * unbind() fails.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class SearchDeviceAdapter$ViewHolder_ViewBinding<T extends SearchDeviceAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SearchDeviceAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The view ids tv_device_name and tv_device_ip map to the fields tv_name and tv_ip; the quoted
    // names appear in the missing-view error.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_name'", TextView.class);
    target.tv_ip = Utils.findRequiredViewAsType(source, R.id.tv_device_ip, "field 'tv_ip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Thrown when the binding has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_name = null;
    target.tv_ip = null;

    this.target = null;
  }
}
