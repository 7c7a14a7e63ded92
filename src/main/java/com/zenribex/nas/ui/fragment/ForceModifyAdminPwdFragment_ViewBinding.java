/*
 * Connects the password fragment to its layout: the constructor looks up each required view in
 * source, casts it and stores it on the target fragment. It then attaches listeners and keeps its
 * own references to the views and watchers involved. Both password fields forward every text
 * change to the fragment's afterTextChanged. The two eye icons and the confirm button forward
 * their clicks to clickEvent. unbind undoes all of this once, and a second call throws.
 */
package com.zenribex.nas.ui.fragment;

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

public class ForceModifyAdminPwdFragment_ViewBinding<T extends ForceModifyAdminPwdFragment> implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Each field's view and watcher are kept as a pair so unbind can remove exactly the watcher that
   * was added here.
   */
  private View etPasswordView;
  private TextWatcher etPasswordWatcher;
  private View ivPasswordShownView;

  private View etConfirmPasswordView;
  private TextWatcher etConfirmPasswordWatcher;
  private View ivConfirmShownView;

  private View btnConfirmView;


  @UiThread
  public ForceModifyAdminPwdFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in source; the description string names the field
    // and method in that error.
    target.guide_title = Utils.findRequiredViewAsType(source, R.id.guide_title, "field 'guide_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.et_password, "field 'et_password' and method 'afterTextChanged'");
    target.et_password = Utils.castView(view, R.id.et_password, "field 'et_password'", EditText.class);
    etPasswordView = view;
    // Only onTextChanged forwards: its CharSequence is cast to Editable to fit the target method,
    // while the before and after callbacks do nothing.
    etPasswordWatcher = new TextWatcher() {
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(
            Utils.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etPasswordWatcher);
    view = Utils.findRequiredView(source, R.id.iv_password_shown, "field 'iv_password_shown' and method 'clickEvent'");
    target.iv_password_shown = Utils.castView(view, R.id.iv_password_shown, "field 'iv_password_shown'", ImageView.class);
    ivPasswordShownView = view;
    // Butter Knife's debouncing listener drops clicks that arrive too close together, then passes
    // the clicked view to clickEvent, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    // Same pattern as the first field, with a separate watcher so each field can be detached on
    // its own.
    view = Utils.findRequiredView(source, R.id.et_confirm_password, "field 'et_confirm_password' and method 'afterTextChanged'");
    target.et_confirm_password = Utils.castView(view, R.id.et_confirm_password, "field 'et_confirm_password'", EditText.class);
    etConfirmPasswordView = view;
    etConfirmPasswordWatcher = new TextWatcher() {
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(
            Utils.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etConfirmPasswordWatcher);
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
    // The confirm button shares clickEvent with the icons; only its id case sends the password.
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
    // target is read into a local first so the null check and the clearing below work on the same
    // value.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this the fragment's view fields are null, so the fragment must not touch them once it
    // is unbound.
    target.guide_title = null;
    target.et_password = null;
    target.iv_password_shown = null;
    target.et_confirm_password = null;
    target.iv_confirm_shown = null;
    target.btn_confirm = null;

    ((TextView) this.etPasswordView).removeTextChangedListener(this.etPasswordWatcher);
    // The watcher is removed just above before the references are dropped, so the field stops
    // calling into the fragment.
    this.etPasswordWatcher = null;
    this.etPasswordView = null;
    // Clearing the click listener detaches the icon from clickEvent in the same way.
    this.ivPasswordShownView.setOnClickListener(null);
    this.ivPasswordShownView = null;

    ((TextView) this.etConfirmPasswordView).removeTextChangedListener(this.etConfirmPasswordWatcher);
    this.etConfirmPasswordWatcher = null;
    this.etConfirmPasswordView = null;
    this.ivConfirmShownView.setOnClickListener(null);
    this.ivConfirmShownView = null;

    this.btnConfirmView.setOnClickListener(null);
    this.btnConfirmView = null;

    // Nulling target marks the binding as cleared, so the next unbind hits the
    // IllegalStateException above.
    this.target = null;
  }
}
