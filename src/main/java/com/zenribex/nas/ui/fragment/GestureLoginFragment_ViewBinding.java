/*
 * Connects GestureLoginFragment's bound fields and click handlers to views in its layout, and
 * undoes this in unbind. The constructor finds each view by id, throwing if one is missing or of
 * the wrong type. Clicks on the forget-gesture and change-user links go through Butter Knife's
 * debouncing listener to forgetGesture and changeLoginUser. unbind may run only once.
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
import com.zenribex.nas.ui.widget.gesturelock.GestureLock;

import de.hdodenhof.circleimageview.CircleImageView;

public class GestureLoginFragment_ViewBinding<T extends GestureLoginFragment> implements Unbinder {
    protected T target;

    /**
     * Clicked views are kept here so unbind can remove their listeners; tv_change_user has no
     * field on the target at all.
     */
    private View tvForgetGestureView;
    private View tvChangeUserView;

    @UiThread
    public GestureLoginFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.gestureLock = Utils.findRequiredViewAsType(source, R.id.gesture_lock, "field 'gestureLock'", GestureLock.class);
        target.tvGestureTip = Utils.findRequiredViewAsType(source, R.id.tv_gesture_tip, "field 'tvGestureTip'", TextView.class);
        target.tvProfileName = Utils.findRequiredViewAsType(source, R.id.tv_profile_name, "field 'tvProfileName'", TextView.class);
        target.ivProfileImage = Utils.findRequiredViewAsType(source, R.id.iv_profile_image, "field 'ivProfileImage'", CircleImageView.class);
        // One lookup serves both the tvForgetGesture field and its click handler.
        View view = Utils.findRequiredView(source, R.id.tv_forget_gesture, "field 'tvForgetGesture' and method 'forgetGesture'");
        target.tvForgetGesture = Utils.castView(view, R.id.tv_forget_gesture, "field 'tvForgetGesture'", TextView.class);
        tvForgetGestureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.forgetGesture();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_change_user, "method 'changeLoginUser'");
        tvChangeUserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeLoginUser();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.gestureLock = null;
        target.tvGestureTip = null;
        target.tvProfileName = null;
        target.ivProfileImage = null;
        target.tvForgetGesture = null;

        // Removing the listeners drops the anonymous classes' references to the fragment.
        tvForgetGestureView.setOnClickListener(null);
        tvForgetGestureView = null;
        tvChangeUserView.setOnClickListener(null);
        tvChangeUserView = null;

        this.target = null;
    }
}
