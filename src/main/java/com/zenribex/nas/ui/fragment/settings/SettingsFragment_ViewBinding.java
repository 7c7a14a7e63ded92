/*
 * Binds SettingsFragment's annotated fields to views in the inflated layout, and wires six
 * clickable layouts to the fragment's handler methods through debouncing click listeners. The
 * constructor does all the binding at once, and it throws if a required view is missing or has the
 * wrong type. unbind undoes this: it nulls the fields, removes every listener and drops the
 * target. It may be called only once.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  protected T target;

  /**
   * Each of these six fields keeps one clickable view so that unbind can detach its listener
   * later. Two of them, the help and device layouts, are also stored in target fields.
   */
  private View view2131296780;

  private View view2131296761;

  private View view2131296754;

  private View view2131296824;

  private View view2131296836;

  private View view2131296744;

  @UiThread
  public SettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description strings are used only in the exception raised when a view is missing or has
    // the wrong type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.tx_device_title = Utils.findRequiredViewAsType(source, R.id.tx_device_title, "field 'tx_device_title'", TextView.class);
    target.tx_cache = Utils.findRequiredViewAsType(source, R.id.tx_cache, "field 'tx_cache'", TextView.class);
    target.fw_red_dot = Utils.findRequiredViewAsType(source, R.id.fw_red_dot, "field 'fw_red_dot'", ImageView.class);
    target.app_red_dot = Utils.findRequiredViewAsType(source, R.id.app_red_dot, "field 'app_red_dot'", ImageView.class);
    // layout_help is both a field and a click source, so it is looked up once, cast for the field,
    // and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.layout_help, "field 'layout_help' and method 'gotoHelp'");
    target.layout_help = Utils.castView(view, R.id.layout_help, "field 'layout_help'", RelativeLayout.class);
    view2131296780 = view;
    // The debouncing listener ignores rapid repeated taps, so one quick double tap does not run
    // gotoHelp twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_device, "field 'layout_device' and method 'gotoDeviceInfo'");
    target.layout_device = Utils.castView(view, R.id.layout_device, "field 'layout_device'", RelativeLayout.class);
    view2131296761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoDeviceInfo();
      }
    });
    target.tx_mode = Utils.findRequiredViewAsType(source, R.id.tx_mode, "field 'tx_mode'", TextView.class);
    // layout_cache, layout_security, layout_tag and layout_app have no target fields, so only
    // their views are kept for unbind.
    view = Utils.findRequiredView(source, R.id.layout_cache, "method 'clearCache'");
    view2131296754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_security, "method 'gotoSecuritySetting'");
    view2131296824 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSecuritySetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_tag, "method 'gotoTagManager'");
    view2131296836 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoTagManager();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_app, "method 'gotoAppInfo'");
    view2131296744 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAppInfo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first call already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.tx_device_title = null;
    target.tx_cache = null;
    target.fw_red_dot = null;
    target.app_red_dot = null;
    target.layout_help = null;
    target.layout_device = null;
    target.tx_mode = null;

    // Removing each listener drops the anonymous listener's reference to the fragment, so the
    // fragment is no longer reachable through these views.
    view2131296780.setOnClickListener(null);
    view2131296780 = null;
    view2131296761.setOnClickListener(null);
    view2131296761 = null;
    view2131296754.setOnClickListener(null);
    view2131296754 = null;
    view2131296824.setOnClickListener(null);
    view2131296824 = null;
    view2131296836.setOnClickListener(null);
    view2131296836 = null;
    view2131296744.setOnClickListener(null);
    view2131296744 = null;

    this.target = null;
  }
}
