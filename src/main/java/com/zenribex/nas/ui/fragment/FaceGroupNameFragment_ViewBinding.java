/*
 * Binds the edit view, back icon, right-hand title button and title text of a
 * FaceGroupNameFragment to its fields by id. unbind nulls those fields and then its own target, so
 * calling it again throws. No click handlers are bound here, because the fragment sets its own
 * listeners.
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

public class FaceGroupNameFragment_ViewBinding<T extends FaceGroupNameFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FaceGroupNameFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view is not of the requested type.
    target.edit_view = Utils.findRequiredViewAsType(source, R.id.edit_view, "field 'edit_view'", EditTextButtonView.class);
    target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'tvTitleBack'", ImageView.class);
    target.tvSelectBtn = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_select_all, "field 'tvSelectBtn'", TextView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means these bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edit_view = null;
    target.tvTitleBack = null;
    target.tvSelectBtn = null;
    target.tvTitleText = null;

    this.target = null;
  }
}
