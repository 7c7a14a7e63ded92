/*
 * Connects the six views of a share-link row to ShareFileAdapter.FileHolder: name, expiry text,
 * link, date, selection image and copy button. The constructor resolves each id in the inflated
 * row and writes the view into the holder's fields. unbind nulls the same fields and then the
 * target, so a second unbind fails at the null check.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class ShareFileAdapter$FileHolder_ViewBinding<T extends ShareFileAdapter.FileHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ShareFileAdapter$FileHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if its id is missing from the row or holds another view type; the quoted
    // field name is used in that failure message.
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_share_name, "field 'mFileName'", TextView.class);
    target.mFileExpect = Utils.findRequiredViewAsType(source, R.id.tv_file_expect, "field 'mFileExpect'", TextView.class);
    target.mFileUrl = Utils.findRequiredViewAsType(source, R.id.tv_file_url, "field 'mFileUrl'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'mFileDate'", TextView.class);
    target.mSelectedButton = Utils.findRequiredViewAsType(source, R.id.cb_file, "field 'mSelectedButton'", ImageView.class);
    // The copy control is looked up as a Button, so btn_copy must be a Button or a subclass of it.
    target.mCopyBtn = Utils.findRequiredViewAsType(source, R.id.btn_copy, "field 'mCopyBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFileName = null;
    target.mFileExpect = null;
    target.mFileUrl = null;
    target.mFileDate = null;
    target.mSelectedButton = null;
    target.mCopyBtn = null;

    this.target = null;
  }
}
