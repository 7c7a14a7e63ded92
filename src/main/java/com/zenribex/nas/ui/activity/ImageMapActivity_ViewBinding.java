/*
 * Connects ImageMapActivity to its layout by assigning the title, navigation image and map views
 * to its fields. Clicks on the navigation image, the back button and the nearby button are routed
 * to their handler methods. unbind removes the listeners and nulls the fields.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.TextureMapView;
import com.zenribex.nas.R;

public class ImageMapActivity_ViewBinding<T extends ImageMapActivity> implements Unbinder {
    protected T target;

    /**
     * The three clickable views are kept so unbind can detach their listeners.
     */
    private View imgSelectView;
    private View ivBackView;
    private View btnNearbyView;

    @UiThread
    public ImageMapActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
        View view;
        // The img_select view both fills the img_nav field, cast to ImageView, and receives the
        // click that calls onClickNav.
        view = Utils.findRequiredView(source, R.id.img_select, "field 'img_nav' and method 'onClickNav'");
        target.img_nav = Utils.castView(view, R.id.img_select, "field 'img_nav'", ImageView.class);
        imgSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNav();
            }
        });
        // The map view gets no listener, so only its field is set.
        target.bigMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'bigMapView'", TextureMapView.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClickBack'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_nearby, "method 'onClickNear'");
        btnNearbyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNear();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the target is set to null at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvImageName = null;
        target.img_nav = null;
        target.bigMapView = null;

        // Removing each listener stops these views from keeping a reference to the activity.
        imgSelectView.setOnClickListener(null);
        imgSelectView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        btnNearbyView.setOnClickListener(null);
        btnNearbyView = null;

        this.target = null;
    }
}
