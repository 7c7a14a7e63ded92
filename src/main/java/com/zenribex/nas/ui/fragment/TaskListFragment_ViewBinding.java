/*
 * Binds the tab strip, pager, yellow notice bar and title bar of a TaskListFragment's layout into
 * the fragment, and clears them on unbind. The constructor needs every id to be present in source.
 * unbind nulls the same five fields and then forgets the fragment.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class TaskListFragment_ViewBinding<T extends TaskListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TaskListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.yellow_bar_container = Utils.findRequiredViewAsType(source, R.id.yellow_bar_container, "field 'yellow_bar_container'", RelativeLayout.class);
    // The TextView with id yellow_bar goes into tx_yellow_bar. Its parent-like container, a
    // RelativeLayout, is bound separately on the line above under yellow_bar_container.
    target.tx_yellow_bar = Utils.findRequiredViewAsType(source, R.id.yellow_bar, "field 'tx_yellow_bar'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Dropping target at the end makes this check fail on any later call, so the fragment must not
    // be unbound twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.viewPager = null;
    target.yellow_bar_container = null;
    target.tx_yellow_bar = null;
    target.titleBar = null;

    this.target = null;
  }
}
