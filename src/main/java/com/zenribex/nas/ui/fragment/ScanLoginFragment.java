/*
 * Confirms a QR-code login for another client. The screen is given an auth URL and loads the
 * current user's profile when it starts. When login is pressed, it sends the nickname, avatar and
 * remembered device name to that URL, and after that succeeds it sends an auth code made from the
 * stored refresh token. The image layout, loading layout and login button are toggled together as
 * one busy or idle state, and each outcome in the login path puts the idle state back. mUserInfo
 * is filled asynchronously by getUserInfo and must be non-null before sendUserInfo goes on.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.appupgrade.util.NetWorkUtil;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.model.UserInfo;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.kit.Codec;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ScanLoginFragment extends SupportFragment {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.layout_img) LinearLayout layout_img;
    @BindView(R.id.layout_loading) LinearLayout layout_loading;
    @BindView(R.id.btn_login) Button btn_login;

    private String mAuthUrl;
    private UserInfo mUserInfo;

    /**
     * Stores the auth URL under the "AUTH" key, which initData reads back, so the fragment should
     * be built through this method for that argument to exist.
     */
    public static ScanLoginFragment newInstance(String authUrl) {
        Bundle args = new Bundle();
        args.putString("AUTH", authUrl);
        ScanLoginFragment fragment = new ScanLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scan_login;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        mAuthUrl = getArguments().getString("AUTH");

        toolbar.setTitle(R.string.DM_Scan_QR_Login_Confirm_Button);
        toolbar.setTitleTextColor(ContextCompat.getColor(_mActivity, R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.onBackPressed();
            }
        });

        // Starts loading the profile during setup, so it is usually ready by the time the login
        // button is pressed.
        getUserInfo();
    }

    private void getUserInfo(){
        UserService userService = App.getInstance().getUserService();
        // Only onGetSuccess stores a result; an error or a failure leaves mUserInfo as it was, so
        // a null value stays null until a later call succeeds.
        userService.getUserInfo(new UserService.GetUserInfoListener() {
            @Override
            public void onGetError(Exception e) {

            }

            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                Logger.d("getUserInfo fail:" + errorCode);
            }

            @Override
            public void onGetSuccess(UserInfo info) {
                mUserInfo = info;
            }
        });
    }

    /**
     * Enters the busy state and disables the button before sending, so repeated taps cannot start
     * a second send while one is running.
     */
    @OnClick(R.id.btn_login)
    public void onLoginClick(){
        layout_img.setVisibility(View.GONE);
        layout_loading.setVisibility(View.VISIBLE);
        btn_login.setEnabled(false);

        sendUserInfo();
    }

    private void sendUserInfo() {
        // Without a profile there is nothing to send: the idle state is restored and the profile
        // is requested again, so the user has to tap login once more after it arrives.
        if (mUserInfo == null) {
            layout_img.setVisibility(View.VISIBLE);
            layout_loading.setVisibility(View.GONE);
            btn_login.setEnabled(true);
            getUserInfo();
            return;
        }
        IDeviceUser deviceUser = App.getInstance().getDeviceUser();
        Logger.d("QR LOGIN SEND INFO  mAuthUrl : " + mAuthUrl + "  NickName : " + mUserInfo.getNickName() + "  UserImage" + mUserInfo.getUserImage());

        // Pings a host taken from the ping.host system property (with a fixed default) and two
        // fixed host names on an io thread, then logs the outcome on the main thread; the send
        // below starts without waiting for it.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                NetWorkUtil mNetWorkUtil = new NetWorkUtil();
                List<String> list = new ArrayList<String>() {{
                    add(System.getProperty("ping.host", "114.114.114.114"));
                    add("www.microsoft.com");
                    add("www.baidu.com");
                }};
                return mNetWorkUtil.manyPing(list);
            }
        })
        .onBackpressureBuffer()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ret) {
                if (ret)
                    Logger.d("ping net : success");
                else
                    Logger.d("ping net : fail");
            }
        });

        // The device name is read from preferences under "REM_DEVICE" and is null if it was never
        // saved; it is passed on unchanged.
        String deviceName = PreferenceManager.getDefaultSharedPreferences(_mActivity).
                getString("REM_DEVICE", null);
        // The auth code is sent only after the user info has been accepted; if that send fails,
        // the chain stops here and the screen goes back to idle.
        deviceUser.sendUserInfo(mAuthUrl, mUserInfo.getNickName(), mUserInfo.getUserImage(),
                deviceName, new IDeviceUser.ScanLoginSendListener() {
                    @Override
                    public void onSendSuccess() {
                        sendAuthCode();
                    }

                    @Override
                    public void onSendFailed(int errorCode) {
                        Logger.d("sendUserInfo fail:" + errorCode);
                        layout_img.setVisibility(View.VISIBLE);
                        layout_loading.setVisibility(View.GONE);
                        btn_login.setEnabled(true);
                    }
                });
    }

    /**
     * Second step of the login: reads the refresh token from the default preferences and, if it
     * exists, sends it Base64-encoded to the same auth URL.
     */
    private void sendAuthCode(){

        String refreshToken = PreferenceManager.getDefaultSharedPreferences(_mActivity).
                getString("RefreshToken", null);

        if (refreshToken != null) {
            String authCode =  Codec.BASE64.encodeToString(refreshToken.getBytes());
            System.out.println("sendAuthCode");

            IDeviceUser deviceUser = App.getInstance().getDeviceUser();

            deviceUser.sendAuthCode(mAuthUrl, authCode, new IDeviceUser.ScanLoginSendListener() {
                @Override
                public void onSendSuccess() {
                    Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation,Toast.LENGTH_SHORT).show();
                    layout_img.setVisibility(View.VISIBLE);
                    layout_loading.setVisibility(View.GONE);
                    btn_login.setEnabled(true);
                    // After success, the back stack is popped to MainFragment, and the false
                    // argument keeps MainFragment itself on the stack.
                    popTo(MainFragment.class, false);
                }

                @Override
                public void onSendFailed(int errorCode) {
                    Logger.d("sendAuthCode fail:" + errorCode);
                    layout_img.setVisibility(View.VISIBLE);
                    layout_loading.setVisibility(View.GONE);
                    btn_login.setEnabled(true);
                }
            });
        } else {
            layout_img.setVisibility(View.VISIBLE);
            layout_loading.setVisibility(View.GONE);
            btn_login.setEnabled(true);
        }
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick(){
        _mActivity.onBackPressed();
    }
}
