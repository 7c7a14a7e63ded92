/*
 * Implements ButterKnife's Unbinder for FacePicturePreviewFragment. The constructor looks up each
 * annotated view in the source view, stores it in the fragment's field, and attaches click
 * listeners that call onClickBack, onClickSelect and startUpload. unbind undoes all of this: it
 * nulls every field, detaches the three listeners and drops the fragment reference. A second
 * unbind call throws IllegalStateException.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.ImageViewPager;

public class FacePicturePreviewFragment_ViewBinding<T extends FacePicturePreviewFragment> implements Unbinder {
    /**
     * The bound fragment. It becomes null after unbind, which is how a second unbind call is
     * detected.
     */
    protected T target;

    /**
     * The three clickable views are kept only so unbind can remove their listeners.
     */
    private View ivBackView;
    private View imgSelectView;
    private View uploadBtnView;

    @UiThread
    public FacePicturePreviewFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.titlebar_parent = Utils.findRequiredViewAsType(source, R.id.titlebar_parent, "field 'titlebar_parent'", LinearLayout.class);
        // ivBack is both a field and a click target, so it is first found as a plain View, then
        // cast into the field and also kept for unbind.
        View view1 = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClickBack'");
        target.ivBack = Utils.castView(view1, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view1;
        // DebouncingOnClickListener collapses rapid repeat clicks before calling doClick, so a
        // double tap fires onClickBack once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        // The select icon is bound the same way, with each click routed to onClickSelect.
        View view2 = Utils.findRequiredView(source, R.id.img_select, "field 'img_select' and method 'onClickSelect'");
        target.img_select = Utils.castView(view2, R.id.img_select, "field 'img_select'", ImageView.class);
        imgSelectView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSelect();
            }
        });
        target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
        target.tvImageTime = Utils.findRequiredViewAsType(source, R.id.tvImageTime, "field 'tvImageTime'", TextView.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ImageViewPager.class);
        target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
        target.upload_path = Utils.findRequiredViewAsType(source, R.id.upload_path, "field 'upload_path'", RelativeLayout.class);


        // The id upload_path_text is bound to the field text_path, so the field and id names
        // differ.
        target.text_path = Utils.findRequiredViewAsType(source, R.id.upload_path_text, "field 'text_path'", TextView.class );

        target.text_num = Utils.findRequiredViewAsType(source, R.id.upload_select_num, "field 'text_num'", TextView.class);
        target.upload_tag = Utils.findRequiredViewAsType(source, R.id.upload_tag, "field 'upload_tag'", RelativeLayout.class);

        target.text_tag_count = Utils.findRequiredViewAsType(source, R.id.text_tag_count, "field 'text_tag_count'", TextView.class);

        // The upload_to_dir id fills uploadBtn, and clicks on it call startUpload.
        View view5 = Utils.findRequiredView(source, R.id.upload_to_dir, "field 'uploadBtn' and method 'startUpload'");
        target.uploadBtn = Utils.castView(view5, R.id.upload_to_dir, "field 'uploadBtn'", LinearLayout.class);
        uploadBtnView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startUpload();
            }
        });

        target.upload_to_dir_text = Utils.findRequiredViewAsType(source, R.id.upload_to_dir_text, "field 'upload_to_dir_text'", TextView.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titlebar_parent = null;
        target.ivBack = null;
        target.img_select = null;
        target.tvImageName = null;
        target.tvImageTime = null;
        target.pager = null;
        target.titleBottom = null;
        target.upload_path = null;
        target.text_path = null;
        target.text_num = null;
        target.upload_tag = null;
        target.text_tag_count = null;
        target.uploadBtn = null;
        target.upload_to_dir_text = null;


        ivBackView.setOnClickListener(null);
        ivBackView = null;
        imgSelectView.setOnClickListener(null);
        imgSelectView = null;
        uploadBtnView.setOnClickListener(null);
        uploadBtnView = null;

        this.target = null;
    }
}
