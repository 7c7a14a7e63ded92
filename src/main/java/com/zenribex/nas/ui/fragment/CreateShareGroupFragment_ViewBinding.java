/*
 * Binds the edit field, back icon, select-all text view and title text of
 * CreateShareGroupFragment's layout to its fields, and nulls them again on unbind. The fragment
 * must not use those fields before the constructor runs or after unbind.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.EditTextButtonView;

public class CreateShareGroupFragment_ViewBinding<T extends CreateShareGroupFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CreateShareGroupFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a wrong view type makes the lookup throw, and the message names the field.
    target.edit_view = Utils.findRequiredViewAsType(source, R.id.edit_view, "field 'edit_view'", EditTextButtonView.class);
    target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'tvTitleBack'", ImageView.class);
    target.tvSelectBtn = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_select_all, "field 'tvSelectBtn'", TextView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice fails here, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edit_view = null;
    target.tvTitleBack = null;
    target.tvSelectBtn = null;
    target.tvTitleText = null;

    this.target = null;
  }
}
