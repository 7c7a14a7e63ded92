/*
 * Connects a DeviceBindFragment to its layout. btn_refresh and btn_refresh_devices are bound both
 * as fields and as click sources, calling onBtnClick and refreshDeiveList. The recycler view, the
 * MultipleStatusView and tx_deviceSelect are fields only, while btn_help and btn_dowmload are
 * click-only, calling getHelp and getDownload. Every click goes through a debounced listener.
 * unbind nulls the five fields, detaches all four listeners using the views kept here and clears
 * target, so a second call throws.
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

public class DeviceBindFragment_ViewBinding<T extends DeviceBindFragment> implements Unbinder {
  protected T target;

  /**
   * These four fields hold every clicked view, including the two also stored on the fragment, so
   * unbind can detach listeners apart from the fragment's fields.
   */
  private View btnRefreshView;

  private View btnRefreshDevicesView;

  private View btnHelpView;

  private View btnDowmloadView;

  @UiThread
  public DeviceBindFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A single lookup per button feeds both the fragment field and the listener, so both refer to
    // the same view.
    view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'btn_refresh' and method 'onBtnClick'");
    target.btn_refresh = Utils.castView(view, R.id.btn_refresh, "field 'btn_refresh'", Button.class);
    btnRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_refresh_devices, "field 'btn_refresh_devices' and method 'refreshDeiveList'");
    target.btn_refresh_devices = Utils.castView(view, R.id.btn_refresh_devices, "field 'btn_refresh_devices'", Button.class);
    btnRefreshDevicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshDeiveList();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The layout id statusview differs in case from the field name statusView; the lookup goes by
    // the id.
    target.statusView = Utils.findRequiredViewAsType(source, R.id.statusview, "field 'statusView'", MultipleStatusView.class);
    target.tx_deviceSelect = Utils.findRequiredViewAsType(source, R.id.tx_deviceSelect, "field 'tx_deviceSelect'", TextView.class);
    // btn_help and btn_dowmload have no fragment field; the listener is their only link to the
    // fragment.
    view = Utils.findRequiredView(source, R.id.btn_help, "method 'getHelp'");
    btnHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dowmload, "method 'getDownload'");
    btnDowmloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getDownload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btn_refresh = null;
    target.btn_refresh_devices = null;
    target.recyclerView = null;
    target.statusView = null;
    target.tx_deviceSelect = null;

    btnRefreshView.setOnClickListener(null);
    btnRefreshView = null;
    btnRefreshDevicesView.setOnClickListener(null);
    btnRefreshDevicesView = null;
    btnHelpView.setOnClickListener(null);
    btnHelpView = null;
    btnDowmloadView.setOnClickListener(null);
    btnDowmloadView = null;

    this.target = null;
  }
}
