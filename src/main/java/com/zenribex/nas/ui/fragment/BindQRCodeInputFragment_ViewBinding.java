/*
 * Connects a BindQRCodeInputFragment to its layout: it stores the toolbar, two texts, the
 * bind_by_lan text and the code input in fields. It wires two debounced clicks, bind_by_lan to
 * onClickBindByLan and the next button to onClickNext. unbind nulls the five fields, detaches both
 * listeners and clears target, so a second call throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.CardInputEditText;

public class BindQRCodeInputFragment_ViewBinding<T extends BindQRCodeInputFragment> implements Unbinder {
  protected T target;

  /**
   * Same view as target.bind_by_lan, kept so its listener can be removed after that field is
   * nulled.
   */
  private View bindByLanView;

  /**
   * The next button has no fragment field, so this is unbind's only handle on it.
   */
  private View btnNextView;

  @UiThread
  public BindQRCodeInputFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tx_guide = Utils.findRequiredViewAsType(source, R.id.tx_guide, "field 'tx_guide'", TextView.class);
    // One lookup serves both the field and the click handler; castView then requires a TextView.
    view = Utils.findRequiredView(source, R.id.bind_by_lan, "field 'bind_by_lan' and method 'onClickBindByLan'");
    target.bind_by_lan = Utils.castView(view, R.id.bind_by_lan, "field 'bind_by_lan'", TextView.class);
    bindByLanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBindByLan();
      }
    });
    // Lookups run in order, so if an earlier id is missing, binding stops before the later views
    // are set.
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", CardInputEditText.class);
    target.tx_title = Utils.findRequiredViewAsType(source, R.id.tx_title, "field 'tx_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClickNext'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tx_guide = null;
    target.bind_by_lan = null;
    target.et_code = null;
    target.tx_title = null;

    bindByLanView.setOnClickListener(null);
    bindByLanView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
