package com.zenribex.nas.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions.RxPermissions;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.event.BusProvider;

/**
 * Base of the app's activities. Besides what SupportActivity gives, a screen may build its root
 * view in code (getLayoutView, with getLayoutId returning 0) and then put its layout into that view
 * (setSwipeBackLayout); it may ask for the event bus registration (useEventBus) and for runtime
 * permissions (getRxPermissions).
 */
public abstract class BaseSupportActivity<P> extends SupportActivity<P> {

    private RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A code-built root has to be in place before SupportActivity runs initData, so it is set
        // and bound here, ahead of super.onCreate.
        View layoutView = getLayoutView();
        if (layoutView != null) {
            setContentView(layoutView);
            setSwipeBackLayout();
            ButterKnife.bind(this);
        }
        super.onCreate(savedInstanceState);
        if (useEventBus()) {
            BusProvider.getBus().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (useEventBus()) {
            BusProvider.getBus().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The root view built in code, or null to use getLayoutId.
     */
    public View getLayoutView() {
        return null;
    }

    /**
     * Called right after getLayoutView's root is set: a screen adds its layout into its swipe-back
     * container here and returns true. Not called when getLayoutView returns null.
     */
    public boolean setSwipeBackLayout() {
        return false;
    }

    /**
     * True registers the activity on the event bus while it exists.
     */
    public boolean useEventBus() {
        return false;
    }

    public RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        return rxPermissions;
    }
}
