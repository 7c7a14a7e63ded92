/*
 * Binds TutkInfoFragment's four view fields to their views in the given layout and clears them
 * again. The constructor looks up each view by id and type, failing if a required view is missing,
 * and unbind sets every field and the stored target to null.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class TutkInfoFragment_ViewBinding<T extends TutkInfoFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TutkInfoFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
        target.tx_type = Utils.findRequiredViewAsType(source, R.id.tx_type, "field 'tx_type'", TextView.class);
        target.tx_nat = Utils.findRequiredViewAsType(source, R.id.tx_nat, "field 'tx_nat'", TextView.class);
        target.tx_ip = Utils.findRequiredViewAsType(source, R.id.tx_ip, "field 'tx_ip'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleBar = null;
        target.tx_type = null;
        target.tx_nat = null;
        target.tx_ip = null;

        // Dropping the target lets the fragment be collected and marks this binding as used up.
        this.target = null;
    }
}
