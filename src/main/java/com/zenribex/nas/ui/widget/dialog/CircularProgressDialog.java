package com.zenribex.nas.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zenribex.nas.R;

/**
 * A spinning wheel with one line of text ("Loading" until setTitle changes it).
 */
public class CircularProgressDialog extends Dialog {

    private TextView mTitleView;

    public CircularProgressDialog(Context context) {
        super(context, R.style.common_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_circular_progress);
        mTitleView = (TextView) findViewById(R.id.tv_circular_title);
        mTitleView.setText(R.string.DM_Remind_Loading);
    }

    /**
     * Shows the text under the wheel; setTitle(int) ends here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }
}
