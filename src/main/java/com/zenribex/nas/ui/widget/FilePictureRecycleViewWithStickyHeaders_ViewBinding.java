/*
 * Binds FilePictureRecycleViewWithStickyHeaders to its layout. The constructor looks up four
 * required child views in source by id and assigns them to the target's fields, failing if one is
 * missing or of the wrong type. unbind clears those fields and the held target.
 */
package com.zenribex.nas.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.quickscroll.StickyHeaderQuickScroll;

public class FilePictureRecycleViewWithStickyHeaders_ViewBinding<T extends FilePictureRecycleViewWithStickyHeaders> implements Unbinder {

    protected T target;

    @UiThread
    public FilePictureRecycleViewWithStickyHeaders_ViewBinding(T target, View source) {
        this.target = target;

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.picView = Utils.findRequiredViewAsType(source, R.id.picView, "field 'picView'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'mEmptyLayout'",
                LinearLayout.class);
        target.quickScroll = Utils.findRequiredViewAsType(source,R.id.quickscroll,"field 'quickScroll'",StickyHeaderQuickScroll.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind call finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRefreshLayout = null;
        target.picView = null;
        target.mEmptyLayout = null;
        target.quickScroll = null;

        this.target = null;
    }
}
