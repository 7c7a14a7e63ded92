/*
 * Binds the user-management fragment's views by id, wires the limit row's click to clickEvent, and
 * undoes both on unbind. The row is also kept in its own field because unbind must remove its
 * click listener, and the target's field for it is cleared there as well.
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

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.suke.widget.SwitchButton;

public class UserManageFragment_ViewBinding<T extends UserManageFragment> implements Unbinder {
    protected T target;

    private View layoutSetNewUserLimitView;
    @UiThread
    public UserManageFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
        target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'xRecyclerView'", XRecyclerView.class);
        target.switchButton = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'switchButton'", SwitchButton.class);
        target.tvSetUserLimit = Utils.findRequiredViewAsType(source, R.id.tv_set_capacity_limit_tip, "field 'tvSetUserLimit'", TextView.class);
        // The row is looked up once as a plain View and then cast to RelativeLayout for the field.
        // The same instance gets the click listener.
        layoutSetNewUserLimitView= Utils.findRequiredView(source, R.id.layout_set_new_user_limit, "field 'rlSetUserLimit' and method 'clickEvent'");
        target.rlSetUserLimit= Utils.castView(layoutSetNewUserLimitView, R.id.layout_set_new_user_limit, "field 'rlSetUserLimit'", RelativeLayout.class);
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap opens the capacity screen once.
        layoutSetNewUserLimitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickEvent();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.baseTitleBar = null;
        target.xRecyclerView = null;
        target.switchButton = null;
        target.tvSetUserLimit = null;
        target.rlSetUserLimit= null;
        // Removing the listener stops a late click from calling clickEvent on a fragment whose
        // views have already been cleared.
        layoutSetNewUserLimitView.setOnClickListener(null);
        layoutSetNewUserLimitView = null;


        this.target = null;
    }
}
