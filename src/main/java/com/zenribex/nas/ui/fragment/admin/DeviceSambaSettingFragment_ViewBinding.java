/*
 * Looks up the title bar, Samba switch and info text by id and assigns them to the fragment's
 * fields; unbind clears those fields and throws if called twice. No listeners are wired here,
 * since the fragment attaches the switch listener itself in initData.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.suke.widget.SwitchButton;

public class DeviceSambaSettingFragment_ViewBinding<T extends DeviceSambaSettingFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceSambaSettingFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
    target.btnSwitch = Utils.findRequiredViewAsType(source, R.id.btn_bind_allow_switch, "field 'btnSwitch'", SwitchButton.class);
    target.tv_samba_info = Utils.findRequiredViewAsType(source, R.id.tv_samba_info, "field 'tv_samba_info'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of the first unbind, so a repeated call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.baseTitleBar = null;
    target.btnSwitch = null;
    target.tv_samba_info = null;

    this.target = null;
  }
}
