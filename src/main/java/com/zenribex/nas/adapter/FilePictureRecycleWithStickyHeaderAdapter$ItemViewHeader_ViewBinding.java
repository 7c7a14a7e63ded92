/*
 * Connects the three views of a group title row to an ItemViewHeader through ButterKnife's
 * Unbinder contract. The constructor looks each view up in source by id and assigns it to the
 * holder. unbind nulls those fields and drops the target, so a second unbind throws
 * IllegalStateException.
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

public class FilePictureRecycleWithStickyHeaderAdapter$ItemViewHeader_ViewBinding<T extends FilePictureRecycleWithStickyHeaderAdapter.ItemViewHeader> implements Unbinder {
  protected T target;

  @UiThread
  public FilePictureRecycleWithStickyHeaderAdapter$ItemViewHeader_ViewBinding(T target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type. The quoted
    // text names the field in that failure.
    target.text = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text'", TextView.class);
    target.iv_line_choose_group = Utils.findRequiredViewAsType(source, R.id.iv_line_choose_group, "field 'iv_line_choose_group'", ImageView.class);
    target.iv_calendar = Utils.findRequiredViewAsType(source, R.id.iv_calendar, "field 'iv_calendar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.iv_line_choose_group = null;
    target.iv_calendar = null;

    this.target = null;
  }
}
