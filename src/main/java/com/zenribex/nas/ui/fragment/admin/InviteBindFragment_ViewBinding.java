/*
 * Connects InviteBindFragment's annotated view fields and its send-button handler to views found
 * under a layout root, and undoes that on unbind. The constructor looks up each view by id and
 * fails if any is missing or of the wrong type. Debounced clicks on btn_send are routed to
 * sendInviteBind. unbind nulls the fields and the listener so the views are no longer referenced.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class InviteBindFragment_ViewBinding<T extends InviteBindFragment> implements Unbinder {
  protected T target;

  /**
   * The button view is kept separately so that unbind can remove its click listener after
   * target.btn_send has been cleared.
   */
  private View btnSendView;

  @UiThread
  public InviteBindFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.tx_url = Utils.findRequiredViewAsType(source, R.id.tx_url, "field 'tx_url'", TextView.class);
    target.tx_message = Utils.findRequiredViewAsType(source, R.id.tx_message, "field 'tx_message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btn_send' and method 'sendInviteBind'");
    target.btn_send = Utils.castView(view, R.id.btn_send, "field 'btn_send'", Button.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendInviteBind();
      }
    });
    target.ivQRCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQRCode'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.tx_url = null;
    target.tx_message = null;
    target.btn_send = null;
    target.ivQRCode = null;

    btnSendView.setOnClickListener(null);
    btnSendView = null;

    this.target = null;
  }
}
