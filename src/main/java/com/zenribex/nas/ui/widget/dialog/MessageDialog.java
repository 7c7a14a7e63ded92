/*
 * A cancelable text dialog on the dialog_message layout with a primary and a second message. The
 * setters write text, and the getters return the same views for callers that need more than text.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenribex.nas.R;

public class MessageDialog extends UDiskBaseDialog {

    public MessageDialog(Context context) {
        super(context);
        super.initView(2, R.layout.dialog_message);
        setCancelable(true);
    }

    public MessageDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_message);
        setCancelable(true);
    }

    public void setMessage(CharSequence msg) {
        TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        msgView.setText(msg);
    }

    public void setSecondMessage(CharSequence msg) {
        TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_second_msg);
        // Made visible on each call, so the second message appears once any text is set through
        // this method.
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(msg);
    }

    public TextView getMessage() {
        return (TextView) getCustomView().findViewById(R.id.dialog_msg);
    }

    public TextView getSecondMessage() {
        return (TextView) getCustomView().findViewById(R.id.dialog_second_msg);
    }

    public void setLeftBtnMessage(CharSequence msgView) {
        // Changes only the left button's text, passing null as the second argument of the
        // inherited setLeftBtn.
        setLeftBtn(msgView, null);
    }
}
