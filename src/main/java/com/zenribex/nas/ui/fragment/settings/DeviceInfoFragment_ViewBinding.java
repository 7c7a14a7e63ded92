/*
 * Looks up the device-info screen's views in a layout root, stores them on a DeviceInfoFragment,
 * and makes five rows call fragment methods when clicked; unbind undoes all of it. The constructor
 * runs once per bind and fills the target's fields. For each clickable row it also keeps the row's
 * view in a private field, because unbind must reach those views to detach their listeners. unbind
 * may run only once for each binding, since it clears target at its end and a second call then
 * throws.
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

public class DeviceInfoFragment_ViewBinding<T extends DeviceInfoFragment> implements Unbinder {
  protected T target;

  /**
   * Each of the five private View fields holds one clicked row (this one is layout_ota) only so
   * unbind can remove its listener; they are non-null from the end of the constructor until
   * unbind.
   */
  private View view2131296808;

  private View view2131296826;

  private View view2131296804;

  private View view2131296835;

  private View view2131296847;

  @UiThread
  public DeviceInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception if the id is absent or the view has another
    // type, and the quoted text names the field in that message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.tx_device_name = Utils.findRequiredViewAsType(source, R.id.tx_device_name, "field 'tx_device_name'", TextView.class);
    target.tx_device_nickname = Utils.findRequiredViewAsType(source, R.id.tx_device_nickname, "field 'tx_device_nickname'", TextView.class);
    target.tx_mac = Utils.findRequiredViewAsType(source, R.id.tx_mac, "field 'tx_mac'", TextView.class);
    target.tx_type = Utils.findRequiredViewAsType(source, R.id.tx_type, "field 'tx_type'", TextView.class);
    target.tx_ip = Utils.findRequiredViewAsType(source, R.id.tx_ip, "field 'tx_ip'", TextView.class);
    target.tx_mask = Utils.findRequiredViewAsType(source, R.id.tx_mask, "field 'tx_mask'", TextView.class);
    target.tx_mcu = Utils.findRequiredViewAsType(source, R.id.tx_mcu, "field 'tx_mcu'", TextView.class);
    // The field fw_ver is filled from the view with id tx_fw; the field name and the id differ.
    target.fw_ver = Utils.findRequiredViewAsType(source, R.id.tx_fw, "field 'fw_ver'", TextView.class);
    target.more_red_dot = Utils.findRequiredViewAsType(source, R.id.more_red_dot, "field 'more_red_dot'", ImageView.class);
    target.layout_mcu = Utils.findRequiredViewAsType(source, R.id.layout_mcu, "field 'layout_mcu'", RelativeLayout.class);
    // This row is both a field and a click target, so the view is found once, cast for the field,
    // and reused for the listener.
    view = Utils.findRequiredView(source, R.id.layout_ota, "field 'layout_ota' and method 'checkOtaInfo'");
    target.layout_ota = Utils.castView(view, R.id.layout_ota, "field 'layout_ota'", RelativeLayout.class);
    view2131296808 = view;
    // DebouncingOnClickListener drops a click that comes right after another debounced click, so a
    // double tap runs checkOtaInfo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkOtaInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sendError, "field 'layout_sendError' and method 'sendError'");
    target.layout_sendError = Utils.castView(view, R.id.layout_sendError, "field 'layout_sendError'", RelativeLayout.class);
    view2131296826 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendError();
      }
    });
    // This row has no field on the fragment, only a click method, so its view is kept only in the
    // private field for unbind.
    view = Utils.findRequiredView(source, R.id.layout_nickname, "method 'modifyDeviceNickName'");
    view2131296804 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyDeviceNickName();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_switch_device, "method 'switchDevice'");
    view2131296835 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_unbind_device, "method 'unbindDevice'");
    view2131296847 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unbindDevice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because the field resets below would otherwise run against a
    // null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.tx_device_name = null;
    target.tx_device_nickname = null;
    target.tx_mac = null;
    target.tx_type = null;
    target.tx_ip = null;
    target.tx_mask = null;
    target.tx_mcu = null;
    target.fw_ver = null;
    target.more_red_dot = null;
    target.layout_mcu = null;
    target.layout_ota = null;
    target.layout_sendError = null;

    // Removing the listeners stops the rows' anonymous listeners, which reference target, from
    // keeping the fragment reachable through the views.
    view2131296808.setOnClickListener(null);
    view2131296808 = null;
    view2131296826.setOnClickListener(null);
    view2131296826 = null;
    view2131296804.setOnClickListener(null);
    view2131296804 = null;
    view2131296835.setOnClickListener(null);
    view2131296835 = null;
    view2131296847.setOnClickListener(null);
    view2131296847 = null;

    // Clearing target last is what makes the guard above reject any later unbind.
    this.target = null;
  }
}
