/*
 * Connects GroupPictureFragment's bound fields to views in its layout and routes two clicks to its
 * methods. The constructor looks up every view by id, throwing on a missing view or a type
 * mismatch. A tap on the name row calls modifyGroupName and a tap on the add tab calls
 * confirmOtherPic, both through debouncing listeners. It also builds the fragment's taskList.
 * unbind nulls every field, removes both listeners and refuses a second call.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupPictureFragment_ViewBinding<T extends GroupPictureFragment> implements Unbinder {
    protected T target;

    /**
     * Neither clicked view has a field on the target, so they are held here only so unbind can
     * remove their listeners.
     */
    private View layoutNameView;
    private View tabAddView;

    @UiThread
    public GroupPictureFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
        target.pictureView = Utils.findRequiredViewAsType(source, R.id.pictureView, "field 'pictureView'", FilePictureRecycleView.class);
        target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
        // taskBar is bound as a plain View with no type cast.
        target.taskBar = Utils.findRequiredView(source, R.id.taskBar, "field 'taskBar'");
        target.layout_content = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layout_content'", FrameLayout.class);
        target.img_face = Utils.findRequiredViewAsType(source, R.id.img_face, "field 'img_face'", CircleImageView.class);
        target.tx_name = Utils.findRequiredViewAsType(source, R.id.tx_name, "field 'tx_name'", TextView.class);
        target.tx_count = Utils.findRequiredViewAsType(source, R.id.tx_count, "field 'tx_count'", TextView.class);
        // layout_name is bound only for its click; the target never receives the view.
        View view = Utils.findRequiredView(source, R.id.layout_name, "method 'modifyGroupName'");
        layoutNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.modifyGroupName();
            }
        });
        // tab_add is bound for its click only.
        view = Utils.findRequiredView(source, R.id.tab_add, "method 'confirmOtherPic'");
        tabAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.confirmOtherPic();
            }
        });
        // taskList holds seven RelativeLayouts in a fixed order: download, copy, move, delete,
        // more, share and moveOut. Every lookup is required, so a layout without any one of them
        // fails here.
        target.taskList = Utils.listOf(
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_download, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_copy, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_move, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_delete, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_more, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_share, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_moveOut, "field 'taskList'", RelativeLayout.class));
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleBar = null;
        target.pictureView = null;
        target.layout_loading = null;
        target.taskBar = null;
        target.layout_content = null;
        target.img_face = null;
        target.tx_name = null;
        target.tx_count = null;
        // Clearing taskList drops the list and with it all seven task views.
        target.taskList = null;

        // Listeners are removed before the view references are dropped.
        layoutNameView.setOnClickListener(null);
        layoutNameView = null;
        tabAddView.setOnClickListener(null);
        tabAddView = null;

        this.target = null;
    }
}
