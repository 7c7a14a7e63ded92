/*
 * Connects PhoneAreaAdapter.ViewHolder to a phone area row: the constructor takes tv_country and
 * tv_code from their views, and unbind() nulls both fields and the holder reference, so the
 * binding can be cleared only once.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class PhoneAreaAdapter$ViewHolder_ViewBinding<T extends PhoneAreaAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PhoneAreaAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view here raises an error that names the field from the quoted text.
    target.tv_country = Utils.findRequiredViewAsType(source, R.id.tv_area_country, "field 'tv_country'", TextView.class);
    target.tv_code = Utils.findRequiredViewAsType(source, R.id.tv_area_code, "field 'tv_code'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against clearing the binding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_country = null;
    target.tv_code = null;

    this.target = null;
  }
}
