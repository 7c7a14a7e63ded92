/*
 * Connects EvenFileAlbumFragment's four annotated view fields to views in its layout and nulls
 * them in unbind; no click listeners are bound here.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileAlbumView;

public class EvenFileAlbumFragment_ViewBinding<T extends EvenFileAlbumFragment> implements Unbinder {
  protected T target;

  @UiThread
  public EvenFileAlbumFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or wrong view type throws at bind time.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.albumView = Utils.findRequiredViewAsType(source, R.id.albumView, "field 'albumView'", FileAlbumView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.mRlSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mRlSearch'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared first, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.albumView = null;
    target.layout_loading = null;
    target.mRlSearch = null;
  }
}
