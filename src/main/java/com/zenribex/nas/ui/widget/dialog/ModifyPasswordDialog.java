/*
 * Reuses the dialog_message layout and exposes its two message views; unlike MessageDialog it
 * never calls setCancelable and keeps whatever cancelable state the base dialog has.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.zenribex.nas.R;

/**
 * modify password Dialog
 */

public class ModifyPasswordDialog extends UDiskBaseDialog {

    public ModifyPasswordDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_message);
    }

    public TextView getFirstMessageView() {
        return (TextView) getCustomView().findViewById(R.id.dialog_msg);
    }

    public TextView getSecondMessageView() {
        return (TextView) getCustomView().findViewById(R.id.dialog_second_msg);
    }
}
