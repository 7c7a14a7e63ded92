/*
 * Assigns FilePager's loading layout, file view and offline layout from a view by id, throwing if
 * any required view is missing; unbind clears them again.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.FileExploreView;

public class FilePager_ViewBinding<T extends FilePager> implements Unbinder {
  protected T target;

  @UiThread
  public FilePager_ViewBinding(T target, View source) {
    this.target = target;

    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLoadingView'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", FileExploreView.class);
    target.layout_offline = Utils.findRequiredView(source, R.id.layout_offline, "field 'layout_offline'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind works only once; a second call throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoadingView = null;
    target.dirView = null;
    target.layout_offline = null;

    this.target = null;
  }
}
