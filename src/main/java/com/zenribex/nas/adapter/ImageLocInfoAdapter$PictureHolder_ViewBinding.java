/*
 * Connects ImageLocInfoAdapter.PictureHolder to its row view: the constructor fills the holder's
 * iv_pic field from the inflated view, and unbind() empties it again, after which the binding
 * counts as cleared.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class ImageLocInfoAdapter$PictureHolder_ViewBinding<T extends ImageLocInfoAdapter.PictureHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ImageLocInfoAdapter$PictureHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up R.id.iv_pic under source and casts it to ImageView; the
    // quoted text names the field in the error raised when the view is missing.
    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here, because the last step below sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_pic = null;

    // Marks the binding as cleared and drops the holder reference.
    this.target = null;
  }
}
