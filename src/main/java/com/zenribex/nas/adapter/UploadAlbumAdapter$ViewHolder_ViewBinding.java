/*
 * Binds the six view fields of an album row holder to the row's views and clears them on unbind.
 * Each lookup checks both the id and the expected class. unbind nulls the fields and the target,
 * so any second call throws.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class UploadAlbumAdapter$ViewHolder_ViewBinding<T extends UploadAlbumAdapter.ViewHolder> implements Unbinder {
  /**
   * Holder being bound; null after unbind.
   */
  protected T target;

  @UiThread
  public UploadAlbumAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws at construction, naming the quoted field.
    target.iv_album = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'iv_album'", ImageView.class);
    target.tv_album_name = Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'tv_album_name'", TextView.class);
    target.tv_album_date = Utils.findRequiredViewAsType(source, R.id.tv_album_date, "field 'tv_album_date'", TextView.class);
    target.tv_album_count = Utils.findRequiredViewAsType(source, R.id.tv_album_count, "field 'tv_album_count'", TextView.class);
    // The selection marker is typed as an ImageView, and the adapter drives it through
    // setSelected.
    target.cb_album = Utils.findRequiredViewAsType(source, R.id.cb_album, "field 'cb_album'", ImageView.class);
    target.mGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'mGoImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This rejects unbind when a previous call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_album = null;
    target.tv_album_name = null;
    target.tv_album_date = null;
    target.tv_album_count = null;
    target.cb_album = null;
    target.mGoImage = null;

    this.target = null;
  }
}
