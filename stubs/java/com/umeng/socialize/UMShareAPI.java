// Stand-in for Umeng share's UMShareAPI: no platform app is ever started, so no result comes back to it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The stand-in starts no platform activity, so no result here is a share's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
