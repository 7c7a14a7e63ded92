package com.zenribex.appupgrade.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenribex.appupgrade.R;

/**
 * Dialog frame with a title bar, a custom content view and up to two buttons. Subclasses call
 * initView with the button count and their content layout.
 */
public class UDiskBaseDialog extends XLBaseDialog {

    private View mCustomView;
    private LinearLayout mTitleLayout;
    private TextView mTitleView;
    private Button mLeftBtn;
    private Button mRightBtn;
    private boolean mClickButtonDismiss = false;

    public UDiskBaseDialog(Context context) {
        super(context, R.style.bt_dialog_temp);
    }

    /**
     * @param buttonCount 0 hides the button bar, 1 shows only the left button, 2 shows both
     * @param layoutResId the content shown between the title and the buttons
     */
    public void initView(int buttonCount, int layoutResId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.upgrade_dialog_base, null);
        mTitleLayout = (LinearLayout) root.findViewById(R.id.upgrade_dialog_title_layout);
        mTitleView = (TextView) root.findViewById(R.id.upgrade_dialog_title);
        mLeftBtn = (Button) root.findViewById(R.id.upgrade_dialog_left);
        mRightBtn = (Button) root.findViewById(R.id.upgrade_dialog_right);
        FrameLayout content = (FrameLayout) root.findViewById(R.id.upgrade_dialog_content);
        mCustomView = inflater.inflate(layoutResId, content, false);
        content.addView(mCustomView);

        if (buttonCount <= 0) {
            root.findViewById(R.id.upgrade_dialog_buttons).setVisibility(View.GONE);
        } else if (buttonCount == 1) {
            mRightBtn.setVisibility(View.GONE);
        }
        setContentView(root);
    }

    public View getCustomView() {
        return mCustomView;
    }

    public LinearLayout getTitleLinearLayout() {
        return mTitleLayout;
    }

    public void setTitleContent(String title) {
        mTitleView.setText(title);
    }

    /**
     * When true, either button closes the dialog after its listener has run.
     */
    public void setClickButtonDismiss(boolean dismiss) {
        mClickButtonDismiss = dismiss;
    }

    public void setLeftBtn(String text, DialogInterface.OnClickListener listener) {
        bindButton(mLeftBtn, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setRightBtn(String text, DialogInterface.OnClickListener listener) {
        bindButton(mRightBtn, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(UDiskBaseDialog.this, which);
                }
                if (mClickButtonDismiss) {
                    dismiss();
                }
            }
        });
    }
}
