/*
 * Assigns ReportErrorActivity's annotated title bar, radio group and two text fields from the
 * given source view, and routes clicks on btn_send to sendError. unbind nulls those fields and
 * detaches the click listener; a second call throws, because the target reference is cleared at
 * the end.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class ReportErrorActivity_ViewBinding<T extends ReportErrorActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the btn_send view so unbind can remove its click listener.
   */
  private View view2131296385;

  @UiThread
  public ReportErrorActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the layout lacks the id or the view has another type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.group_scene = Utils.findRequiredViewAsType(source, R.id.group_scene, "field 'group_scene'", RadioGroup.class);
    target.et_detail = Utils.findRequiredViewAsType(source, R.id.et_detail, "field 'et_detail'", EditText.class);
    target.et_contact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'et_contact'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'sendError'");
    view2131296385 = view;
    // Repeat clicks in quick succession are filtered out, so a fast double tap is less likely to
    // start two sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendError();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.group_scene = null;
    target.et_detail = null;
    target.et_contact = null;

    // Removing the listener first keeps a late click from calling sendError on an activity whose
    // fields were just set to null.
    view2131296385.setOnClickListener(null);
    view2131296385 = null;

    this.target = null;
  }
}
