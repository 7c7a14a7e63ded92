/*
 * Loads the password page at the given URL in a WebView and waits for the page to report
 * completion through a JavaScript bridge. The fromSettings argument chooses the outcome. From
 * settings, the stored login values are cleared and ConnectActivity is started in place of the
 * current activity. Otherwise the user is returned to the previous screen. The same flag decides
 * whether the status bar is made translucent again when leaving.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.util.StatusBarUtil;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

public class PasswordModifyFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.webView)
    WebView webView;

    private Handler mHandler;
    /**
     * Read from the arguments in initData. The single-argument newInstance leaves it unset, so
     * getBoolean yields false.
     */
    private boolean fromSettings;

    private String registerUrl;


    public static PasswordModifyFragment newInstance(String registerUrl) {
        Bundle args = new Bundle();
        args.putString("RegisterUrl", registerUrl);

        PasswordModifyFragment fragment = new PasswordModifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PasswordModifyFragment newInstance(String registerUrl, boolean fromSettings) {
        Bundle args = new Bundle();
        args.putString("RegisterUrl", registerUrl);
        args.putBoolean("FROMSETTINGS", fromSettings);

        PasswordModifyFragment fragment = new PasswordModifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {


        fromSettings = getArguments().getBoolean("FROMSETTINGS");
        registerUrl = getArguments().getString("RegisterUrl");

        titleBar.setTitle(getString(R.string.DM_Login_Title_Set_Password))
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(v -> {
                    _mActivity.onBackPressedSupport();
                })
                .hideTaskLayout()
                .hideEditLayout();



        mHandler = new Handler();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setBuiltInZoomControls(true);
        webView.requestFocus();


        // Any SSL error cancels the load instead of proceeding.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // Turns off password saving on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }

        // From API 21, HTTP content is blocked on HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // The page must call callOnResetCompleted on an object with exactly this name.
        webView.addJavascriptInterface(new RegisterJavaScriptInterface(), "MinoLixJSBridge_For_Android");
        webView.loadUrl(registerUrl);

    }

    public void showToast(int code){
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_password_reset;
    }

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public boolean onBackPressedSupport() {
        // Only when not opened from settings is the status bar made translucent again before the
        // normal back handling.
        if(!fromSettings) {
            StatusBarUtil.translucentBar(getActivity(), true);
        }
        return super.onBackPressedSupport();
    }



    final class RegisterJavaScriptInterface {
        RegisterJavaScriptInterface() {

        }

        @JavascriptInterface
        public void callOnResetCompleted(String areaCode, String phone) {
            XLog.p("callOnResetCompleted");
            // Bridge methods are called off the UI thread. Posting to the Handler created in
            // initData runs the follow-up on that Handler's thread after 100 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been removed during the delay, in which case nothing
                    // happens.
                    if(isAdded()) {
                        if(fromSettings){
                            // commit writes the relogin flag synchronously before the stored
                            // credentials are cleared with apply and ConnectActivity replaces this
                            // activity.
                            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NEED_RELOGIN", true).commit();
                            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHID", null).apply();
                            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", null).apply();
                            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PASS", null).apply();
                            startActivity(new Intent(_mActivity, ConnectActivity.class));
                            _mActivity.finish();
                        }else {
                            _mActivity.onBackPressedSupport();
                        }
                    }
                }
            }, 100);

        }


    }


}
