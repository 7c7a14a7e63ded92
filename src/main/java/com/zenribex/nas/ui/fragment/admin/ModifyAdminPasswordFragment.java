/*
 * Screen where the admin changes the device manager password by entering the current password, a
 * new one and a confirmation. Text-change handling keeps the confirm button disabled until the
 * fields pass emptiness and length checks. The eye icons toggle whether each field shows its text.
 * Confirming checks that the new passwords match, differ from the old one and contain no Chinese
 * characters. It then logs in with the current password and resets it only after that login
 * succeeds. A successful reset posts ModifyAdminPasswordEvent on the bus and goes back.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.ModifyAdminPasswordEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

public class ModifyAdminPasswordFragment extends SupportFragment {
    @BindView(R.id.titleBar)
    BaseTitleBar baseTitleBar;
    @BindView(R.id.iv_first_shown)
    ImageView ivFirstShown;
    @BindView(R.id.iv_second_shown)
    ImageView ivSecondShown;
    @BindView(R.id.iv_third_shown)
    ImageView ivThirdShown;
    @BindView(R.id.et_origin_password)
    EditText etOriginPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * Null if the device was not connected when initData ran; fetched again when confirm is pressed.
     */
    private IDeviceManager deviceManager;

    public static ModifyAdminPasswordFragment newInstance() {
        Bundle args = new Bundle();
        ModifyAdminPasswordFragment fragment = new ModifyAdminPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        updateTitleBar();
        // All three fields start masked, which matches the unselected state of their eye icons.
        etOriginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The button starts disabled, and only afterTextChanged can enable it.
        btnConfirm.setBackgroundResource(R.drawable.retry_btn_unclick_bg);
        btnConfirm.setClickable(false);

        try {
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_modify_password;
    }

    @Override
    public Object newP() {
        return null;
    }


    /**
     * Runs for edits in any of the three fields, with s being the edited one. The second check
     * below sets the state in every branch. As a result, the button is clickable only when all
     * three fields are non-empty and the new and confirm fields each hold 8 to 32 characters.
     */
    @OnTextChanged({R.id.et_origin_password, R.id.et_new_password, R.id.et_confirm_password})
    public void afterTextChanged(Editable s) {
        //三个输入框随便一个为空，都无法让 confirm按钮点击
        if (TextUtils.isEmpty(s) || etNewPassword.length() > 32 || etConfirmPassword.length() > 32) {
            // This block only ever disables the button. For example, a 33rd character typed into
            // the new field disables it here, and the length check below keeps it disabled.
            btnConfirm.setBackgroundResource(R.drawable.retry_btn_unclick_bg);
            btnConfirm.setClickable(false);
        }


        //三个输入框内容改变，判断内容，如果不为空，则设置button的样式可以点击
        if (!TextUtils.isEmpty(etOriginPassword.getText()) && !TextUtils.isEmpty(etNewPassword.getText())
                && !TextUtils.isEmpty(etConfirmPassword.getText())) {
            // Both the new and confirm fields must hold 8 to 32 characters. A 7-character new
            // password disables the button and an 8-character one enables it. The original
            // password field has no length limit here.
            if (etNewPassword.length() >= 8 && etConfirmPassword.length() >= 8
                    && etNewPassword.length() <= 32 && etConfirmPassword.length() <= 32) {
                btnConfirm.setBackgroundResource(R.drawable.retry_btn_bg);
                btnConfirm.setClickable(true);
            } else {
                btnConfirm.setBackgroundResource(R.drawable.retry_btn_unclick_bg);
                btnConfirm.setClickable(false);
            }
        } else {
            btnConfirm.setBackgroundResource(R.drawable.retry_btn_unclick_bg);
            btnConfirm.setClickable(false);
        }
    }


    @OnClick({R.id.iv_first_shown, R.id.iv_second_shown, R.id.iv_third_shown, R.id.btn_confirm})
    public void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_first_shown:    //初始密码
                // A selected icon means the text is shown. Each tap swaps the field between
                // password masking and plain display.
                if (ivFirstShown.isSelected()) {
                    ivFirstShown.setSelected(false);
                    //隐藏密码
                    etOriginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivFirstShown.setSelected(true);
                    //显示密码
                    etOriginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                break;
            case R.id.iv_second_shown:   //设置密码
                if (ivSecondShown.isSelected()) {
                    ivSecondShown.setSelected(false);
                    //隐藏密码
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivSecondShown.setSelected(true);
                    //显示密码
                    etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.iv_third_shown:    //确认密码
                //隐藏密码
                etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

                if (ivThirdShown.isSelected()) {
                    ivThirdShown.setSelected(false);
                    //隐藏密码
                    etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivThirdShown.setSelected(true);
                    //显示密码
                    etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.btn_confirm: //确认按钮  点击进行登录操作，中文提示
                // Length rules are not checked again here. They are enforced only by the button
                // being clickable.
                final String originPass = etOriginPassword.getText().toString();
                final String newPass = etNewPassword.getText().toString();
                String confirmPass = etConfirmPassword.getText().toString();
                // The checks run in this order and stop at the first failure, each showing its own
                // toast.
                if (!newPass.equals(confirmPass)) {//判断密码和确认密码一不一致
                    Toast.makeText(_mActivity, R.string.DM_Login_Prompt_Password_Not_Match, Toast.LENGTH_SHORT).show();
                } else if (originPass.equals(newPass)) {//判断新旧密码一不一致
                    Toast.makeText(_mActivity, R.string.DM_Admin_Password_Remind, Toast.LENGTH_SHORT).show();
                } else if (isContainChinese(originPass) || isContainChinese(newPass) || isContainChinese(confirmPass)) { //密码包含中文
                    Toast.makeText(_mActivity, R.string.DM_Login_Prompt_Password_Cn, Toast.LENGTH_SHORT).show();
                } else {
                    // The manager is fetched again if initData ran while the device was
                    // disconnected. If it is still unavailable, the break leaves the switch with
                    // no request and no message.
                    if (deviceManager == null) {
                        try {
                            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
                        } catch (DeviceNotConnectedException e) {
                            e.printStackTrace();
                        }
                        if (deviceManager == null) {
                            break;
                        }
                    }

                    //登录设备管理
                    deviceManager.loginDeviceManager(originPass, new IDeviceManager.DeviceManagerLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            // The reset runs only after the device accepts the current password.
                            // It reuses the strings captured in the final locals above.
                            modifyPassword(originPass, newPass);
                        }

                        @Override
                        public void onLoginFailed(int code) {
                            // HTTP client request errors get their own message. Code 0 shows
                            // nothing, and every other code is reported as a wrong password.
                            if (code == DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ) {
                                Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
                            } else if (code != 0) {
                                Toast.makeText(_mActivity, R.string.DM_Admin_Remind_Wrong_Password, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Uses the deviceManager assigned in clickEvent and is reached only after a successful login.
     */
    private void modifyPassword(String oldPwd, String newPwd) {
        deviceManager.resetDeviceManagerPassword(oldPwd, newPwd, new IDeviceManager.DeviceManagerPasswordResetListener() {
            @Override
            public void onResetSuccess() {
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Succ, Toast.LENGTH_SHORT).show();

                // The event is posted before going back so that subscribers learn of the change.
                // It carries no data.
                BusProvider.getBus().post(new ModifyAdminPasswordEvent());
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onResetFailed(int errorCode) {
                // After a failed reset the screen stays open with the fields as they were entered.
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Configures the title bar for this screen: it hides the upload, task, edit and admin areas
     * and makes the back action pop the fragment.
     */
    public void updateTitleBar() {
        baseTitleBar.setBaseTitle(R.string.DM_Admin_Modify_Admin_Password);
        baseTitleBar.setUploadLayoutVisible(View.GONE);
        baseTitleBar.hideTaskLayout();
        baseTitleBar.hideEditLayout();
        baseTitleBar.hideAdminLayout();
        baseTitleBar.showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
    }

    /**
     * Returns true if any character falls in U+4E00 to U+9FA5, the CJK Unified Ideographs range.
     * For example, "abc中" gives true and "abcdefgh" gives false.
     */
    private boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

}
