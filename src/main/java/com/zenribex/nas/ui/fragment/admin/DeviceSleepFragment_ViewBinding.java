/*
 * Connects DeviceSleepFragment to its layout. The constructor finds the title bar, the five choice
 * indicators and the OK button by id, stores them in the fragment's fields, and attaches
 * debouncing click listeners that call the matching fragment handler. Each clickable view is also
 * kept here so that unbind can detach its listener. unbind nulls the fragment's fields and throws
 * if run twice.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class DeviceSleepFragment_ViewBinding<T extends DeviceSleepFragment> implements Unbinder {
  protected T target;

  /**
   * Each private view field mirrors a clickable fragment field and exists only so that unbind can
   * clear its listener.
   */
  private View cb15View;

  private View cb30View;

  private View cb60View;

  private View cb120View;

  private View cbNeverView;

  private View btnOkView;

  @UiThread
  public DeviceSleepFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws an exception naming the quoted field if the title bar id is absent or the view is not
    // a BaseTitleBar.
    target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
    view = Utils.findRequiredView(source, R.id.cb_15, "field 'cb_15' and method 'setSleep15'");
    target.cb_15 = Utils.castView(view, R.id.cb_15, "field 'cb_15'", ImageView.class);
    cb15View = view;
    // Debouncing drops a click that arrives before its posted re-enable has run, so a fast double
    // tap triggers one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSleep15();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_30, "field 'cb_30' and method 'setSleep30'");
    target.cb_30 = Utils.castView(view, R.id.cb_30, "field 'cb_30'", ImageView.class);
    cb30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSleep30();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_60, "field 'cb_60' and method 'setSleep60'");
    target.cb_60 = Utils.castView(view, R.id.cb_60, "field 'cb_60'", ImageView.class);
    cb60View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSleep60();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_120, "field 'cb_120' and method 'setSleep120'");
    target.cb_120 = Utils.castView(view, R.id.cb_120, "field 'cb_120'", ImageView.class);
    cb120View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSleep120();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_never, "field 'cb_never' and method 'setSleepNever'");
    target.cb_never = Utils.castView(view, R.id.cb_never, "field 'cb_never'", ImageView.class);
    cbNeverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSleepNever();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'setSleepTime'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    btnOkView = view;
    // OK calls the no-argument setSleepTime, which forwards the fragment's pending value; the
    // one-argument overload is not called from this binder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSleepTime();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.baseTitleBar = null;
    target.cb_15 = null;
    target.cb_30 = null;
    target.cb_60 = null;
    target.cb_120 = null;
    target.cb_never = null;
    target.btn_ok = null;

    // The anonymous listeners hold the target, so they are removed before the saved views are
    // dropped.
    cb15View.setOnClickListener(null);
    cb15View = null;
    cb30View.setOnClickListener(null);
    cb30View = null;
    cb60View.setOnClickListener(null);
    cb60View = null;
    cb120View.setOnClickListener(null);
    cb120View = null;
    cbNeverView.setOnClickListener(null);
    cbNeverView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;

    this.target = null;
  }
}
