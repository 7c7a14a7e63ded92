/*
 * Puts the views of a TaskFragment's layout into the fragment's fields and clears them again,
 * using the Butter Knife Unbinder contract. The constructor fills four fields by resource id, and
 * unbind empties those same four fields.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class TaskFragment_ViewBinding<T extends TaskFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TaskFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup searches only inside source. It throws if the id is absent or the view has
    // another type, and the quoted field name goes into the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.layout_empty = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'layout_empty'", LinearLayout.class);
    target.emptyImageView = Utils.findRequiredViewAsType(source, R.id.emptyImageView, "field 'emptyImageView'", ImageView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.layout_empty = null;
    target.emptyImageView = null;
    target.emptyTextView = null;

    this.target = null;
  }
}
