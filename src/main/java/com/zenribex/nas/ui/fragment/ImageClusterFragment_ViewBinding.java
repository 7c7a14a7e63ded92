/*
 * Binds the map view of ImageClusterFragment to its field and clears that field on unbind.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.TextureMapView;
import com.zenribex.nas.R;

public class ImageClusterFragment_ViewBinding<T extends ImageClusterFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ImageClusterFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mMapView'", TextureMapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMapView = null;

    this.target = null;
  }
}
