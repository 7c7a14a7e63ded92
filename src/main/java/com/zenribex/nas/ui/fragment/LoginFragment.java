/*
 * Runs the phone-number login screen: it restores remembered credentials from the default shared
 * preferences, then either logs in automatically or waits until both input fields are filled. A
 * login is a chain of SDK callbacks: loginServer gets a refresh token, getAccessToken turns it
 * into an access token and a UserService, getBindDevices looks for the device whose uuid is stored
 * under AUTHID, and checkAndLoginServer hands that device to a LoginTask. The task's outcome opens
 * MainActivity, opens an activity matching the reported device state, or falls back to the
 * device-binding screen through gotoBindPage. Progress reaches 40, then 55, and the task's own
 * progress fills the last 45 points. DevicePrepareEvent posts on the bus can resume the same
 * LoginTask, but only while checkLoginTask is non-null.
 */
package com.zenribex.nas.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.ISDK;
import com.zenribex.dmcsdk.exception.SdkNotStartException;
import com.zenribex.dmcsdk.model.AccessToken;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.model.RefreshToken;
import com.zenribex.dmcsdk.service.AccountService;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;
import com.zenribex.nas.model.AreasBean;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.task.LoginTask;
import com.zenribex.nas.ui.activity.DevicePrepareFailActivity;
import com.zenribex.nas.ui.activity.DiskChangeSelectActivity;
import com.zenribex.nas.ui.activity.DiskExtendInfoActivity;
import com.zenribex.nas.ui.activity.DiskInitInfoActivity;
import com.zenribex.nas.ui.activity.ForceUpgradeActivity;
import com.zenribex.nas.ui.activity.InitProgressActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.ReportErrorActivity;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.SpUtil;
import com.zenribex.nas.util.StatusBarUtil;
import com.zenribex.nas.util.StoredPassword;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Codec;
import me.yokeyword.fragmentation.log.XLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Acts as the TextWatcher for both the phone and password fields, so that any edit in either one
 * re-evaluates whether the login button is enabled.
 */
public class LoginFragment extends SupportFragment implements TextWatcher{
    @BindView(R.id.tx_countryCode)
    TextView tx_countryCode;
    @BindView(R.id.et_phoneNmuber)
    EditText et_phoneNumber;
    @BindView(R.id.layout_clear)
    RelativeLayout layout_clear;
    @BindView(R.id.layout_password_shown)
    RelativeLayout layout_password_shown;
    @BindView(R.id.cb_password_shown)
    ImageView cb_password_shown;
    @BindView(R.id.et_password)
    EditText et_password;
    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.tx_forget)
    TextView tx_forget;
    @BindView(R.id.tx_regist)
    TextView tx_regist;
    @BindView(R.id.app_ver)
    TextView app_ver;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.layout_autoLogin)
    LinearLayout layout_autoLogin;
    @BindView(R.id.progressbar_login_progress)
    ProgressBar progressbar_login_progress;
    @BindView(R.id.tx_login_progress)
    TextView tx_login_progress;
    @BindView(R.id.tx_login_message)
    TextView tx_login_message;
    @BindView(R.id.layout_login)
    LinearLayout layout_login;
    @BindView(R.id.ct_verify)
    CheckedTextView ct_verify;
    @BindView(R.id.ct_password)
    CheckedTextView ct_password;
    @BindView(R.id.btn_verify)
    Button btn_verify;

    /**
     * Whether the password field currently shows its text in clear; flipped only by the
     * layout_password_shown click.
     */
    private boolean passShown;
    /**
     * True while the password field holds a password restored from preferences; the first reveal
     * blanks that field and clears this flag.
     */
    private boolean mPasswordFilled;
    private AccountService mAccountService;
    private UserService mUserService;
    /**
     * Set by checkAndLoginServer and reset to null by gotoBindPage; bus events act on the task
     * only while it is non-null.
     */
    private LoginTask checkLoginTask;
    private boolean mOnLine;
    private String authID;
    private String deviceName;
    private boolean logined;
    /**
     * True when initData started a login from restored credentials; userLogin resets it, and
     * gotoMain then skips re-saving credentials.
     */
    private boolean autoLogin;
    /**
     * Taken from the "SdkStarted" argument; while false, userLogin starts the SDK before
     * contacting the server.
     */
    private boolean isSdkStarted;
    /**
     * When true, a successful access-token step writes GESTURE_LOGIN as false under the stored
     * phone key.
     */
    private boolean isClearGesture;

    /**
     * Empty arguments: getBoolean then yields false and getInt yields 0, so both flags read in
     * initData start as false.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the gesture flag; isSdkStarted stays false, so a manual login will start the SDK
     * first.
     */
    public static LoginFragment newInstance(boolean isClearsGesture) {
        Bundle args = new Bundle();
        args.putBoolean("TAG_CLEAR_GESTURE", isClearsGesture);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the value 1 marks the SDK as started; initData treats every other int as not started.
     */
    public static LoginFragment newInstance(int sdkStarted) {
        Bundle args = new Bundle();
        args.putInt("SdkStarted", sdkStarted);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments, wires the field listeners, restores credentials, picks auto-login or
     * the manual form, and subscribes to DevicePrepareEvent.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        isClearGesture = getArguments().getBoolean("TAG_CLEAR_GESTURE");
        isSdkStarted = getArguments().getInt("SdkStarted") == 1 ? true : false;
        mAccountService = DMCSDK.getInstance().getAccountService();

        if(AndroidConfig.isZh()){
            image.setImageResource(R.drawable.login_logo);
        }else {
            image.setImageResource(R.drawable.login_logo_en);
        }

        // The button stays disabled until afterTextChanged sees both fields non-empty; setText
        // calls below can enable it.
        btn_login.setEnabled(false);
        et_phoneNumber.addTextChangedListener(this);
        // The clear icon for the phone field is shown only while that field has focus.
        et_phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layout_clear.setVisibility(View.VISIBLE);
                }else {
                    layout_clear.setVisibility(View.GONE);
                }
            }
        });

        et_password.addTextChangedListener(this);
        // Keeps the default typeface on the password field; the show/hide toggle repeats this call
        // after each setInputType.
        et_password.setTypeface(Typeface.DEFAULT);
        // The keyboard Done action logs in only when the button is enabled; returning false leaves
        // the default editor handling in place.
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case  EditorInfo.IME_ACTION_DONE:
                        if (btn_login.isEnabled()) {
                            userLogin();
                        }
                        break;
                }
                return false;
            }
        });

        String appVersion = AndroidConfig.getVersionName(_mActivity);
        // The label and version number are joined by a full-width colon.
        String appVerShow = getString(R.string.DM_Settings_APP_Version) + "：" +  appVersion;
        app_ver.setText(appVerShow);

        String area = null;
        String phone = null;
        String password = null;

        // Area and phone are stored as Base64 text and decoded here; the password goes through
        // StoredPassword.decrypt instead.
        String rem_area = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_AREA", null);
        if (rem_area != null) {
            area = new String(Codec.BASE64.decode(rem_area));

        }
        String rem_phone = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE", null);
        if (rem_phone != null) {
            phone = new String(Codec.BASE64.decode(rem_phone));
        }
        String rem_pass = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PASS", null);
        if (rem_pass != null) {
            password = StoredPassword.decrypt(rem_pass);
        }

        // resetUI sets NEED_RELOGIN to true and userLogin sets it back to false; while it is true,
        // restored credentials fill the form but no automatic login starts.
        boolean needLogin = PreferenceManager.getDefaultSharedPreferences(_mActivity).getBoolean("NEED_RELOGIN", false);
        // An automatic login needs all three stored values; with any one missing, only the values
        // present are put into the form.
        if (area != null && phone != null && password != null) {
            tx_countryCode.setText(area);
            et_phoneNumber.setText(phone);
            et_password.setText(password);
            mPasswordFilled = true;

            if (!needLogin) {
                autoLogin = true;
                layout_autoLogin.setVisibility(View.VISIBLE);
                layout_login.setVisibility(View.GONE);
                app_ver.setVisibility(View.GONE);
                tx_login_message.setText(R.string.DM_Login_Remind_Verifying_Account);
                // Drops everything up to and including the '+', so " +44" gives "44"; if there is
                // no '+', indexOf returns -1 and the whole string is used.
                String code = area.substring(area.indexOf("+") + 1);
                loginServer(code, phone, password);
            } else {
                layout_autoLogin.setVisibility(View.GONE);
                layout_login.setVisibility(View.VISIBLE);
                app_ver.setVisibility(View.VISIBLE);
            }
        } else {
            if (area != null) {
                tx_countryCode.setText(area);
            }
            if (phone != null) {
                et_phoneNumber.setText(phone);
            }
            layout_autoLogin.setVisibility(View.GONE);
            layout_login.setVisibility(View.VISIBLE);
            app_ver.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.translucentBar(_mActivity, true);
        // Bound to the fragment lifecycle and delivered on the main thread: status 0 calls
        // getDeviceStatus, -1 calls loginDevice, and any other value opens the bind page, in each
        // case only while a LoginTask exists.
        BusProvider.getBus().toObservable(DevicePrepareEvent.class)
                .compose(this.<DevicePrepareEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override public void call(DevicePrepareEvent event) {
                        Logger.d("LoginFragment here");
                        if (checkLoginTask != null) {
                            if (event.status == 0) {
                                checkLoginTask.getDeviceStatus();
                            } else if (event.status == -1) {
                                checkLoginTask.loginDevice();
                            } else {
                                gotoBindPage();
                            }
                        }
                    }
                });
    }

    /**
     * Dispatches clicks on the bound views by id; ids with no case fall through to default and do
     * nothing.
     */
    @OnClick({R.id.btn_login, R.id.ct_password, R.id.ct_verify, R.id.cb_password_shown, R.id.layout_password_shown, R.id.layout_clear, R.id.tx_forget, R.id.tx_regist})
    public void OnViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                userLogin();
                break;
            // Password mode: hides the code button, shows the visibility toggle and empties the
            // field, which also disables login through afterTextChanged.
            case R.id.ct_password:
                ct_password.setChecked(true);
                ct_verify.setChecked(false);
                btn_verify.setVisibility(View.GONE);
                layout_password_shown.setVisibility(View.VISIBLE);
                et_password.setHint(R.string.DM_Login_Remind_Enter_Password);
                et_password.setText("");
                et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            // Verification-code mode: numeric masked input and the code button; emptying the field
            // disables login until a code is typed.
            case R.id.ct_verify:
                ct_password.setChecked(false);
                ct_verify.setChecked(true);
                btn_verify.setVisibility(View.VISIBLE);
                layout_password_shown.setVisibility(View.GONE);
                et_password.setHint(R.string.DM_Login_Remind_Enter_Validation_Code);
                et_password.setText("");
                et_password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case R.id.layout_clear:
                et_phoneNumber.setText("");
                break;
            // Toggles between masked and visible text. When revealing a password restored from
            // preferences, it first empties the field and removes REM_PASS, so the stored value is
            // blanked rather than shown.
            case R.id.layout_password_shown:

                if (passShown) {
                    passShown = false;
                    cb_password_shown.setSelected(false);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password.setTypeface(Typeface.DEFAULT);
                } else {
                    passShown = true;
                    cb_password_shown.setSelected(true);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_password.setTypeface(Typeface.DEFAULT);

                    if (mPasswordFilled) {
                        et_password.setText("");
                        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PASS", null).apply();
                        mPasswordFilled = false;
                    }
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                Editable editable = et_password.getText();
                Selection.setSelection(editable, editable.length());
                break;
            case R.id.tx_forget:
                // Both the reset and register pages get their URLs from AccountService.
                start(PasswordModifyFragment.newInstance(mAccountService.getResetUrl()));
                break;
            case R.id.tx_regist:
                start(RegisterFragment.newInstance(mAccountService.getRegisterUrl()));
                break;
            default:break;
        }
    }

    /**
     * Checks run in order: phone format, then an active network. Only after both pass does the
     * screen switch to the progress view and NEED_RELOGIN get cleared.
     */
    private void userLogin() {
        if(!checkPhoneNumber()) {
            Snackbar.make(layout_autoLogin, R.string.DM_Login_Prompt_Phone_Format_Error, Snackbar.LENGTH_SHORT).show();
            return;
        }
        ConnectivityManager connectMgr = (ConnectivityManager) _mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info == null) {
            Snackbar.make(layout_autoLogin, R.string.DM_MDNS_Network_Error, Snackbar.LENGTH_SHORT).show();
            return;
        }
        autoLogin = false;
        // Hides the soft keyboard; the catch also absorbs the case where no view has focus.
        try {
            InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e) {}

        layout_autoLogin.setVisibility(View.VISIBLE);
        layout_login.setVisibility(View.GONE);
        app_ver.setVisibility(View.GONE);
        tx_login_message.setText(R.string.DM_Login_Remind_Verifying_Account);
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NEED_RELOGIN", false).apply();

        String text = tx_countryCode.getText().toString().trim();
        final String code = text.substring(text.indexOf("+") + 1);
        // If the SDK is not started yet, it is started first. On success, the flag is set and the
        // login uses the field values as they are at that moment.
        if (!isSdkStarted) {
            DMCSDK.getInstance().start(new ISDK.DMCSDKStartListener() {
                @Override
                public void onStartFailed(int errorCode) {
                    layout_autoLogin.setVisibility(View.GONE);
                    layout_login.setVisibility(View.VISIBLE);
                    app_ver.setVisibility(View.VISIBLE);
                    Snackbar.make(layout_autoLogin, "DMSDK start 失败", Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onStartSuccess() {
                    isSdkStarted = true;
                    loginServer(code, et_phoneNumber.getText().toString(), et_password.getText().toString());
                }
            });
        } else {
            loginServer(code, et_phoneNumber.getText().toString(), et_password.getText().toString());
        }
    }

    /**
     * First step of the chain. On success, the refresh token is saved under RefreshToken and
     * exchanged for an access token. Each failure restores the form and shows a message:
     * unregistered account, wrong password, or a network error for any other code or exception.
     */
    private void loginServer(String areaCode, final String account, String password){
        mAccountService.getRefreshTokenByAccount(areaCode, account, password, new AccountService.GetRefreshTokenListener() {
            @Override
            public void onGetSuccess(RefreshToken refreshToken) {
                System.out.println("login success");
                PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("RefreshToken", refreshToken.getRefreshToken()).apply();
                getAccessToken(refreshToken.getRefreshToken());
            }

            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                Logger.d("loginServer errorCode:" + errorCode + ",errorMessage:" + errorMessage);
                switch (errorCode) {
                    case DMErrorCode.DM_No_Registered:
                        layout_autoLogin.setVisibility(View.GONE);
                        layout_login.setVisibility(View.VISIBLE);
                        app_ver.setVisibility(View.VISIBLE);
                        Snackbar.make(layout_autoLogin, R.string.DM_Admin_Invite_Error_Unregistered, Snackbar.LENGTH_SHORT).show();
                        break;
                    case DMErrorCode.DM_Password_Error:
                        layout_autoLogin.setVisibility(View.GONE);
                        layout_login.setVisibility(View.VISIBLE);
                        app_ver.setVisibility(View.VISIBLE);
                        Snackbar.make(layout_autoLogin, R.string.DM_Login_Prompt_Password_Error, Snackbar.LENGTH_SHORT).show();
                        break;
                    default:
                        layout_autoLogin.setVisibility(View.GONE);
                        layout_login.setVisibility(View.VISIBLE);
                        app_ver.setVisibility(View.VISIBLE);
                        Snackbar.make(layout_autoLogin, R.string.DM_MDNS_Network_Error, Snackbar.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onGetError(Exception e) {
                e.printStackTrace();
                layout_autoLogin.setVisibility(View.GONE);
                layout_login.setVisibility(View.VISIBLE);
                app_ver.setVisibility(View.VISIBLE);
                Snackbar.make(layout_autoLogin, R.string.DM_MDNS_Network_Error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Repeats the server login with the values currently in the form; unlike userLogin, it does
     * not validate, start the SDK or change the visible layout.
     */
    public void relogin() {
      String text = tx_countryCode.getText().toString().trim();
      String code = text.substring(text.indexOf("+") + 1);
      loginServer(code, et_phoneNumber.getText().toString(), et_password.getText().toString());
    }

    /**
     * Builds the UserService from the access token, shares it through App, moves progress to 40%
     * and then lists the bound devices.
     */
    private void getAccessToken(String refreshToken){
        mAccountService.getAccessTokenByRefreshToken(refreshToken, new AccountService.GetAccessTokenListener() {
            @Override
            public void onGetSuccess(AccessToken accessToken) {
                try {
                    mUserService = DMCSDK.getInstance().createUserServiceByAccessToken(accessToken.getAccessToken());
                    App.getInstance().setUserService(mUserService);
                } catch (SdkNotStartException e) {
                    e.printStackTrace();
                }

                tx_login_progress.setText("40%");
                progressbar_login_progress.setProgress(40);
                if (isClearGesture) {
                    // The preference key used here is the stored REM_PHONE value, still
                    // Base64-encoded, or "" if none is stored.
                    SpUtil.putSync(PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE", ""), "GESTURE_LOGIN", false);
                }
                getBindDevices();
            }

            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                layout_autoLogin.setVisibility(View.GONE);
                layout_login.setVisibility(View.VISIBLE);
                app_ver.setVisibility(View.VISIBLE);
                // On this failure, the raw numeric error code is shown as the message text.
                Snackbar.make(layout_autoLogin, ""+errorCode, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onGetError(Exception e) {
                layout_autoLogin.setVisibility(View.GONE);
                layout_login.setVisibility(View.VISIBLE);
                app_ver.setVisibility(View.VISIBLE);
                Snackbar.make(layout_autoLogin, R.string.DM_MDNS_Network_Error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Searches the bound devices for a uuid equal to the stored AUTHID and stops at the first
     * match. A missing AUTHID matches no device, and both a miss and any failure lead to the bind
     * page.
     */
    private void getBindDevices() {
        mUserService.getBindDeviceInfoList(new UserService.GetBindDeviceListener() {
            @Override
            public void onGetSuccess(List<DMDevice> devices) {
                boolean contain = false;
                DMDevice mDevice = null;
                String recordDeviceId = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("AUTHID", null);
                for (DMDevice device : devices) {
                    if(device.getUuid().equals(recordDeviceId)) {
                        contain = true;
                        mDevice = device;
                        Logger.d("getBindDevices contain:" + recordDeviceId);
                        break;
                    }
                }
                if(contain) {
                    tx_login_progress.setText("55%");
                    progressbar_login_progress.setProgress(55);
                    checkAndLoginServer(mDevice);
                } else {
                    gotoBindPage();
                }
            }

            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                Logger.d("onGetBindData error:" + errorMessage);
                gotoBindPage();
            }

            @Override
            public void onGetError(Exception e) {
                e.printStackTrace();
                gotoBindPage();
            }
        });
    }

    /**
     * Keeps a reference to the running task so that DevicePrepareEvent posts can call back into
     * it.
     */
    private void checkAndLoginServer(DMDevice device) {
        checkLoginTask = new LoginTask(_mActivity, mUserService, device).execute(new LoginDeviceListener() {
            @Override
            public void onLoginDeviceSuccess(boolean online) {
                // An online device result is passed on as offLine false.
                gotoMain(!online);
            }

            @Override
            public void onLoginProgressChange(int progress) {
                // Scales the task's 0–100 progress into 55–100 using integer math: 50 gives 55 +
                // 2250/100 = 77, and 100 gives exactly 100.
                int percent = 55 + progress * 45/100;
                tx_login_progress.setText(percent + "%");
                progressbar_login_progress.setProgress(percent);
            }

            // Picks the activity for the reported device state and passes it either the whole
            // status info or just the status value. Any status not listed starts nothing, and the
            // progress view stays on screen.
            @Override
            public void onDeviceNotReady(DMDeviceStatusInfo info) {
                Intent intent = null;
                DeviceStatus status = info.getStatus();
                if (status == DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE) {
                    intent = new Intent(_mActivity, ForceUpgradeActivity.class);
                    intent.putExtra("DeviceStatusInfo", info);
                } else if (status == DeviceStatus.DEVICE_DB_IS_UPDATING || status == DeviceStatus.DEVICE_FW_IS_UPDATING ||
                        status == DeviceStatus.DEVICE_DISK_INITING || status == DeviceStatus.DEVICE_DISK_DATA_SYNCING) {
                    intent = new Intent(_mActivity, InitProgressActivity.class);
                    intent.putExtra("DeviceStatus", status.getValue());
                } else if (status == DeviceStatus.DEVICE_DB_IS_DAMAGE || status == DeviceStatus.DEVICE_DISK_IS_NULL || status == DeviceStatus.DEVICE_DISK_RAID_ERROR) {
                    intent = new Intent(_mActivity, DevicePrepareFailActivity.class);
                    intent.putExtra("DeviceStatus", status.getValue());
                } else if (status == DeviceStatus.DEVICE_DISK_NEED_DATA_SYNC) {
                    intent = new Intent(_mActivity, DiskChangeSelectActivity.class);
                    intent.putExtra("DeviceStatusInfo", info);
                } else if (status == DeviceStatus.DEVICE_DISK_CAN_EXTEND) {
                    intent = new Intent(_mActivity, DiskExtendInfoActivity.class);
                    intent.putExtra("DeviceStatusInfo", info);
                } else if (status == DeviceStatus.DEVICE_DISK_NEED_INIT) {
                    intent = new Intent(_mActivity, DiskInitInfoActivity.class);
                    intent.putExtra("DeviceStatusInfo", info);
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }

            @Override
            public void onLoginDeviceFailed(int errorCode) {
                gotoBindPage();
            }
        });

    }

    /**
     * Passes the trimmed country text with the phone digits appended, together with the code after
     * the '+', to AndroidConfig.isPhoneNumberValid.
     */
    private boolean checkPhoneNumber() {
        String text = tx_countryCode.getText().toString().trim();
        String code = text.substring(text.indexOf("+") + 1);
        String phone = et_phoneNumber.getText().toString();
        return  AndroidConfig.isPhoneNumberValid(text + phone, code);
    }


    @OnClick(R.id.tx_help)
    void getHelp() {
        Intent intent = new Intent(_mActivity, ReportErrorActivity.class);
        startActivity(intent);
    }


    @OnClick(R.id.tx_download)
    void getDownload() {
        startForResult(MyDownloadFragment.newInstance(), 0);
    }


    /**
     * Request code 1001 is the one onFragmentResult checks for a chosen area.
     */
    @OnClick(R.id.layout_choose_country)
    public void choosePhoneArea() {
        startForResult(PhoneAreaFragment.newInstance(), 1001);
    }


    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shared by both fields: login is enabled only when both the phone and password fields contain
     * at least one character.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (et_phoneNumber.getText() != null && et_phoneNumber.getText().length() > 0 && et_password.getText() != null && et_password.getText().length() > 0) {
            btn_login.setEnabled(true);
        }else {
            btn_login.setEnabled(false);
        }
    }

    /**
     * Resets checkLoginTask so later bus events are ignored, opens the binding screen, and shows
     * the form again beneath it. Unlike gotoMain, it saves the credentials whenever both fields
     * are non-empty, even during an automatic login.
     */
    private void gotoBindPage() {
       checkLoginTask = null;
       start(DeviceBindFragment.newInstance());
       if (et_phoneNumber.getText() != null && et_phoneNumber.getText().length() > 0 && et_password.getText() != null && et_password.getText().length() > 0) {
           byte[] area = Codec.BASE64.encode(tx_countryCode.getText().toString().getBytes());
           byte[] phone = Codec.BASE64.encode(et_phoneNumber.getText().toString().getBytes());
           String pass = StoredPassword.encrypt(et_password.getText().toString());

           PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_AREA", new String(area)).apply();
           // Removes any line separator from the encoded phone before storing it; the same stored
           // string later serves as the key in getAccessToken.
           PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PHONE", new String(phone).replaceAll(System.getProperty("line.separator"), "")).apply();
           PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PASS", pass).apply();

       }
       layout_autoLogin.setVisibility(View.GONE);
       layout_login.setVisibility(View.VISIBLE);
       app_ver.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a picked area as " +" plus its code; the leading space is harmless, because readers
     * trim the text and split at the '+'. Whatever the request code, the status bar is restyled
     * and playback is stopped.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        XLog.p("resultCode:" + resultCode);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            AreasBean area = (AreasBean)data.getSerializable("AreasBean");
            if (area != null) {
                tx_countryCode.setText(" +" + area.getArea());
            }
        }
        StatusBarUtil.translucentBar(_mActivity, true);

        if (AodPlayer.getInstance().getIsPlaying()) {
            AodPlayer.getInstance().stop();
        }

    }

    /**
     * Online results clear the device-connect listener and, after a manual login, save the
     * credentials; offline results skip both. MainActivity receives the OFFLINE flag, and the host
     * activity is finished so back does not return here.
     */
    private void gotoMain(boolean offLine) {
        if (!offLine) {
            App.getInstance().getDeviceConnect().setDeviceConnectListener(null);

            if (!autoLogin && et_phoneNumber.getText() != null && et_phoneNumber.getText().length() > 0 && et_password.getText() != null && et_password.getText().length() > 0) {
                byte[] area = Codec.BASE64.encode(tx_countryCode.getText().toString().getBytes());
                byte[] phone = Codec.BASE64.encode(et_phoneNumber.getText().toString().getBytes());
                String pass = StoredPassword.encrypt(et_password.getText().toString());

                PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_AREA", new String(area)).apply();
                PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PHONE", new String(phone).replaceAll(System.getProperty("line.separator"), "")).apply();
                PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PASS", pass).apply();
            }
        }

        Intent intent = new Intent(_mActivity, MainActivity.class);
        intent.putExtra("OFFLINE", offLine);
        startActivity(intent);
        _mActivity.finish();
    }

    /**
     * Returns to the manual form and sets NEED_RELOGIN, so the next initData fills in the stored
     * credentials without logging in automatically.
     */
    public void resetUI() {
        layout_autoLogin.setVisibility(View.GONE);
        layout_login.setVisibility(View.VISIBLE);
        app_ver.setVisibility(View.VISIBLE);

        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NEED_RELOGIN", true).apply();
    }
}
