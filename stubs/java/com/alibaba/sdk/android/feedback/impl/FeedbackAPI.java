// Stand-in for Alibaba's FeedbackAPI: there is no feedback service here, so no feedback screen opens.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {

    private static final String TAG = "FeedbackAPI";

    public static void init(Application application, String appKey, String appSecret) {
        Log.i(TAG, "Alibaba feedback stand-in: no feedback service in this build");
    }

    public static void openFeedbackActivity() {
        Log.i(TAG, "no feedback service in this build: feedback screen not opened");
    }
}
