// Stand-in for the Baidu map SDK's initializer: there is no map engine, key check or tile service here.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

    public static void initialize(Context context) {
        Log.i("SDKInitializer", "Baidu map stand-in: no map engine started, maps show no tiles");
    }
}
