/*
 * A cancelable dialog on the dialog_admin_password layout that gives callers the admin password
 * field, the eye icon and the forgot-password text. It attaches no listeners, so show/hide and
 * click handling belong to the caller.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenribex.nas.R;

public class PasswordDialog extends UDiskBaseDialog {

    public PasswordDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_admin_password);
        setCancelable(true);
    }

    public EditText getAdminPasswordView()
    {
        return (EditText)getCustomView().findViewById(R.id.et_admin_password);
    }

    public ImageView getEyeView()
    {
        return (ImageView)getCustomView().findViewById(R.id.iv_password_shown);
    }

    public TextView getForgetPasswordView()
    {
        return (TextView)getCustomView().findViewById(R.id.tv_forget_password);
    }
}
