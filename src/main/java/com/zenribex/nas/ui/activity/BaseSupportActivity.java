package com.zenribex.nas.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's activities. Besides what SupportActivity gives (event bus registration,
 * runtime permissions), a screen may build its root view in code (getLayoutView, with getLayoutId
 * returning 0) and then put its layout into that view (setSwipeBackLayout). No screen has a
 * presenter type, so the presenter is a plain Object.
 */
public abstract class BaseSupportActivity extends SupportActivity<Object> {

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
}
