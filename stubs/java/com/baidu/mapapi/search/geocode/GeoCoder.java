// Stand-in for the Baidu search SDK's GeoCoder: there is no geocoding service here, so every lookup fails.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread, as the service would, with an error result and no address.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        Log.i("GeoCoder", "no geocoding service in this build: no address for " + option.location);
        final OnGetGeoCoderResultListener target = listener;
        if (target == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A coder destroyed before its answer arrives delivers nothing.
                if (listener == null) {
                    return;
                }
                target.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
