package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class TagManagerAdapter$TagHolder_ViewBinding<T extends TagManagerAdapter.TagHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TagManagerAdapter$TagHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag_name, "field 'tvTag'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTag = null;

    this.target = null;
  }
}
