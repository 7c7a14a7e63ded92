/*
 * Binds the icon and name views of the public-folder row into SearchFileAdapter.PublicHolder, and
 * releases them again. unbind nulls both fields and then the target, and throws if it is called a
 * second time.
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

public class SearchFileAdapter$PublicHolder_ViewBinding<T extends SearchFileAdapter.PublicHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SearchFileAdapter$PublicHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFileIcon = null;
    target.mFileName = null;

    // Clearing target last makes a repeated unbind stop at the null check above.
    this.target = null;
  }
}
