package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.nas.R;

/**
 * A dialog with one input field and a warning line under it. A button handler that finds the input
 * wrong shows a warning and calls lockDialog, which keeps the dialog open (against the button, back
 * and outside taps) until releaseDialog.
 */
public class UDiskEditTextDialog extends UDiskBaseDialog {

    private boolean mLocked;

    public UDiskEditTextDialog(Context context, int mTheme) {
        super(context);
        initView(mTheme, R.layout.dialog_udisk_edit_text);
    }

    public EditText getEditTextView() {
        return (EditText) getCustomView().findViewById(R.id.et_dialog_content);
    }

    public String getEditContent() {
        return getEditTextView().getText().toString();
    }

    /**
     * Puts the text in the field with the cursor at its end.
     */
    public void setEditContent(String content) {
        EditText editText = getEditTextView();
        editText.setText(content);
        editText.setSelection(editText.length());
    }

    public void showWarnText(int resId) {
        setWarnText(getContext().getString(resId));
    }

    public void setWarnText(String text) {
        TextView warn = (TextView) getCustomView().findViewById(R.id.tv_dialog_warn);
        warn.setText(text);
        warn.setVisibility(View.VISIBLE);
    }

    public void lockDialog() {
        mLocked = true;
    }

    public void releaseDialog() {
        mLocked = false;
    }

    @Override
    public void dismiss() {
        if (mLocked) {
            return;
        }
        super.dismiss();
    }
}
