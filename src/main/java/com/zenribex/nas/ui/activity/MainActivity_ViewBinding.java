/*
 * Binds MainActivity's rootView field to the fl_container view and nulls it again in unbind.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Kept as a plain View with no cast; a missing fl_container throws IllegalStateException.
    target.rootView = Utils.findRequiredView(source, R.id.fl_container, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws if unbind is called twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;

    this.target = null;
  }
}
