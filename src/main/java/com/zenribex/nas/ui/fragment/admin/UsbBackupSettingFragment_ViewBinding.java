/*
 * Binds the fragment's title bar and two switch fields to views found by id in the inflated
 * layout, and clears them again on unbind.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.suke.widget.SwitchButton;

public class UsbBackupSettingFragment_ViewBinding<T extends UsbBackupSettingFragment> implements Unbinder {
    protected T target;

    @UiThread
    public UsbBackupSettingFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, and the message
        // names the field.
        target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);

        target.switch_ptp_backup = Utils.findRequiredViewAsType(source, R.id.switch_ptp_backup, "field 'switch_ptp_backup'", SwitchButton.class);
        target.switch_usb_backup = Utils.findRequiredViewAsType(source, R.id.switch_usb_backup, "field 'switch_usb_backup'", SwitchButton.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.baseTitleBar = null;
        target.switch_ptp_backup = null;
        target.switch_usb_backup = null;

        this.target = null;
    }
}
