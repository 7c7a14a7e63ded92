/*
 * Binds LoginFragment's views to its fields and wires click handlers when the constructor runs,
 * then undoes both in unbind. Each clickable view is kept in a field of this class so that unbind
 * can remove its listener, including views that are only clicked and never assigned to the
 * fragment. Every lookup is required, so a layout missing any of these ids fails at bind time.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  /**
   * The fragment being bound; it is null after unbind, and that is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * These fields hold the clickable views themselves, apart from the fragment's typed fields, so
   * their listeners can still be detached after the fragment's fields are nulled.
   */
  private View ctPasswordView;

  private View ctVerifyView;

  private View btnVerifyView;

  private View btnLoginView;

  private View txRegistView;

  private View txForgetView;

  private View layoutClearView;

  private View layoutPasswordShownView;

  private View imgNasHelpView;

  private View imgNasDownloadView;

  private View layoutPhoneAreaView;

  /**
   * Must run on the main thread; source is the root view in which every id is looked up.
   */
  @UiThread
  public LoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Views without click handlers are looked up and cast in one step.
    target.layout_autoLogin = Utils.findRequiredViewAsType(source, R.id.layout_autoLogin, "field 'layout_autoLogin'", LinearLayout.class);
    target.layout_login = Utils.findRequiredViewAsType(source, R.id.layout_login, "field 'layout_login'", LinearLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    View view;
    // A clickable field is found once, cast into the fragment's field, remembered here and given a
    // listener; the description string names both the field and the handler and appears in the
    // error when the id is missing.
    view = Utils.findRequiredView(source, R.id.ct_password, "field 'ct_password' and method 'OnViewClick'");
    target.ct_password = Utils.castView(view, R.id.ct_password, "field 'ct_password'", CheckedTextView.class);
    ctPasswordView = view;
    // The debouncing listener suppresses rapid repeat clicks; all eight views in this group call
    // the same OnViewClick and pass the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ct_verify, "field 'ct_verify' and method 'OnViewClick'");
    target.ct_verify = Utils.castView(view, R.id.ct_verify, "field 'ct_verify'", CheckedTextView.class);
    ctVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'btn_verify' and method 'OnViewClick'");
    target.btn_verify = Utils.castView(view, R.id.btn_verify, "field 'btn_verify'", Button.class);
    btnVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'OnViewClick'");
    target.btn_login = Utils.castView(view, R.id.btn_login, "field 'btn_login'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnViewClick(p0);
      }
    });
    target.tx_countryCode = Utils.findRequiredViewAsType(source, R.id.tx_countryCode, "field 'tx_countryCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tx_regist, "field 'tx_regist' and method 'OnViewClick'");
    target.tx_regist = Utils.castView(view, R.id.tx_regist, "field 'tx_regist'", TextView.class);
    txRegistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tx_forget, "field 'tx_forget' and method 'OnViewClick'");
    target.tx_forget = Utils.castView(view, R.id.tx_forget, "field 'tx_forget'", TextView.class);
    txForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnViewClick(p0);
      }
    });
    target.tx_login_message = Utils.findRequiredViewAsType(source, R.id.tx_login_message, "field 'tx_login_message'", TextView.class);
    target.tx_login_progress = Utils.findRequiredViewAsType(source, R.id.tx_login_progress, "field 'tx_login_progress'", TextView.class);
    target.app_ver = Utils.findRequiredViewAsType(source, R.id.app_ver, "field 'app_ver'", TextView.class);
    target.et_phoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phoneNmuber, "field 'et_phoneNumber'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.layout_clear, "field 'layout_clear' and method 'OnViewClick'");
    target.layout_clear = Utils.castView(view, R.id.layout_clear, "field 'layout_clear'", RelativeLayout.class);
    layoutClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnViewClick(p0);
      }
    });
    target.cb_password_shown = Utils.findRequiredViewAsType(source, R.id.cb_password_shown, "field 'cb_password_shown'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_password_shown, "field 'layout_password_shown' and method 'OnViewClick'");
    target.layout_password_shown = Utils.castView(view, R.id.layout_password_shown, "field 'layout_password_shown'", RelativeLayout.class);
    layoutPasswordShownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnViewClick(p0);
      }
    });
    target.progressbar_login_progress = Utils.findRequiredViewAsType(source, R.id.progressbar_login_progress, "field 'progressbar_login_progress'", ProgressBar.class);
    // The help, download and phone-area views have only handlers and no fragment field, so each
    // view is kept only in this class.
    view = Utils.findRequiredView(source, R.id.img_nas_help, "method 'getHelp'");
    imgNasHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_nas_download, "method 'getDownload'");
    imgNasDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_phoneArea, "method 'choosePhoneArea'");
    layoutPhoneAreaView = view;
    // choosePhoneArea takes no view argument, unlike OnViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePhoneArea();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fragment fields are nulled first, then each stored view loses its listener, so the fragment
    // stops receiving clicks and no view keeps a reference to it through a listener.
    target.layout_autoLogin = null;
    target.layout_login = null;
    target.image = null;
    target.ct_password = null;
    target.ct_verify = null;
    target.btn_verify = null;
    target.btn_login = null;
    target.tx_countryCode = null;
    target.tx_regist = null;
    target.tx_forget = null;
    target.tx_login_message = null;
    target.tx_login_progress = null;
    target.app_ver = null;
    target.et_phoneNumber = null;
    target.et_password = null;
    target.layout_clear = null;
    target.cb_password_shown = null;
    target.layout_password_shown = null;
    target.progressbar_login_progress = null;

    // Every stored view is non-null here because the constructor assigns all eleven before
    // returning; a failed lookup throws before this object can be used.
    ctPasswordView.setOnClickListener(null);
    ctPasswordView = null;
    ctVerifyView.setOnClickListener(null);
    ctVerifyView = null;
    btnVerifyView.setOnClickListener(null);
    btnVerifyView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    txRegistView.setOnClickListener(null);
    txRegistView = null;
    txForgetView.setOnClickListener(null);
    txForgetView = null;
    layoutClearView.setOnClickListener(null);
    layoutClearView = null;
    layoutPasswordShownView.setOnClickListener(null);
    layoutPasswordShownView = null;
    imgNasHelpView.setOnClickListener(null);
    imgNasHelpView = null;
    imgNasDownloadView.setOnClickListener(null);
    imgNasDownloadView = null;
    layoutPhoneAreaView.setOnClickListener(null);
    layoutPhoneAreaView = null;

    // Clearing target last marks the binding as released.
    this.target = null;
  }
}
