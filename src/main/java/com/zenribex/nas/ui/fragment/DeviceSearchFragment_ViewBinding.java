/*
 * Connects DeviceSearchFragment's annotated fields and click handlers to views in its layout, and
 * undoes that in unbind. The constructor fills four view fields and attaches debounced click
 * listeners to the refresh button and the help image. It keeps both clicked views so unbind can
 * remove their listeners.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.classic.common.MultipleStatusView;
import com.zenribex.nas.R;

public class DeviceSearchFragment_ViewBinding<T extends DeviceSearchFragment> implements Unbinder {
  protected T target;

  private View view2131296376;

  private View view2131296621;

  @UiThread
  public DeviceSearchFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a missing id or wrong view type throws instead of leaving a null
    // field.
    target.statusView = Utils.findRequiredViewAsType(source, R.id.statusview, "field 'statusView'", MultipleStatusView.class);
    // The refresh button is both a bound field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'btn_refresh' and method 'onBtnClick'");
    target.btn_refresh = Utils.castView(view, R.id.btn_refresh, "field 'btn_refresh'", Button.class);
    view2131296376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tx_deviceSelect = Utils.findRequiredViewAsType(source, R.id.tx_deviceSelect, "field 'tx_deviceSelect'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_nas_help, "method 'getHelp'");
    view2131296621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getHelp();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared first, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;
    target.btn_refresh = null;
    target.recyclerView = null;
    target.tx_deviceSelect = null;

    // Listeners are removed so the views no longer call into the fragment after unbinding.
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
    view2131296621.setOnClickListener(null);
    view2131296621 = null;
  }
}
