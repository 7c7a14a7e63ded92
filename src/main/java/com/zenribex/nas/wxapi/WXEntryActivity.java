package com.zenribex.nas.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * WeChat callback entry activity.
 */
public class WXEntryActivity extends WXCallbackActivity {

}
