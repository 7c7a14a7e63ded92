/*
 * Queries the update server synchronously with OkHttp and returns the response body as text. The
 * GET URL comes from the upgrade.url system property, with a fixed default, and adds productId,
 * app version name, Wi-Fi MAC address and language as query parameters. A non-successful response
 * or any exception yields null. stopHttpGet cancels the call in progress from another thread.
 */
package com.zenribex.appupgrade.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenribex.appupgrade.util.AndroidUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUrlConnection {


    private Call call;
    private Context mContext;
    /**
     * This default product id is replaced by the constructor argument.
     */
    private String project = "NAS-Android(C.01)";

    public HttpUrlConnection(Context context, String project){
        this.mContext = context;
        this.project = project;
    }

    public String httpGet(){
        String result = null;
        try{
            StringBuffer uriAPI = new StringBuffer(System.getProperty("upgrade.url", "https://update.example/ota/latestVersion?"));
            uriAPI.append("productId" + "=").append(project);
            uriAPI.append("&" + "version" + "=").append(getVersionName(mContext));
            uriAPI.append("&" + "mac" + "=").append(getMac(mContext));
            uriAPI.append("&" + "language" + "=").append(AndroidUtil.getLanguage(mContext));

            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).build();
            System.out.println("request:" + uriAPI.toString());
            call = httpClient.newCall(new Request.Builder().url(uriAPI.toString()).build());
            // This call blocks the calling thread; UpgradeCheckTask makes it from doInBackground.
            Response response = call.execute();

            // Reading the whole body with string() also closes it, and failed responses are closed
            // explicitly.
            if (response != null && response.isSuccessful()) {
                result = response.body().string();
                System.out.println("response:" + result);
            } else if (response != null) {
                response.close();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    public void stopHttpGet(){
        if(call!= null){
            call.cancel();
        }
    }


    String getVersionName(Context context) {
        String versionName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "1.0.0";
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * get wifi mac address
     */
    String getMac(Context mContext) {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The result is null when the Wi-Fi service or its connection info is missing.
        // StringBuffer then appends it as the text null.
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
                .getConnectionInfo());
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
        } else {
            macAddress = null;
        }
        return macAddress;
    }


}
