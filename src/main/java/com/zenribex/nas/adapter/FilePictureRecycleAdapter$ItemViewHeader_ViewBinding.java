/*
 * Butter Knife view binding for the picture adapter's group header row: the constructor finds the
 * date text and group check icon in the inflated row and stores them in the holder's fields, and
 * unbind clears them.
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

public class FilePictureRecycleAdapter$ItemViewHeader_ViewBinding<T extends FilePictureRecycleAdapter.ItemViewHeader> implements Unbinder {
  protected T target;

  @UiThread
  public FilePictureRecycleAdapter$ItemViewHeader_ViewBinding(T target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text'", TextView.class);
    target.iv_line_choose_group = Utils.findRequiredViewAsType(source, R.id.iv_line_choose_group, "field 'iv_line_choose_group'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind on the same binding throws, because the first one clears the target
    // reference at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");



    target.text = null;
    target.iv_line_choose_group = null;

    this.target = null;
  }
}
