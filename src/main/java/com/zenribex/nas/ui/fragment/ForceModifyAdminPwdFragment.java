/*
 * Shows a screen that makes the user set a new device admin password before going on. The title is
 * filled from a saved device name, and two masked fields collect the password and its
 * confirmation. Each text change in either field can turn the confirm button on or off. On
 * confirm, the click handler checks the entries and sends the password to the device manager,
 * whose listener either opens MainActivity and finishes the activity or shows a failure toast. A
 * back press exits only when it is repeated within two seconds.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.activity.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.yokeyword.fragmentation.SupportFragment;

public class ForceModifyAdminPwdFragment extends SupportFragment {

    /**
     * Views are package-private so the binding class in the same package can assign them, and
     * unbind sets them back to null.
     */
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

    /**
     * Holds the time of the last back press that showed the quit toast; the starting value of 0
     * means the first press can only warn.
     */
    private long TOUCH_TIME = 0;
    private static final long WAIT_TIME = 2000L;

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static ForceModifyAdminPwdFragment newInstance() {
        Bundle args = new Bundle();
        ForceModifyAdminPwdFragment fragment = new ForceModifyAdminPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_force_modify_admin_pwd;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The device name is read from the default shared preferences under REM_DEVICE; if it is
        // absent, the empty string is put into the title format.
        String deviceName = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_DEVICE", "");
        this.guide_title.setText(String.format(getString(R.string.DM_Initialize_Tip_Set_Admin), deviceName));
        this.et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Confirm stays off until the text handler sees both fields with at least 8 characters.
        this.btn_confirm.setEnabled(false);
        this.btn_confirm.setClickable(false);
    }

    @Override
    public boolean onBackPressedSupport() {
        // For example, a press at t=10000 stores 10000 and shows the toast; a second press at
        // t=11500 gives 1500 < 2000 and calls exitAppList, while one at t=12500 only warns again.
        if ((System.currentTimeMillis() - TOUCH_TIME) < WAIT_TIME) {
            App.getInstance().exitAppList();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(_mActivity, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
        }

        // Returning true consumes the back press in both branches, so this screen is never popped
        // by it.
        return true;
    }

    /**
     * The binding calls this on every text change in either field, with s being the text of the
     * field that changed.
     */
    @OnTextChanged({R.id.et_password, R.id.et_confirm_password})
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s) || et_password.length() > 32 || et_confirm_password.length() > 32) {
            btn_confirm.setEnabled(false);
            btn_confirm.setClickable(false);
        }
        // This block turns the button on whenever both fields reach 8 characters; the click
        // handler checks the length range, the match and the characters again before anything is
        // sent.
        if (!TextUtils.isEmpty(et_password.getText()) && !TextUtils.isEmpty(et_confirm_password.getText())
                && et_password.length() >= 8 && et_confirm_password.length() >= 8) {
            btn_confirm.setEnabled(true);
            btn_confirm.setClickable(true);
        }
    }

    @OnClick({R.id.iv_password_shown, R.id.iv_confirm_shown, R.id.btn_confirm})
    public void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                String password = et_password.getText().toString();
                String passwordConfirm = et_confirm_password.getText().toString();
                // Checks run in the order match, Chinese characters, length, and the first one
                // that fails shows its toast and returns; so two different 5-character entries
                // report a mismatch, not a length error.
                if (!password.equals(passwordConfirm)) {
                    Toast.makeText(_mActivity, R.string.DM_Login_Prompt_Password_Not_Match, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isContainChinese(password) || isContainChinese(passwordConfirm)) {
                    Toast.makeText(_mActivity, R.string.DM_Login_Prompt_Password_Cn, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.length() > 32 || passwordConfirm.length() > 32 || password.length() < 8 || passwordConfirm.length() < 8) {
                    Toast.makeText(_mActivity, R.string.DM_Login_Prompt_Password_Length_Error, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    String ip = App.getInstance().getHost();
                    if (ip.startsWith("127.0.0.1"))
                        ip = "127.0.0.1";
                    IDeviceManager deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
                    // The outcome arrives through the listener's two callbacks rather than a
                    // return value.
                    deviceManager.setDeviceManagerPassword(ip, password, new IDeviceManager.DeviceManagerPasswordSetListener() {
                        @Override
                        public void onSetSuccess() {
                            Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Succ, Toast.LENGTH_SHORT).show();
                            // gotoMain starts MainActivity and finishes the activity before the
                            // keyboard is hidden.
                            gotoMain();
                            try {
                                // getCurrentFocus can return null when no view has focus; that
                                // exception, like any other here, is ignored, so navigation is not
                                // affected.
                                InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(_mActivity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(_mActivity.getCurrentFocus()
                                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onSetFailed(int i) {
                            Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (DeviceNotConnectedException e) {
                    // The device is not connected, so the set is reported as failed.
                    e.printStackTrace();
                    Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
                }

                break;

            // The icon's selected state tracks what the field shows: selected means plain text via
            // HideReturnsTransformationMethod, and unselected means masked.
            case R.id.iv_password_shown:
                if (iv_password_shown.isSelected()) {
                    iv_password_shown.setSelected(false);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_password_shown.setSelected(true);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            // Same toggle for the confirmation field; each icon switches only its own field.
            case R.id.iv_confirm_shown:
                if (iv_confirm_shown.isSelected()) {
                    iv_confirm_shown.setSelected(false);
                    et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_confirm_shown.setSelected(true);
                    et_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }
    }

    private void gotoMain() {
        // OFFLINE is passed as false, and finishing the activity removes this screen from the back
        // stack.
        Intent intent = new Intent(_mActivity, MainActivity.class);
        intent.putExtra("OFFLINE", false);
        _mActivity.startActivity(intent);
        _mActivity.finish();
    }

    /**
     * 判断是否输入中文
     *
     * @param str 接收用户输入的字符串信息
     * @return 是中文，则返回true;反之不是中文, 则返回false.
     */
    private boolean isContainChinese(String str) {
        // The range u4e00 to u9fa5 covers the common CJK ideographs, and find() succeeds on any
        // single one, so "abc中1" gives true and "abc123" gives false.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }
}
