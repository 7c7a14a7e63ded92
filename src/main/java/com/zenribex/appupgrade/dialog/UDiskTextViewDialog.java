/*
 * Sets the base dialog's content to the text layout in the constructor, so getTextView and
 * setContent work as soon as the dialog exists.
 */
package com.zenribex.appupgrade.dialog;

import android.content.Context;
import android.widget.TextView;

import com.zenribex.appupgrade.R;

/**
 * Message dialog: a text under the title, with buttonCount buttons (1 or 2).
 */
public class UDiskTextViewDialog extends UDiskBaseDialog {

    public UDiskTextViewDialog(Context context, int buttonCount) {
        super(context);
        initView(buttonCount, R.layout.upgrade_dialog_text);
    }

    public TextView getTextView() {
        // The text view is looked up again on each call instead of being kept in a field.
        return (TextView) getCustomView().findViewById(R.id.upgrade_dialog_text);
    }

    public void setContent(String content) {
        getTextView().setText(content);
    }
}
