package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.zenribex.nas.R;

/**
 * A dialog showing one text. mTheme is the button mode of UDiskBaseDialog.initView.
 */
public class UDiskTextViewDialog extends UDiskBaseDialog {

    public UDiskTextViewDialog(Context context, int mTheme) {
        super(context);
        initView(mTheme, R.layout.dialog_udisk_text);
    }

    public void setContent(CharSequence content) {
        ((TextView) getCustomView().findViewById(R.id.tv_dialog_content)).setText(content);
    }
}
