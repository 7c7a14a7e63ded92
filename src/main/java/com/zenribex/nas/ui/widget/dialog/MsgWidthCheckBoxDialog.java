/*
 * A dialog on the dialog_msg_width_checkbox layout that pairs a message, an optional second
 * message and a checkbox. Each accessor finds its view by id again on every call.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenribex.nas.R;

public class MsgWidthCheckBoxDialog extends UDiskBaseDialog {

    /**
     * The no-theme form passes 2 to initView and turns cancel off, so the back key cannot close
     * the dialog; the themed form below turns it on.
     */
    public MsgWidthCheckBoxDialog(Context context) {
        super(context);
        super.initView(2, R.layout.dialog_msg_width_checkbox);
        setCancelable(false);
    }

    public MsgWidthCheckBoxDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_msg_width_checkbox);
        setCancelable(true);
    }

    public void setMessage(CharSequence msg) {
        TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        msgView.setText(msg);
    }

    public boolean getChecked(){
        CheckBox checkBox = (CheckBox) getCustomView().findViewById(R.id.dialog_check);
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked){
        CheckBox checkBox = (CheckBox) getCustomView().findViewById(R.id.dialog_check);
        checkBox.setChecked(checked);
    }

    public void setCheckText(CharSequence text){
        CheckBox checkBox = (CheckBox) getCustomView().findViewById(R.id.dialog_check);
        checkBox.setText(text);
    }
    public void setSecondMessage(CharSequence msg) {
        // Set to VISIBLE before the text on every call.
        TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_second_msg);
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(msg);
    }
}
