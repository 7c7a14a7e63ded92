/*
 * A cancelable dialog on the dialog_set_password layout with a password field and a confirmation
 * field, each paired with an eye icon that switches its text between masked and plain. init looks
 * the four views up once, right after initView, and wires the toggles. The getters return those
 * cached fields, and the two toggles work independently of each other.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenribex.nas.R;

/**
 * set password dialog
 *
 */
public class SetPasswordDialog extends UDiskBaseDialog {

    private EditText et_password;
    private EditText et_password_confirm;

    private ImageView iv_password_shown;
    private ImageView iv_password_confirm_shown;

    public SetPasswordDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_set_password);
        setCancelable(true);

        // Runs after initView, and every lookup in init goes through getCustomView.
        init();
    }

    private void init() {
        et_password = (EditText) getCustomView().findViewById(R.id.et_password);
        et_password_confirm = (EditText) getCustomView().findViewById(R.id.et_password_confirm);
        iv_password_shown = (ImageView) getCustomView().findViewById(R.id.iv_password_shown);
        iv_password_confirm_shown = (ImageView) getCustomView().findViewById(R.id.iv_password_confirm_shown);

        iv_password_shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state records the mode: selected means plain text is shown
                // and unselected means masked, so each click flips both together.
                if (iv_password_shown.isSelected()) {
                    iv_password_shown.setSelected(false);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation method can reset the cursor, so the cursor is
                    // moved back to the end of the text.
                    et_password.setSelection(et_password.length());
                } else {
                    iv_password_shown.setSelected(true);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password.setSelection(et_password.length());
                }
            }
        });

        iv_password_confirm_shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle as above, applied only to the confirmation field and its own
                // icon.
                if (iv_password_confirm_shown.isSelected()) {
                    iv_password_confirm_shown.setSelected(false);
                    et_password_confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password_confirm.setSelection(et_password_confirm.length());
                } else {
                    iv_password_confirm_shown.setSelected(true);
                    et_password_confirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password_confirm.setSelection(et_password_confirm.length());
                }
            }
        });
    }

    public EditText getPasswordView()
    {
        return et_password;
    }

    public EditText getPasswordConfirmView()
    {
        return et_password_confirm;
    }
}
