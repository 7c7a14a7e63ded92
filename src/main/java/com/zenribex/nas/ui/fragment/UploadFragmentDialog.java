/*
 * Shows a full-screen translucent dialog that offers upload categories, new-folder creation and
 * scanning, sliding its content panel in from above each time it starts. newInstance stores the
 * edit flag and current folder in the arguments, and onCreate reads them back. onClick routes
 * every button: a category button logs an analytics event and opens UploadActivity with that
 * category's ordinal and the current folder, new-folder runs NewDirTask, and scan dismisses the
 * dialog. The optional OnDismissListener hears about folder creation and scan requests, and
 * through onDestroyView about every teardown of the dialog's view.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.NewDirTask;
import com.zenribex.nas.ui.activity.UploadActivity;
import com.zenribex.nas.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class UploadFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate. showEdit only controls the edit button's visibility,
     * and mPath is the folder passed on to UploadActivity and NewDirTask.
     */
    private boolean showEdit;
    private DMFile mPath;
    private View content;
    private OnDismissListener mListener;

    /**
     * Values travel in the arguments Bundle rather than fields, so they are restored when the
     * system recreates the fragment; curPath must be Serializable and may be null.
     */
    public static UploadFragmentDialog newInstance(boolean showEdit, DMFile curPath) {
        UploadFragmentDialog fragment = new UploadFragmentDialog();
        Bundle args = new Bundle();
        args.putBoolean("EDIT", showEdit);
        args.putSerializable("CURPATH", curPath);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showEdit = getArguments().getBoolean("EDIT");
        mPath = (DMFile) getArguments().getSerializable("CURPATH");
        // The translucent, title-less theme lets the dialog cover the screen while the layout
        // underneath stays visible.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * The slide is started in onStart, so it replays whenever the dialog becomes visible again,
     * not only on first creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        attachAnimation();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dailog_upload, container);
        ImageView img_edit = view.findViewById(R.id.btn_edit);
        // The edit button is only hidden and never given a click listener here, so when shown it
        // does nothing from this class.
        if (!showEdit) {
            img_edit.setVisibility(View.GONE);
        }
        ImageView img_close = view.findViewById(R.id.btn_close);
        img_close.setOnClickListener(this);
        // Tapping the empty area outside the panel is handled like the close button.
        view.findViewById(R.id.empty_view).setOnClickListener(this);
        view.findViewById(R.id.btn_action_photo).setOnClickListener(this);
        view.findViewById(R.id.btn_action_video).setOnClickListener(this);
        view.findViewById(R.id.btn_action_music).setOnClickListener(this);
        view.findViewById(R.id.btn_action_doc).setOnClickListener(this);
        view.findViewById(R.id.btn_action_newdir).setOnClickListener(this);
        view.findViewById(R.id.btn_action_btdownload).setOnClickListener(this);
        view.findViewById(R.id.btn_action_scan).setOnClickListener(this);
        // content is the view that attachAnimation moves, and it anchors the Snackbar; onStart
        // runs after this method, so it is assigned in time.
        content = view.findViewById(R.id.upload_type_contain);
        StatusBarUtil.translucentBar(getDialog());
        return view;
    }

    private void attachAnimation() {
        // X stays at 0, and Y goes from -1 times the view's own height to 0, so the panel drops
        // down from just above its final place over 500 ms; fillAfter keeps it at the end
        // position.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
                , Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(500);
        translate.setFillAfter(true);
        content.startAnimation(translate);
    }

    /**
     * onDismiss fires whenever the view is destroyed, whether through close, a category launch, a
     * new folder or a scan, so listeners should not count on it meaning a cancel.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int type;
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.empty_view:
                dismiss();
                break;
            case R.id.btn_action_photo:
                MobclickAgent.onEvent(getContext(), "Upload_Image");
                // Only the ordinal crosses to UploadActivity, so the receiver must read it against
                // the same DMFileCategoryType order.
                type = DMFileCategoryType.E_PICTURE_CATEGORY.ordinal();
                launchActivity(type);
                break;
            case R.id.btn_action_video:
                MobclickAgent.onEvent(getContext(), "Upload_Video");
                type = DMFileCategoryType.E_VIDEO_CATEGORY.ordinal();
                launchActivity(type);
                break;
            case R.id.btn_action_music:
                MobclickAgent.onEvent(getContext(), "Upload_Music");
                type = DMFileCategoryType.E_MUSIC_CATEGORY.ordinal();
                launchActivity(type);
                break;
            case R.id.btn_action_doc:
                MobclickAgent.onEvent(getContext(), "Upload_File");
                type = DMFileCategoryType.E_BOOK_CATEGORY.ordinal();
                launchActivity(type);
                break;
            case R.id.btn_action_newdir:
                // mPath is the parent folder for the new directory; a null mPath is passed through
                // as is.
                new NewDirTask(getContext(), mPath).execute(new NewDirTask.OnCreateDirFinishListener() {

                    @Override
                    public void OnCreateDirFinished(int result, DMFile path) {
                        // Only result 0 closes the dialog and reports the new folder; any other
                        // result leaves it open with no message from this class.
                        if (result == 0) {
                            dismiss();
                            if (mListener != null) {
                                mListener.onCreateDirSuccess(path);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_action_btdownload:
                // The button shows a short fixed message and starts nothing.
                Snackbar.make(content, "功能开发中", Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.btn_action_scan:
                // The dialog closes before the listener is told, so the scan flow starts with the
                // dialog already gone.
                dismiss();
                if (mListener != null) {
                    mListener.onStartScanLogin();
                }
                break;
        }
    }

    /**
     * mPath is cast to Serializable for the extra; the dialog closes right after the activity
     * starts, which triggers onDismiss through onDestroyView.
     */
    private void launchActivity(int type) {
        Intent intent = new Intent(getContext(), UploadActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("CURPATH", (Serializable) mPath);
        getContext().startActivity(intent);
        dismiss();
    }

    /**
     * A single listener carries all three events; the dialog keeps at most one, and
     * setOnDismissListener replaces it.
     */
    public interface OnDismissListener {
        void onDismiss();

        void onCreateDirSuccess(DMFile path);

        void onStartScanLogin();
    }
}
