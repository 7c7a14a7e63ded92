/*
 * ButterKnife view binding for a face group cell. The constructor looks up the cover image, name,
 * count and select box and stores them in the holder, and unbind clears all four.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class FaceGroupAdapter$FaceHolder_ViewBinding<T extends FaceGroupAdapter.FaceHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FaceGroupAdapter$FaceHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_face_cover, "field 'iv_cover'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_face_name, "field 'tv_name'", TextView.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_face_count, "field 'tv_count'", TextView.class);
    // The layout must have a CheckBox at this id; any other view type there makes the lookup
    // throw.
    target.cb_select = Utils.findRequiredViewAsType(source, R.id.cb_face_select, "field 'cb_select'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call drops target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_cover = null;
    target.tv_name = null;
    target.tv_count = null;
    target.cb_select = null;

    this.target = null;
  }
}
