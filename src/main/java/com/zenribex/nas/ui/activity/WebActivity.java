/*
 * Shows a web page in a WebView, taking the title and URL from the launching intent's "TITLE" and
 * "URL" extras. initData sets up the title bar and WebView settings, then loads the URL. When the
 * "ShowKnowBtn" extra is true, the title-bar back control is hidden, the back key is swallowed
 * once web history runs out, and btn_know appears after three seconds, so that button becomes the
 * way to close the screen.
 */
package com.zenribex.nas.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import me.yokeyword.fragmentation.SupportActivity;

public class WebActivity extends SupportActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.btn_know)
    Button btn_know;
    /**
     * Read once from the intent in initData, then checked again by onKeyDown.
     */
    private boolean showKnowBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("TITLE");
        // A missing title falls back to an empty string so setTitle never receives null.
        if(title==null) title="";
        showKnowBtn = getIntent().getBooleanExtra("ShowKnowBtn",false);
        titleBar.setTitle(title).setUploadLayoutVisible(View.GONE).showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).hideTaskLayout().hideEditLayout();
        if(showKnowBtn){
            titleBar.hideBackLayout();
        }
        webView = findViewById(R.id.webView);
        WebSettings webSetting = webView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        // File URLs may be opened, but scripts on file pages cannot reach other file or
        // cross-origin URLs.
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("URL");
        System.out.println("loadurl:"+url);
        webView.loadUrl(url);
        // The 3000 ms delay keeps the dismiss button hidden for three seconds after loading
        // starts.
        if(showKnowBtn)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn_know.setVisibility(View.VISIBLE);
                }
            },3000);
    }

    @OnClick(R.id.btn_know)
    void clickKnow(){
        finish();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history; with no history left and showKnowBtn
        // set, the key is consumed so only btn_know can close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            }else if(showKnowBtn){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity runs its own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
