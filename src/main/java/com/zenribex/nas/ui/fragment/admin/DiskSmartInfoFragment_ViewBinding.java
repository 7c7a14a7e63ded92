/*
 * Binds the single TextView and the title bar of a DiskSmartInfoFragment's layout into the
 * fragment's fields, and nulls both on unbind. Both ids must exist in source or construction
 * throws.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class DiskSmartInfoFragment_ViewBinding<T extends DiskSmartInfoFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DiskSmartInfoFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind is single-use: after the first call target is null and this throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.titleBar = null;

    this.target = null;
  }
}
