/*
 * Binds ImageInfoActivity's fourteen view fields from a source view by id, and wires the back icon
 * to onClickBack through a debouncing listener. unbind nulls every one of those fields, detaches
 * the click listener and clears the target, so a second unbind throws.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.TextureMapView;
import com.zenribex.nas.R;

public class ImageInfoActivity_ViewBinding<T extends ImageInfoActivity> implements Unbinder {

    /**
     * Non-null while bound; unbind uses it as the "still bound" flag.
     */
    protected T target;

    /**
     * Kept so that unbind can remove the click listener it installed.
     */
    private View backView;

    @UiThread
    public ImageInfoActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type, using
        // the quoted field description in the message.
        target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
        target.img_nav = Utils.findRequiredViewAsType(source, R.id.img_select, "field 'img_nav'", ImageView.class);
        target.layout_device = Utils.findRequiredViewAsType(source, R.id.layout_device, "field 'layout_device'", LinearLayout.class);
        target.tx_date = Utils.findRequiredViewAsType(source, R.id.tx_date, "field 'tx_date'", TextView.class);
        target.tx_date_detail = Utils.findRequiredViewAsType(source, R.id.tx_date_detail, "field 'tx_date_detail'", TextView.class);
        target.tx_file = Utils.findRequiredViewAsType(source, R.id.tx_file, "field 'tx_file'", TextView.class);
        target.tx_file_detail = Utils.findRequiredViewAsType(source, R.id.tx_file_detail, "field 'tx_file_detail'", TextView.class);
        target.tx_device = Utils.findRequiredViewAsType(source, R.id.tx_device, "field 'tx_device'", TextView.class);
        target.tx_device_detail = Utils.findRequiredViewAsType(source, R.id.tx_device_detail, "field 'tx_device_detail'", TextView.class);
        target.tvFilePath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'tvFilePath'", TextView.class);
        target.tx_location = Utils.findRequiredViewAsType(source, R.id.tx_location, "field 'tx_location'", TextView.class);
        target.tx_location_detail = Utils.findRequiredViewAsType(source, R.id.tx_location_detail, "field 'tx_location_detail'", TextView.class);
        target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", TextureMapView.class);
        target.ll_layout = Utils.findRequiredViewAsType(source, R.id.ll_layout, "field 'll_layout'", LinearLayout.class);

        backView = Utils.findRequiredView(source, R.id.ivBack, "method 'onClickBack'");
        // DebouncingOnClickListener filters rapid repeated clicks, so a double tap calls
        // onClickBack once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call fails here instead of nulling fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvImageName = null;
        target.img_nav = null;
        target.layout_device = null;
        target.tx_date = null;
        target.tx_date_detail = null;
        target.tx_file = null;
        target.tx_file_detail = null;
        target.tx_device = null;
        target.tx_device_detail = null;
        target.tvFilePath = null;
        target.tx_location = null;
        target.tx_location_detail = null;
        target.mapView = null;
        target.ll_layout = null;

        // The listener is cleared so the back view no longer references the activity through the
        // anonymous class.
        backView.setOnClickListener(null);
        backView = null;

        this.target = null;
    }
}
