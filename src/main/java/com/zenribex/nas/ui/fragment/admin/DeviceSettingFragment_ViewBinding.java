/*
 * Connects DeviceSettingFragment to its inflated layout. The constructor looks up each view by
 * resource id, casts it and stores it in the fragment's fields, and hooks six clickable rows to
 * the fragment's clickEvent through debouncing listeners. The clickable views are also kept in
 * this object's own fields so that unbind can later detach their listeners. The constructor must
 * run on the UI thread with a fully inflated source view. unbind may be called only once, and
 * after it the fragment's view fields are null.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.suke.widget.SwitchButton;

/**
 * T is bounded by DeviceSettingFragment, so this binder can fill the same fields on any subclass
 * of that fragment.
 */
public class DeviceSettingFragment_ViewBinding<T extends DeviceSettingFragment> implements Unbinder {
  /**
   * Holds the fragment from construction until unbind and is null afterwards, which is how unbind
   * detects a second call.
   */
  protected T target;

  /**
   * Each private view field keeps one clickable row only so that unbind can clear its listener.
   */
  private View rlDownLoadSettingView;

  private View rlTimerSwitchView;

  private View laySambaSettingsView;

  private View rlRebootDeviceView;

  private View layoutDeviceTimezoneView;

  /**
   * The sleep row has no field on the fragment, so this is the binder's only reference to it.
   */
  private View layoutDeviceSleepView;

  @UiThread
  public DeviceSettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for every view that needs a listener, whether or not it also fills a fragment field.
    View view;
    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing
    // from the layout or the view has another type, so a layout that drops one of these ids fails
    // at binding rather than leaving a null field.
    target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
    target.layout_allow_remote_binding = Utils.findRequiredViewAsType(source, R.id.layout_allow_remote_binding, "field 'layout_allow_remote_binding'", RelativeLayout.class);
    target.layout_allow_local_binding = Utils.findRequiredViewAsType(source, R.id.layout_allow_local_binding, "field 'layout_allow_local_binding'", RelativeLayout.class);
    // For click-bound views the lookup and the cast are split: the untyped view gets the listener
    // and is saved for unbind, while the cast copy goes to the fragment field.
    view = Utils.findRequiredView(source, R.id.layout_download_setting, "field 'rlDownLoadSetting' and method 'clickEvent'");
    target.rlDownLoadSetting = Utils.castView(view, R.id.layout_download_setting, "field 'rlDownLoadSetting'", RelativeLayout.class);
    rlDownLoadSettingView = view;
    // DebouncingOnClickListener drops clicks that arrive before its posted re-enable has run on
    // the main thread, so a fast double tap on the row reaches clickEvent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six clickable rows call the same clickEvent, so the view passed in is all that
        // method receives to tell the rows apart.
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_timer_switch, "field 'rlTimerSwitch' and method 'clickEvent'");
    target.rlTimerSwitch = Utils.castView(view, R.id.layout_timer_switch, "field 'rlTimerSwitch'", RelativeLayout.class);
    rlTimerSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    // The switch buttons, the self-boot and face-service rows and the status texts are bound as
    // fields only, and no listener is attached to them here.
    target.btnRemoteBindSwitch = Utils.findRequiredViewAsType(source, R.id.btn_remote_bind_allow_switch, "field 'btnRemoteBindSwitch'", SwitchButton.class);
    target.btnLocalBindSwitch = Utils.findRequiredViewAsType(source, R.id.btn_local_bind_allow_switch, "field 'btnLocalBindSwitch'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.layout_samba_settings, "field 'layout_samba_settings' and method 'clickEvent'");
    target.layout_samba_settings = Utils.castView(view, R.id.layout_samba_settings, "field 'layout_samba_settings'", RelativeLayout.class);
    laySambaSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_reboot_device, "field 'rlRebootDevice' and method 'clickEvent'");
    target.rlRebootDevice = Utils.castView(view, R.id.layout_reboot_device, "field 'rlRebootDevice'", RelativeLayout.class);
    rlRebootDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    target.rlSelfBootDevice = Utils.findRequiredViewAsType(source, R.id.layout_self_boot_device, "field 'rlSelfBootDevice'", RelativeLayout.class);
    target.btnAutoBoot = Utils.findRequiredViewAsType(source, R.id.btn_self_boot_switch, "field 'btnAutoBoot'", SwitchButton.class);
    target.rlFaceService = Utils.findRequiredViewAsType(source, R.id.layout_face_service, "field 'rlFaceService'", RelativeLayout.class);
    target.btnFaceService = Utils.findRequiredViewAsType(source, R.id.btn_face_service_switch, "field 'btnFaceService'", SwitchButton.class);
    target.tx_sleep_time = Utils.findRequiredViewAsType(source, R.id.tx_sleep_time, "field 'tx_sleep_time'", TextView.class);
    target.tx_timer_status = Utils.findRequiredViewAsType(source, R.id.tx_timer_status, "field 'tx_timer_status'", TextView.class);
    target.tx_samba_status = Utils.findRequiredViewAsType(source, R.id.tx_samba_status, "field 'tx_samba_status'", TextView.class);
    target.tv_self_boot_subhead = Utils.findRequiredViewAsType(source, R.id.tv_self_boot_subhead, "field 'tv_self_boot_subhead'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_device_timezone, "field 'layout_device_timezone' and method 'clickEvent'");
    target.layout_device_timezone = Utils.castView(view, R.id.layout_device_timezone, "field 'layout_device_timezone'", RelativeLayout.class);
    layoutDeviceTimezoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    target.tx_timezone = Utils.findRequiredViewAsType(source, R.id.tx_timezone, "field 'tx_timezone'", TextView.class);
    // The sleep row is bound only for its click, so it is never cast and its description names
    // only the method.
    view = Utils.findRequiredView(source, R.id.layout_device_sleep, "method 'clickEvent'");
    layoutDeviceSleepView = view;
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
    // Copied to a local so that the null check and the clearing below work on one reference.
    T target = this.target;
    // A second unbind throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's fields drops its references to views of the layout being discarded.
    target.baseTitleBar = null;
    target.layout_allow_remote_binding = null;
    target.layout_allow_local_binding = null;
    target.rlDownLoadSetting = null;
    target.rlTimerSwitch = null;
    target.btnRemoteBindSwitch = null;
    target.btnLocalBindSwitch = null;
    target.layout_samba_settings = null;
    target.rlRebootDevice = null;
    target.rlSelfBootDevice = null;
    target.btnAutoBoot = null;
    target.rlFaceService = null;
    target.btnFaceService = null;
    target.tx_sleep_time = null;
    target.tx_timer_status = null;
    target.tx_samba_status = null;
    target.tv_self_boot_subhead = null;
    target.layout_device_timezone = null;
    target.tx_timezone = null;

    // Each anonymous listener holds the target, so listeners are removed before the saved views
    // are dropped; otherwise the fragment would stay reachable from those views.
    rlDownLoadSettingView.setOnClickListener(null);
    rlDownLoadSettingView = null;
    rlTimerSwitchView.setOnClickListener(null);
    rlTimerSwitchView = null;
    laySambaSettingsView.setOnClickListener(null);
    laySambaSettingsView = null;
    rlRebootDeviceView.setOnClickListener(null);
    rlRebootDeviceView = null;
    layoutDeviceTimezoneView.setOnClickListener(null);
    layoutDeviceTimezoneView = null;
    layoutDeviceSleepView.setOnClickListener(null);
    layoutDeviceSleepView = null;

    // Clearing target last marks this binder as used, which the check above relies on.
    this.target = null;
  }
}
