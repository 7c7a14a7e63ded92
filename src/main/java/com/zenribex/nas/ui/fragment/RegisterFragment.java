/*
 * Loads a registration web page whose URL is passed in, then waits for the page to report
 * completion through a JavaScript bridge. initData reads the URL, sets up the title bar and the
 * WebView, attaches RegisterJavaScriptInterface and loads the page. When the page calls
 * callOnRegisterCompleted, the handler created in initData runs a delayed step on the main thread.
 * That step shows a message, copies the area code and phone number into the LoginFragment on the
 * stack, and pops this page. The back paths and the completion step each restore the translucent
 * status bar before popping.
 */
package com.zenribex.nas.ui.fragment;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.util.StatusBarUtil;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

public class RegisterFragment extends SupportFragment {

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    /**
     * Created in initData on the main thread. The bridge posts to it because JavaScript calls
     * arrive on a WebView background thread.
     */
    private Handler mHandler;
    private String registerUrl;

    public static RegisterFragment newInstance(String registerUrl) {
        Bundle args = new Bundle();
        args.putString("RegisterUrl", registerUrl);
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing argument becomes an empty URL.
        registerUrl = getArguments().getString("RegisterUrl", "");
        XLog.p("load:"+registerUrl);
        mHandler = new Handler();

        titleBar.setTitle(getString(R.string.DM_Login_Btn_Register))
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatusBarUtil.translucentBar(getActivity(),true);
                        _mActivity.onBackPressedSupport();
                    }
                }).hideTaskLayout()
                .hideEditLayout();


        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Page scripts may run but may not open new windows on their own.
        setting.setJavaScriptCanOpenWindowsAutomatically(false);
        setting.setBuiltInZoomControls(true);

// 支持获取手势焦点，输入用户名、密码或其他
        webView.requestFocus();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request instead of proceeding, so a page with
                // a bad certificate does not load.
                handler.cancel();
            }
        });

// 4.3及以下关闭密码保存
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            setting.setSavePassword(false);
        }
// 5.0及以上以兼容模式加载混合内容（仅允许图片等被动内容）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Exposes the bridge to page scripts. Only methods marked with @JavascriptInterface can be
        // called from them.
        webView.addJavascriptInterface(new RegisterJavaScriptInterface(), "MinoLixJSBridge_For_Android");
        webView.loadUrl(registerUrl);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Restores the status bar before the default back handling pops this page.
        StatusBarUtil.translucentBar(getActivity(),true);
        return super.onBackPressedSupport();
    }

    final class RegisterJavaScriptInterface {

        RegisterJavaScriptInterface() {
        }

        @JavascriptInterface
        public void callOnRegisterCompleted(String areaCode,String phone) {//使用@JavascriptInterface 注解向JS暴露注入方法
            XLog.p("callOnRegisterCompleted");
            // Runs one second later on the main thread, where the Snackbar and the login fields
            // can be touched.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Shows a short success message anchored to the WebView.
                    Snackbar.make(webView,"注册成功",Snackbar.LENGTH_SHORT).show();
                    // The login screen below takes the phone just registered.
                    LoginFragment login = (LoginFragment) findFragment(LoginFragment.class);
                    // Prefixes the code with a space and a plus sign; for example, area code 86
                    // shows as " +86".
                    login.tx_countryCode.setText(" +" + areaCode);
                    login.et_phoneNumber.setText(phone);
                    StatusBarUtil.translucentBar(getActivity(),true);
                    _mActivity.onBackPressedSupport();
                }
            },1000);

        }

    }

}
