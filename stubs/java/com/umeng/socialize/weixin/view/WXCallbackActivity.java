// Stand-in for Umeng share's WXCallbackActivity: WeChat never calls back here (nothing is shared), so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXCallbackActivity", "no WeChat share service in this build, nothing to handle");
        finish();
    }
}
