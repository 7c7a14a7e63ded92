/*
 * Binds and releases the four view fields of UserGuideActivity. The constructor looks up each view
 * by id in source and fails if a view is missing or, for the typed lookups, of the wrong type.
 * unbind nulls the fields and drops the target, so a second call throws IllegalStateException.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class UserGuideActivity_ViewBinding<T extends UserGuideActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserGuideActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_guide, "field 'mViewPager'", ViewPager.class);
    target.ll_point_group = Utils.findRequiredViewAsType(source, R.id.ll_point_group, "field 'll_point_group'", LinearLayout.class);
    target.mBtnGo = Utils.findRequiredViewAsType(source, R.id.btn_go, "field 'mBtnGo'", Button.class);
    // guide_point is fetched as a plain View, so no type check applies to it.
    target.guide_point = Utils.findRequiredView(source, R.id.view_guide_point, "field 'guide_point'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.ll_point_group = null;
    target.mBtnGo = null;
    target.guide_point = null;

    this.target = null;
  }
}
