/*
 * Assigns PTPBackupActivity's annotated view fields from the given source view and routes clicks
 * on btn_stop to onStopBackup. unbind nulls those fields and detaches the click listener, and can
 * succeed only once per binding.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class PTPBackupActivity_ViewBinding<T extends PTPBackupActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the btn_stop view so unbind can remove its click listener later.
   */
  private View view2131296387;

  @UiThread
  public PTPBackupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the layout lacks the id or the view has another type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_stop, "method 'onStopBackup'");
    view2131296387 = view;
    // DebouncingOnClickListener filters out repeat clicks arriving in quick succession before
    // calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopBackup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.listView = null;
    target.titleBottom = null;

    // Removing the listener keeps a late click from reaching onStopBackup after the fields are
    // cleared.
    view2131296387.setOnClickListener(null);
    view2131296387 = null;

    this.target = null;
  }
}
