/*
 * Binds an AlbumFragment's view pager and tab layout from source into its fields, and clears them
 * again in unbind. No click handlers are attached, so unbind only nulls fields; calling it twice
 * throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.MyViewPager;

public class AlbumFragment_ViewBinding<T extends AlbumFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AlbumFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws at bind time if the id is absent or the view has another class.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", MyViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.tabLayout = null;

    this.target = null;
  }
}
