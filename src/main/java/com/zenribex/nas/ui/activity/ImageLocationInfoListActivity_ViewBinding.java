/*
 * Connects ImageLocationInfoListActivity to its layout by finding the list and title views and
 * assigning them to its fields. It also routes clicks on the back button to onClickBack, and
 * unbind undoes all of this.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;

public class ImageLocationInfoListActivity_ViewBinding<T extends ImageLocationInfoListActivity> implements Unbinder {
    protected T target;

    private View ivBackView;

    @UiThread
    public ImageLocationInfoListActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Throws if the view is absent or has a different type, and the quoted description names
        // the field in that error.
        target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.xrecycle_pic_location_list, "field 'xRecyclerView'", XRecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClickBack'");
        ivBackView = view;
        // Butter Knife's debouncing listener drops a repeated click that arrives before the
        // current one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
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
        // A second unbind throws; after it, the activity's view fields are null and the back
        // button has no listener.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.xRecyclerView = null;
        target.tvTitle = null;

        ivBackView.setOnClickListener(null);
        ivBackView = null;

        this.target = null;
    }
}
