/*
 * Butter Knife binding that fills the activity's tvImageName and mMapView fields from the inflated
 * layout and routes back-button clicks to onClickBack; unbind reverses all of it.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.TextureMapView;
import com.zenribex.nas.R;

public class ImageClusterActivity_ViewBinding<T extends ImageClusterActivity> implements Unbinder {
  protected T target;

  private View ivBackView;

  @UiThread
  public ImageClusterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mMapView'", TextureMapView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClickBack'");
    ivBackView = view;
    // The debouncing listener ignores clicks that follow too closely after one it has handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvImageName = null;
    target.mMapView = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;

    this.target = null;
  }
}
