/*
 * Connects the four view fields of FileAlbumAdapter.ViewHolder to views found by id in an album
 * row, and nulls them again in unbind. As with the other bindings, a second unbind finds target
 * null and throws.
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

public class FileAlbumAdapter$ViewHolder_ViewBinding<T extends FileAlbumAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FileAlbumAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has a different class.
    target.iv_album = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'iv_album'", ImageView.class);
    target.tv_album_name = Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'tv_album_name'", TextView.class);
    target.tv_album_date = Utils.findRequiredViewAsType(source, R.id.tv_album_date, "field 'tv_album_date'", TextView.class);
    target.tv_album_count = Utils.findRequiredViewAsType(source, R.id.tv_album_count, "field 'tv_album_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_album = null;
    target.tv_album_name = null;
    target.tv_album_date = null;
    target.tv_album_count = null;

    this.target = null;
  }
}
