// Stand-in for iFlytek's SpeechUtility: there is no speech service to sign in to here.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        Log.i("SpeechUtility", "iFlytek stand-in: no speech service in this build");
        return new SpeechUtility();
    }
}
