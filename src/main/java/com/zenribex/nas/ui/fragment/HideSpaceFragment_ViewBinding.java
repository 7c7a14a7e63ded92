/*
 * Connects HideSpaceFragment's bound fields to views in its layout and routes three clicks to its
 * methods. The constructor finds each view by id, throwing if one is missing or mistyped. The
 * music button calls clickEvent, the logout button calls logout and the delete task calls
 * onPressDelete, each through a debouncing listener. It also fills taskList with five task rows.
 * unbind nulls the fields, removes the three listeners and throws if called again.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;

public class HideSpaceFragment_ViewBinding<T extends HideSpaceFragment> implements Unbinder {
    protected T target;

    /**
     * Each of these three views has a click listener that unbind must remove, so the view is held
     * here.
     */
    private View btnMusicDialogView;
    private View btnLogoutView;
    private View taskDeleteView;

    @UiThread
    public HideSpaceFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", FileExploreView.class);
        target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
        target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", LinearLayout.class);
        target.mPathView = Utils.findRequiredViewAsType(source, R.id.et_navigate, "field 'mPathView'", FolderSelector.class);
        // One lookup serves both the mBtnMusic field and its clickEvent handler.
        View view = Utils.findRequiredView(source, R.id.btn_music_dialog, "field 'mBtnMusic' and method 'clickEvent'");
        target.mBtnMusic = Utils.castView(view, R.id.btn_music_dialog, "field 'mBtnMusic'", ImageButton.class);
        btnMusicDialogView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickEvent();
            }
        });
        // Same pattern for the logout button: the field is cast to Button and the click goes to
        // logout.
        view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btn_logout' and method 'logout'");
        target.btn_logout = Utils.castView(view, R.id.btn_logout, "field 'btn_logout'", Button.class);
        btnLogoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.logout();
            }
        });
        // task_delete has its own click handler and is also the fourth entry of taskList below.
        view = Utils.findRequiredView(source, R.id.task_delete, "method 'onPressDelete'");
        taskDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPressDelete();
            }
        });
        // taskList holds five RelativeLayouts in a fixed order: download, move, moveout, delete
        // and more. A missing id throws at bind time.
        target.taskList = Utils.listOf(
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_download, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_move, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_moveout, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_delete, "field 'taskList'", RelativeLayout.class),
                Utils.<RelativeLayout>findRequiredViewAsType(source, R.id.task_more, "field 'taskList'", RelativeLayout.class));
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call fails here because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.dirView = null;
        target.layout_loading = null;
        target.titleBar = null;
        target.titleBottom = null;
        target.mPathView = null;
        target.mBtnMusic = null;
        target.btn_logout = null;
        target.taskList = null;

        // The listeners are detached so the views no longer reference the fragment through the
        // anonymous handlers.
        btnMusicDialogView.setOnClickListener(null);
        btnMusicDialogView = null;
        btnLogoutView.setOnClickListener(null);
        btnLogoutView = null;
        taskDeleteView.setOnClickListener(null);
        taskDeleteView = null;

        this.target = null;
    }
}
