/*
 * Binds a FileFragment's tab layout and view pager into its fields and nulls them in unbind; with
 * no click handlers, there is nothing else to release. A second unbind throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class FileFragment_ViewBinding<T extends FileFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FileFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of another class throws here, at bind time.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.viewPager = null;

    this.target = null;
  }
}
