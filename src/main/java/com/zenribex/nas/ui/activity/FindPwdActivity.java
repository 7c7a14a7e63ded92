/*
 * Lets the user set a new password after entering a verification code. Requesting a code starts a
 * 60-second countdown on the verify button, and the confirm button is enabled only while both
 * password fields hold 6 to 32 characters. On confirm, the code and trimmed passwords are checked
 * locally before resetPassword hands them to the hide-space service. The TimeCount created in
 * initData is shared by the click handler and both service callbacks: it is cancelled when the
 * reset succeeds or when the code request fails. initData must run before any click, because time
 * is null until then.
 */
package com.zenribex.nas.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import zenribex.commonlibrary.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.yokeyword.fragmentation.kit.Codec;

public class FindPwdActivity extends BaseSupportActivity {

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.guide_title)
    TextView guide_title;

    @BindView(R.id.et_password)
    EditText et_password;

    @BindView(R.id.iv_password_shown)
    ImageView iv_password_shown;

    @BindView(R.id.et_confirm_password)
    EditText et_confirm_password;

    @BindView(R.id.iv_confirm_shown)
    ImageView iv_confirm_shown;

    @BindView(R.id.btn_confirm)
    Button btn_confirm;

    @BindView(R.id.et_verify_code)
    EditText et_verify_code;

    @BindView(R.id.btn_verify)
    Button btn_verify;
    /**
     * Countdown shared between the verify button and the service callbacks; it is created in
     * initData.
     */
    private TimeCount time;

    /**
     * Drives the verify button: each tick disables it and shows the seconds left, and the end of
     * the countdown restores the original label and re-enables it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            // 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            btn_verify.setEnabled(false);
            // Seconds are truncated by integer division, so 59999 ms left shows 59; the number is
            // turned into a string to fill the format placeholder.
            String cs = String.format(getString(R.string.DM_Login_Btn_Reobtain_Validation_Code), millisUntilFinished / 1000 + "");
            btn_verify.setText(cs);
        }

        @Override
        public void onFinish() {
            // 计时完毕时触发
            btn_verify.setText(R.string.DM_Login_Btn_Obtain_Validation_Code);
            btn_verify.setEnabled(true);
        }
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setBaseTitle(R.string.DM_Login_Title_Set_Password)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();

        // The remembered phone is stored base64-encoded under REM_PHONE; when the key is absent,
        // the guide title keeps the text from the layout.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String phone = sp.getString("REM_PHONE", null);
        if (phone != null) {
            // new String turns the decoded bytes back into text using the platform default
            // charset.
            phone = new String(Codec.BASE64.decode(phone));
            guide_title.setText(String.format(getString(R.string.DM_Private_Tip_Count), phone));
        }

        // Both fields start masked, which matches the unselected state of the two eye icons that
        // clickEvent toggles.
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Confirm starts off; only afterTextChanged turns it on, once both fields reach valid
        // lengths.
        btn_confirm.setEnabled(false);
        btn_confirm.setClickable(false);

        // A 60000 ms total with a 1000 ms interval locks the verify button for one minute and
        // updates its label once per second.
        time = new TimeCount(60000, 1000);
    }

    /**
     * Receives edits from both password fields, so every change re-checks the lengths of both
     * fields, not only the edited one.
     */
    @OnTextChanged({R.id.et_confirm_password, R.id.et_password})
    public void afterTextChanged(Editable editable) {
        // This branch only disables. It fires on an empty edited field or on fewer than 6 or more
        // than 32 characters in either field.
        if (TextUtils.isEmpty(editable) || et_password.length() < 6 || et_confirm_password.length() < 6
                || et_password.length() > 32 || et_confirm_password.length() > 32) {
            btn_confirm.setEnabled(false);
            btn_confirm.setClickable(false);
        }
        // The enable test is the opposite of the disable test (an empty field has length 0, below
        // 6), so each edit leaves the button in one state; e.g. an 8-character password with a
        // 5-character confirmation disables it, and a sixth confirmation character enables it.
        // Lengths are of the raw text, so "abcde " counts as 6 here, though clickEvent trims it to
        // 5.
        if (!TextUtils.isEmpty(et_password.getText()) && !TextUtils.isEmpty(et_confirm_password.getText()) && et_password.length() >= 6 && et_confirm_password.length() >= 6
                && et_password.length() <= 32 && et_confirm_password.length() <= 32) {
            btn_confirm.setEnabled(true);
            btn_confirm.setClickable(true);
        }
    }

    @OnClick({R.id.iv_password_shown, R.id.iv_confirm_shown, R.id.btn_confirm, R.id.btn_verify})
    public void clickEvent(View view) {
        // One handler serves both eye toggles, confirm and verify; the view id picks the branch.
        switch (view.getId()) {
            case R.id.iv_password_shown: {
                // The icon's selected state records whether the password is shown: selected means
                // plain text via HideReturnsTransformationMethod, unselected means masked.
                if (iv_password_shown.isSelected()) {
                    iv_password_shown.setSelected(false);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_password_shown.setSelected(true);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            }
            // Same toggle for the confirmation field, tracked by its own icon so the two fields
            // can differ.
            case R.id.iv_confirm_shown: {
                if (iv_confirm_shown.isSelected()) {
                    iv_confirm_shown.setSelected(false);
                    et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_confirm_shown.setSelected(true);
                    et_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            }
            case R.id.btn_confirm: {
                // All three inputs are trimmed before checking, so surrounding spaces are neither
                // compared nor sent.
                String verifyCode = et_verify_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                String confirmPwd = et_confirm_password.getText().toString().trim();
                // Checks run in order and stop at the first failure with its own toast: missing
                // code, then mismatch, then CJK characters; only input passing all three reaches
                // the service.
                if (verifyCode.length() == 0) {
                    Toast.makeText(this, R.string.DM_Login_Remind_Enter_Validation_Code, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!password.equals(confirmPwd)) {
                    Toast.makeText(this, R.string.DM_Login_Prompt_Password_Not_Match, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isContainChinese(password) || isContainChinese(confirmPwd)) {
                    Toast.makeText(this, R.string.DM_Login_Prompt_Password_Cn, Toast.LENGTH_SHORT).show();
                    break;
                }
                resetPassword(verifyCode, password);
                break;
            }
            case R.id.btn_verify: {
                // The countdown starts before the request is sent, so the button locks at once;
                // getVerifyCode's failure callback cancels it and restores the button.
                time.start();
                getVerifyCode();
                break;
            }
        }
    }

    /**
     * Sends the code and new password to the hide-space service; the result arrives through the
     * listener.
     */
    private void resetPassword(String code, String pwd) {
        App.getInstance().getDeviceUser().getStorageService().getHideSpace().resetPassword(code, pwd, new IHideSpace.HideSpaceSetListener() {
            @Override
            public void onSetSuccess() {
                // Stops the countdown before finishing, so its ticks no longer update the button
                // of a closing activity.
                time.cancel();
                Toast.makeText(FindPwdActivity.this, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSetFailed(int errorCode) {
                // On failure the activity stays open with its inputs, and the countdown keeps
                // running.
                Toast.makeText(FindPwdActivity.this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                Logger.d("获取验证码失败：" + errorCode);
            }
        });
    }


    /**
     * Asks the hide-space service to send a verification code; clickEvent has already started the
     * countdown.
     */
    private void getVerifyCode() {
        App.getInstance().getDeviceUser().getStorageService().getHideSpace().sendVerifyCode(new IHideSpace.HideSpaceSetListener() {
            @Override
            public void onSetSuccess() {
                Toast.makeText(FindPwdActivity.this, R.string.DM_About_Remind_Send_Done, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSetFailed(int errorCode) {
                Toast.makeText(FindPwdActivity.this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                Logger.d("获取验证码失败：" + errorCode);
                // Failure undoes the lockout: cancel stops further ticks, then the label and
                // enabled state are set as onFinish would set them.
                time.cancel();
                btn_verify.setText(R.string.DM_Login_Btn_Obtain_Validation_Code);
                btn_verify.setEnabled(true);
            }
        });
    }

    /**
     * True if any character falls in U+4E00 to U+9FA5, the CJK Unified Ideographs block; find
     * stops at the first match, so "abc中" is rejected and an empty string gives false.
     */
    private boolean isContainChinese(String str) {
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    public Object newP() {
        return null;
    }
}
