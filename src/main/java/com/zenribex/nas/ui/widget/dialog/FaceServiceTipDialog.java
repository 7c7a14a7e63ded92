/*
 * A tip dialog on the dialog_face_service_msg layout with a message, an optional second message
 * and a checkbox, whose state callers read back with getChecked after the user acts.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenribex.nas.R;

public class FaceServiceTipDialog extends UDiskBaseDialog {

    /**
     * Without a theme argument, initView gets the fixed value 2 and the dialog is not cancelable,
     * so the back key cannot dismiss it; the themed constructor makes it cancelable.
     */
    public FaceServiceTipDialog(Context context) {
        super(context);
        super.initView(2, R.layout.dialog_face_service_msg);
        setCancelable(false);
    }

    public FaceServiceTipDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_face_service_msg);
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
        TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_second_msg);
        // Shown on every call before the text is set, and nothing here hides it again.
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(msg);
    }
}
