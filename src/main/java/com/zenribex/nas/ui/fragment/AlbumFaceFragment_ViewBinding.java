/*
 * Binds the fragment's five view fields to views looked up by id in the inflated layout, and sets
 * them back to null in unbind.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;

public class AlbumFaceFragment_ViewBinding<T extends AlbumFaceFragment> implements Unbinder {
    protected T target;

    @UiThread
    public AlbumFaceFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required: a missing id, or a view of the wrong type, raises an error that
        // names the field given in the quoted text.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", XRecyclerView.class);
        target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
        target.layout_offline = Utils.findRequiredView(source, R.id.layout_offline, "field 'layout_offline'");
        target.emptyRl = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyRl'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one clears target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The fragment's reply callbacks check layout_loading for null before they touch any view.
        target.mRefreshLayout = null;
        target.recyclerView = null;
        target.layout_loading = null;
        target.layout_offline = null;
        target.emptyRl = null;

        this.target = null;
    }
}
