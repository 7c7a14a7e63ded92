/*
 * Binds a TagManagerFragment's title bar and plain RecyclerView from its layout into the
 * fragment's fields. unbind clears both fields and drops the fragment reference, so the binding
 * cannot be reused.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class TagManagerFragment_ViewBinding<T extends TagManagerFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TagManagerFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    // The same id, recyclerView, is bound as an XRecyclerView elsewhere. Which type is correct
    // depends on the layout this source came from.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.recyclerView = null;

    this.target = null;
  }
}
