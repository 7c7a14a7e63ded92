/*
 * Builds a dialog window from the shared frame layout. The constructor only drops the platform
 * title. initView inflates the frame, puts the caller's layout in its content area, hides button
 * views according to the mode and fixes the window width. The title and button setters work on
 * views that initView finds, so initView must run before any of them. The left button reports
 * BUTTON_NEGATIVE and the right one BUTTON_POSITIVE.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenribex.nas.R;

/**
 * The app's dialog frame: an optional title, a custom content layout and up to two buttons. After
 * construction initView(buttonMode, layoutId) builds it; buttonMode 0 shows no buttons, 1 only the
 * left one, 2 both. A button press calls its listener and then closes the dialog, unless
 * setClickButtonDismiss(false) was called, in which case the listener decides.
 */
public class UDiskBaseDialog extends Dialog {

    private View mCustomView;
    private LinearLayout mTitleLayout;
    private TextView mTitleView;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    /**
     * The flag is read at click time, so changing it after the buttons are bound still takes
     * effect.
     */
    private boolean mClickButtonDismiss = true;

    public UDiskBaseDialog(Context context) {
        this(context, R.style.common_dialog);
    }

    public UDiskBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Must come before the setContentView call in initView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void initView(int buttonMode, int layoutId) {
        // Inflated without a parent, so the frame root's own layout params are dropped and the
        // window size set below governs instead.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_udisk_base, null);
        mTitleLayout = (LinearLayout) root.findViewById(R.id.layout_dialog_title);
        mTitleView = (TextView) root.findViewById(R.id.tv_dialog_title);
        mLeftBtn = (TextView) root.findViewById(R.id.btn_dialog_left);
        mRightBtn = (TextView) root.findViewById(R.id.btn_dialog_right);
        FrameLayout content = (FrameLayout) root.findViewById(R.id.layout_dialog_content);
        // Inflated against the content FrameLayout so the custom layout keeps its layout params,
        // then attached by hand.
        mCustomView = LayoutInflater.from(getContext()).inflate(layoutId, content, false);
        content.addView(mCustomView);

        // Any mode other than 0 or 1, such as 2, leaves both buttons and their divider lines
        // visible.
        if (buttonMode == 0) {
            root.findViewById(R.id.layout_dialog_buttons).setVisibility(View.GONE);
            root.findViewById(R.id.view_dialog_buttons_line).setVisibility(View.GONE);
        } else if (buttonMode == 1) {
            mRightBtn.setVisibility(View.GONE);
            root.findViewById(R.id.view_dialog_buttons_split).setVisibility(View.GONE);
        }

        setContentView(root);
        // The window is 85% of the screen width; a 1080 px screen gives 918 px.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        // Set after setContentView, with the height wrapping the content.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getCustomView() {
        return mCustomView;
    }

    public LinearLayout getTitleLinearLayout() {
        return mTitleLayout;
    }

    /**
     * Sets the title and shows the title row, which is hidden until then.
     */
    public void setTitleContent(CharSequence title) {
        mTitleView.setText(title);
        // No method of this class hides the title row again once it is shown.
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    public void setLeftBtn(CharSequence text, DialogInterface.OnClickListener listener) {
        bindButton(mLeftBtn, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setRightBtn(CharSequence text, DialogInterface.OnClickListener listener) {
        bindButton(mRightBtn, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setClickButtonDismiss(boolean dismiss) {
        mClickButtonDismiss = dismiss;
    }

    /**
     * Binding again replaces the earlier handler, since a view keeps only one OnClickListener.
     */
    private void bindButton(TextView button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog itself is passed as the DialogInterface, so the listener can
                    // dismiss or inspect it.
                    listener.onClick(UDiskBaseDialog.this, which);
                }
                // Checked after the listener runs, so a listener can call
                // setClickButtonDismiss(false) to keep the dialog open for this click.
                if (mClickButtonDismiss) {
                    dismiss();
                }
            }
        });
    }
}
