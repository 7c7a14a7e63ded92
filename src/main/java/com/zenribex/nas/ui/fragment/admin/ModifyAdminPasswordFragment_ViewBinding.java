/*
 * Connects the views of a password-change screen to a fragment. The constructor finds the title
 * bar, three password fields, three toggle images and a confirm button in the source view, stores
 * each in the fragment's fields, and attaches listeners that call back into the fragment. Each
 * edit in any password field reaches the fragment's afterTextChanged, and each click on a toggle
 * image or the button reaches its clickEvent. The private fields keep every listened view and
 * watcher so that unbind can detach exactly those listeners; unbind works once, after
 * construction.
 */
package com.zenribex.nas.ui.fragment.admin;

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

public class ModifyAdminPasswordFragment_ViewBinding<T extends ModifyAdminPasswordFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind; unbind treats null here as the sign
   * that the bindings were already cleared.
   */
  protected T target;

  /**
   * Each listened view is kept apart from the target's field because unbind nulls the target
   * fields first and still needs these views to remove their listeners.
   */
  private View etOriginPasswordView;

  /**
   * The watcher instance is kept so that the same object can be passed to
   * removeTextChangedListener in unbind; removal matches the instance that was added.
   */
  private TextWatcher etOriginPasswordWatcher;

  private View ivFirstShownView;

  private View etNewPasswordView;

  private TextWatcher etNewPasswordWatcher;

  private View ivSecondShownView;

  private View etConfirmPasswordView;

  private TextWatcher etConfirmPasswordWatcher;

  private View ivThirdShownView;

  private View btnConfirmView;

  @UiThread
  public ModifyAdminPasswordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
    view = Utils.findRequiredView(source, R.id.et_origin_password, "field 'etOriginPassword' and method 'afterTextChanged'");
    target.etOriginPassword = Utils.castView(view, R.id.et_origin_password, "field 'etOriginPassword'", EditText.class);
    etOriginPasswordView = view;
    // Only onTextChanged does work. It casts the current text to Editable and passes it to the
    // fragment's afterTextChanged, so the fragment hears about every change; the other two
    // callbacks are empty.
    etOriginPasswordWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(Utils.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etOriginPasswordWatcher);
    view = Utils.findRequiredView(source, R.id.iv_first_shown, "field 'ivFirstShown' and method 'clickEvent'");
    target.ivFirstShown = Utils.castView(view, R.id.iv_first_shown, "field 'ivFirstShown'", ImageView.class);
    ivFirstShownView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, so a quick double tap calls clickEvent once. The fragment tells the three images
    // and the button apart by the View passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_new_password, "field 'etNewPassword' and method 'afterTextChanged'");
    target.etNewPassword = Utils.castView(view, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
    etNewPasswordView = view;
    // Same shape as the first watcher; all three fields feed one afterTextChanged, so the fragment
    // cannot tell from the call which field changed.
    etNewPasswordWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(Utils.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etNewPasswordWatcher);
    view = Utils.findRequiredView(source, R.id.iv_second_shown, "field 'ivSecondShown' and method 'clickEvent'");
    target.ivSecondShown = Utils.castView(view, R.id.iv_second_shown, "field 'ivSecondShown'", ImageView.class);
    ivSecondShownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_confirm_password, "field 'etConfirmPassword' and method 'afterTextChanged'");
    target.etConfirmPassword = Utils.castView(view, R.id.et_confirm_password, "field 'etConfirmPassword'", EditText.class);
    etConfirmPasswordView = view;
    etConfirmPasswordWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(Utils.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etConfirmPasswordWatcher);
    view = Utils.findRequiredView(source, R.id.iv_third_shown, "field 'ivThirdShown' and method 'clickEvent'");
    target.ivThirdShown = Utils.castView(view, R.id.iv_third_shown, "field 'ivThirdShown'", ImageView.class);
    ivThirdShownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    // The confirm button shares clickEvent with the three toggle images.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'clickEvent'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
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
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's view fields lets the views be collected once the fragment's view is
    // gone.
    target.baseTitleBar = null;
    target.etOriginPassword = null;
    target.ivFirstShown = null;
    target.etNewPassword = null;
    target.ivSecondShown = null;
    target.etConfirmPassword = null;
    target.ivThirdShown = null;
    target.btnConfirm = null;

    ((TextView) etOriginPasswordView).removeTextChangedListener(etOriginPasswordWatcher);
    etOriginPasswordWatcher = null;
    etOriginPasswordView = null;
    ivFirstShownView.setOnClickListener(null);
    ivFirstShownView = null;
    ((TextView) etNewPasswordView).removeTextChangedListener(etNewPasswordWatcher);
    etNewPasswordWatcher = null;
    etNewPasswordView = null;
    ivSecondShownView.setOnClickListener(null);
    ivSecondShownView = null;
    ((TextView) etConfirmPasswordView).removeTextChangedListener(etConfirmPasswordWatcher);
    etConfirmPasswordWatcher = null;
    etConfirmPasswordView = null;
    ivThirdShownView.setOnClickListener(null);
    ivThirdShownView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;

    // Nulled last, so the check at the top rejects any later call.
    this.target = null;
  }
}
