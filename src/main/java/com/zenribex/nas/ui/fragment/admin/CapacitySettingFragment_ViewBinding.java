/*
 * Connects CapacitySettingFragment to its layout. The constructor looks up each required view by
 * id, assigns it to the fragment's fields, and routes the value field's text changes and the
 * confirm button's clicks to the fragment's handlers. unbind undoes all of this and clears the
 * fragment's view fields.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.PopSpinnerView;

public class CapacitySettingFragment_ViewBinding<T extends CapacitySettingFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove exactly the listeners the constructor added.
   */
  private View etCapacityValueView;
  private TextWatcher etCapacityValueTextWatcher;
  private View btnConfirmView;

  @UiThread
  public CapacitySettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.et_capacity_value, "field 'mEtCapacityValue' and method 'afterTextChanged'");
    target.mEtCapacityValue = Utils.castView(view, R.id.et_capacity_value, "field 'mEtCapacityValue'", EditText.class);
    etCapacityValueView = view;
    // Only onTextChanged forwards: it casts the CharSequence to Editable and calls the fragment
    // method named afterTextChanged, so the fragment reacts during each change rather than after
    // it.
    etCapacityValueTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(Utils.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(etCapacityValueTextWatcher);
    target.mSpCapacityUnit = Utils.findRequiredViewAsType(source, R.id.sp_capacity_unit, "field 'mSpCapacityUnit'", PopSpinnerView.class);
    target.mSetTip = Utils.findRequiredViewAsType(source, R.id.tv_set_tip, "field 'mSetTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'clickEvent'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    btnConfirmView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs the re-enable it
    // posts, so a quick double tap calls clickEvent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.baseTitleBar = null;
    target.mEtCapacityValue = null;
    target.mSpCapacityUnit = null;
    target.mSetTip = null;
    target.mBtnConfirm = null;

    ((TextView) etCapacityValueView).removeTextChangedListener(etCapacityValueTextWatcher);
    etCapacityValueTextWatcher = null;
    etCapacityValueView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;

    this.target = null;
  }
}
