/*
 * Connects ImagePagerActivityFromSH to its layout: it assigns the pager, the title and time
 * labels, the action buttons, the top and bottom bars and the container to the activity's fields.
 * It also attaches a debounced click listener to each of the eight action views. Some views are
 * both a field and a click target, some are only a field, and back and like are only click
 * targets. unbind undoes everything in one pass and throws if called twice.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.ImageViewPager;

public class ImagePagerActivityFromSH_ViewBinding<T extends ImagePagerActivityFromSH> implements Unbinder {
    protected T target;

    /**
     * The eight clickable views are kept so unbind can remove their listeners.
     */
    private View ivCopyView;
    private View ivSendView;
    private View ivDeleteView;
    private View ivTagView;
    private View ivInfoView;
    private View tvOriginalView;
    private View ivBackView;
    private View ivLikeView;

    @UiThread
    public ImagePagerActivityFromSH_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Find, then cast: the iv_copy, iv_send, iv_delete, iv_tag and iv_info ids are all cast to
        // TextView, so the layout must declare each as a TextView or a subclass, or the cast
        // throws.
        view = Utils.findRequiredView(source, R.id.iv_copy, "field 'iv_copy' and method 'onClickCopy'");
        target.iv_copy = Utils.castView(view, R.id.iv_copy, "field 'iv_copy'", TextView.class);
        ivCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCopy();
            }
        });
        // Each click calls the matching method on the activity through a debounced listener.
        view = Utils.findRequiredView(source, R.id.iv_send, "field 'iv_send' and method 'onClickSend'");
        target.iv_send = Utils.castView(view, R.id.iv_send, "field 'iv_send'", TextView.class);
        ivSendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSend();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_delete, "field 'iv_delete' and method 'onClickDelete'");
        target.iv_delete = Utils.castView(view, R.id.iv_delete, "field 'iv_delete'", TextView.class);
        ivDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_tag, "field 'iv_tag' and method 'onClickTag'");
        target.iv_tag = Utils.castView(view, R.id.iv_tag, "field 'iv_tag'", TextView.class);
        ivTagView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTag();
            }
        });
        // The pager, the labels, the bars and the container are fields only and get no listeners.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ImageViewPager.class);
        target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
        target.tvImageTime = Utils.findRequiredViewAsType(source, R.id.tvImageTime, "field 'tvImageTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_info, "field 'tvInfo' and method 'onClickInfo'");
        target.tvInfo = Utils.castView(view, R.id.iv_info, "field 'tvInfo'", TextView.class);
        ivInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickInfo();
            }
        });
        target.titlebar_parent = Utils.findRequiredViewAsType(source, R.id.titlebar_parent, "field 'titlebar_parent'", LinearLayout.class);
        target.bottombar_parent = Utils.findRequiredViewAsType(source, R.id.bottombar_parent, "field 'bottombar_parent'", LinearLayout.class);
        target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
        // tv_Original fills tvOriginalImage and triggers onGetOriginalPic.
        view = Utils.findRequiredView(source, R.id.tv_Original, "field 'tvOriginalImage' and method 'onGetOriginalPic'");
        target.tvOriginalImage = Utils.castView(view, R.id.tv_Original, "field 'tvOriginalImage'", TextView.class);
        tvOriginalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGetOriginalPic();
            }
        });
        // Back and like are click targets only, so no activity field is set for them.
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClickBack'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_like, "method 'onClickLike'");
        ivLikeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLike();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Fails if the bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // All twelve view fields set in the constructor are nulled here.
        target.iv_copy = null;
        target.iv_send = null;
        target.iv_delete = null;
        target.iv_tag = null;
        target.pager = null;
        target.tvImageName = null;
        target.tvImageTime = null;
        target.tvInfo = null;
        target.titlebar_parent = null;
        target.bottombar_parent = null;
        target.flContainer = null;
        target.tvOriginalImage = null;

        // Each of the eight listeners is detached before its reference is dropped.
        ivCopyView.setOnClickListener(null);
        ivCopyView = null;
        ivSendView.setOnClickListener(null);
        ivSendView = null;
        ivDeleteView.setOnClickListener(null);
        ivDeleteView = null;
        ivTagView.setOnClickListener(null);
        ivTagView = null;
        ivInfoView.setOnClickListener(null);
        ivInfoView = null;
        tvOriginalView.setOnClickListener(null);
        tvOriginalView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivLikeView.setOnClickListener(null);
        ivLikeView = null;

        // Clearing the target makes any later unbind throw.
        this.target = null;
    }
}
