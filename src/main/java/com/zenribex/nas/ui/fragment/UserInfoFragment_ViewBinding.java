/*
 * Binds UserInfoFragment's four view fields and four click handlers to a layout, and undoes both.
 * The constructor looks up each required view and wraps each click in a DebouncingOnClickListener
 * that calls the fragment's handler. unbind nulls the fragment's fields, removes the listeners and
 * releases the target, so bindings can be cleared only once.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoFragment_ViewBinding<T extends UserInfoFragment> implements Unbinder {
    /**
     * The bound fragment; unbind sets it to null, which also marks the bindings as cleared.
     */
    protected T target;

    /**
     * These view fields are kept only so that unbind can remove the click listeners set on them.
     */
    private View view2131296367;

    private View view2131296783;

    private View view2131296804;

    private View view2131296809;

    @UiThread
    public UserInfoFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The required lookups throw if a view is missing or has the wrong type, and the quoted
        // field or method name is used in the message.
        target.img_user = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'img_user'", CircleImageView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
        target.tx_account = Utils.findRequiredViewAsType(source, R.id.tx_account, "field 'tx_account'", TextView.class);
        target.tx_nickname = Utils.findRequiredViewAsType(source, R.id.tx_nickname, "field 'tx_nickname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_img, "method 'onSelectPhoto'");
        view2131296783 = view;
        // DebouncingOnClickListener ignores clicks that follow too quickly, so a double tap, for
        // example on logout, runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_nickname, "method 'onSelectNickName'");
        view2131296804 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectNickName();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_password, "method 'onPasswordModify'");
        view2131296809 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPasswordModify();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClickLogout'");
        view2131296367 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogout();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call to unbind throws, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.img_user = null;
        target.titleBar = null;
        target.tx_account = null;
        target.tx_nickname = null;

        // Removing the listeners drops the anonymous classes' references to target.
        view2131296783.setOnClickListener(null);
        view2131296783 = null;
        view2131296804.setOnClickListener(null);
        view2131296804 = null;
        view2131296809.setOnClickListener(null);
        view2131296809 = null;
        view2131296367.setOnClickListener(null);
        view2131296367 = null;

        this.target = null;
    }
}
