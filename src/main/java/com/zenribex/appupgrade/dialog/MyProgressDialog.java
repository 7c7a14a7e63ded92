/*
 * Dialog with a fixed progress layout that the user cannot cancel. setProgress moves the bar and
 * shows the value as a percentage label, for example 42 becomes "42%", and setMessage sets the
 * text line.
 */
package com.zenribex.appupgrade.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenribex.appupgrade.R;

public class MyProgressDialog extends UDiskBaseDialog {
    public MyProgressDialog(Context context) {
        super(context);
        initView(1, R.layout.dialog_progress_temp);
        setCancelable(false);
    }

    public void setProgress(int progress) {
        View customView = getCustomView();
        ProgressBar progressBar = customView.findViewById(R.id.dialog_progress);
        progressBar.setProgress(progress);
        // The percentage label is looked up on the dialog itself, while the bar and message are
        // looked up on the custom view.
        TextView tv_progress_num = findViewById(R.id.dialog_progress_num);
        tv_progress_num.setText(progress + "%");
    }

    public void setMessage(CharSequence msg) {
        View customView = getCustomView();
        TextView tv_message = customView.findViewById(R.id.dialog_msg);
        tv_message.setText(msg);
    }
}
