/*
 * Assigns DiskChangeProgressActivity's progress bar and percentage text from the inflated layout
 * by id. It fails with a message naming the field when either view is missing or has the wrong
 * type. unbind clears both fields and the target.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class DiskChangeProgressActivity_ViewBinding<T extends DiskChangeProgressActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DiskChangeProgressActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.format_progress = Utils.findRequiredViewAsType(source, R.id.format_progress, "field 'format_progress'", ProgressBar.class);
    target.tx_progress = Utils.findRequiredViewAsType(source, R.id.tx_progress, "field 'tx_progress'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.format_progress = null;
    target.tx_progress = null;

    this.target = null;
  }
}
