/*
 * Butter Knife binding for FindPwdActivity. The constructor looks up each view by id in source,
 * stores it in the activity's field and attaches listeners that forward into the activity; unbind
 * reverses all of it. Each password field gets its own TextWatcher that calls the activity's
 * afterTextChanged from onTextChanged, and the four clickable views get debounced listeners that
 * call clickEvent. Views that carry listeners are also kept in private fields here, so unbind can
 * detach them after nulling the activity's fields. unbind may run once; a second call throws
 * IllegalStateException.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class FindPwdActivity_ViewBinding<T extends FindPwdActivity> implements Unbinder {
  /**
   * Activity receiving the views; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Views and watchers are kept so unbind can detach exactly the listener instances added here.
   */
  private View etPasswordView;

  private TextWatcher etPasswordTextWatcher;

  private View ivPasswordShownView;

  private View etConfirmPasswordView;

  private TextWatcher etConfirmPasswordTextWatcher;

  private View ivConfirmShownView;

  private View btnConfirmView;

  private View btnVerifyView;

  @UiThread
  public FindPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and the quoted text names the
    // field and method in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.guide_title = Utils.findRequiredViewAsType(source, R.id.guide_title, "field 'guide_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.et_password, "field 'et_password' and method 'afterTextChanged'");
    target.et_password = Utils.castView(view, R.id.et_password, "field 'et_password'", EditText.class);
    etPasswordView = view;
    // The activity's afterTextChanged runs from onTextChanged, during the edit rather than after
    // it; this watcher's own afterTextChanged is empty.
    etPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam casts the CharSequence to the Editable that the activity method takes; p0 is
        // the field's full current text.
        target.afterTextChanged(Utils.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.iv_password_shown, "field 'iv_password_shown' and method 'clickEvent'");
    target.iv_password_shown = Utils.castView(view, R.id.iv_password_shown, "field 'iv_password_shown'", ImageView.class);
    ivPasswordShownView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // does not run clickEvent twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_confirm_password, "field 'et_confirm_password' and method 'afterTextChanged'");
    target.et_confirm_password = Utils.castView(view, R.id.et_confirm_password, "field 'et_confirm_password'", EditText.class);
    etConfirmPasswordView = view;
    // Second watcher with the same forwarding; both fields call the same activity method, which
    // re-checks both lengths.
    etConfirmPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(Utils.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etConfirmPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.iv_confirm_shown, "field 'iv_confirm_shown' and method 'clickEvent'");
    target.iv_confirm_shown = Utils.castView(view, R.id.iv_confirm_shown, "field 'iv_confirm_shown'", ImageView.class);
    ivConfirmShownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'clickEvent'");
    target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    // et_verify_code has no listener, so it is bound by type only and not kept here.
    target.et_verify_code = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'et_verify_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'btn_verify' and method 'clickEvent'");
    target.btn_verify = Utils.castView(view, R.id.btn_verify, "field 'btn_verify'", Button.class);
    btnVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are nulled first; the listener removal below uses the views kept in this object, not
    // the activity fields.
    target.titleBar = null;
    target.guide_title = null;
    target.et_password = null;
    target.iv_password_shown = null;
    target.et_confirm_password = null;
    target.iv_confirm_shown = null;
    target.btn_confirm = null;
    target.et_verify_code = null;
    target.btn_verify = null;

    ((TextView) etPasswordView).removeTextChangedListener(etPasswordTextWatcher);
    etPasswordTextWatcher = null;
    etPasswordView = null;

    ivPasswordShownView.setOnClickListener(null);
    ivPasswordShownView = null;

    ((TextView) etConfirmPasswordView).removeTextChangedListener(etConfirmPasswordTextWatcher);
    etConfirmPasswordTextWatcher = null;
    etConfirmPasswordView = null;

    ivConfirmShownView.setOnClickListener(null);
    ivConfirmShownView = null;

    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;

    btnVerifyView.setOnClickListener(null);
    btnVerifyView = null;

    this.target = null;
  }
}
