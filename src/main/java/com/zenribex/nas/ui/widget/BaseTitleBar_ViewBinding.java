/*
 * Binding object that ButterKnife creates when BaseTitleBar's constructor calls ButterKnife.bind.
 * Its constructor finds each child view by id inside the inflated layout and assigns it into the
 * bar's matching package-private field. unbind later sets every one of those fields back to null,
 * and clearing target marks the binding as used up.
 */
package com.zenribex.nas.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class BaseTitleBar_ViewBinding<T extends BaseTitleBar> implements Unbinder {
  /**
   * Holds the bar until unbind; a null value means the bindings are already cleared.
   */
  protected T target;

  @UiThread
  public BaseTitleBar_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup fails if the id is missing from the layout or the view is not of the
    // requested class, and the quoted field description names the field in that error.
    target.left_buttons = Utils.findRequiredViewAsType(source, R.id.left_buttons, "field 'left_buttons'", RelativeLayout.class);
    target.right_buttons = Utils.findRequiredViewAsType(source, R.id.right_buttons, "field 'right_buttons'", RelativeLayout.class);
    target.fw_title_back = Utils.findRequiredViewAsType(source, R.id.fw_title_back, "field 'fw_title_back'", ImageView.class);
    // This lookup is untyped because the field is declared as a plain View.
    target.fw_task_layout = Utils.findRequiredView(source, R.id.fw_task_layout, "field 'fw_task_layout'");
    target.fw_select_all = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_select_all, "field 'fw_select_all'", TextView.class);
    target.fw_title_text = Utils.findRequiredViewAsType(source, R.id.fw_title_text, "field 'fw_title_text'", TextView.class);
    target.fw_sub_title_text = Utils.findRequiredViewAsType(source, R.id.fw_title_sub_text, "field 'fw_sub_title_text'", TextView.class);
    target.tx_count_red_dot = Utils.findRequiredViewAsType(source, R.id.tx_count_red_dot, "field 'tx_count_red_dot'", TextView.class);
    target.fw_btn_plus = Utils.findRequiredViewAsType(source, R.id.fw_btn_plus, "field 'fw_btn_plus'", ImageView.class);
    target.fw_btn_edit = Utils.findRequiredViewAsType(source, R.id.fw_btn_edit, "field 'fw_btn_edit'", ImageView.class);
    target.fw_cancel = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_cancel, "field 'fw_cancel'", ImageView.class);
    target.task_bar_state = Utils.findRequiredViewAsType(source, R.id.task_bar_state, "field 'task_bar_state'", ImageView.class);
    target.task_bar_count = Utils.findRequiredViewAsType(source, R.id.task_bar_count, "field 'task_bar_count'", TextView.class);
    target.task_bar_failed = Utils.findRequiredViewAsType(source, R.id.task_bar_failed, "field 'task_bar_failed'", ImageView.class);
    target.fw_txt_left = Utils.findRequiredViewAsType(source, R.id.fw_txt_left, "field 'fw_txt_left'", TextView.class);
    target.fw_txt_right = Utils.findRequiredViewAsType(source, R.id.fw_txt_right, "field 'fw_txt_right'", TextView.class);
    target.fw_btn_admin = Utils.findRequiredViewAsType(source, R.id.fw_btn_admin, "field 'fw_btn_admin'", ImageView.class);
    target.fw_btn_userchange = Utils.findRequiredViewAsType(source, R.id.fw_change_user, "field 'fw_btn_userchange'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these assignments, any BaseTitleBar method that touches a view would hit a null field,
    // so unbind must come only once the bar is no longer in use.
    target.left_buttons = null;
    target.right_buttons = null;
    target.fw_title_back = null;
    target.fw_task_layout = null;
    target.fw_select_all = null;
    target.fw_title_text = null;
    target.fw_sub_title_text = null;
    target.tx_count_red_dot = null;
    target.fw_btn_plus = null;
    target.fw_btn_edit = null;
    target.fw_cancel = null;
    target.task_bar_state = null;
    target.task_bar_count = null;
    target.task_bar_failed = null;
    target.fw_txt_left = null;
    target.fw_txt_right = null;
    target.fw_btn_admin = null;
    target.fw_btn_userchange = null;

    this.target = null;
  }
}
