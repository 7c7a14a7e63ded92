/*
 * Retrofit interface for the account endpoints, resolved against Server.ACCOUNT_BASE_URL. Each
 * method sends the caller's header map, the AppId and ssig query parameters, and a request body
 * the caller has already built. Each returns an RxJava Observable, and Retrofit only issues the
 * request when that Observable is subscribed.
 */
package com.zenribex.dmcsdk.server;

import com.zenribex.dmcsdk.model.AccessTokenResponse;
import com.zenribex.dmcsdk.model.QRAuthUrlResponse;
import com.zenribex.dmcsdk.model.RefreshTokenResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Server.getAccountService() supplies the shared instance. The paths below have no leading slash,
 * so they append to the base URL's path instead of replacing it from the host root.
 */
public interface ServerService {
    /**
     * 设备授权
     * @param headers 头部
     * @param AppId appId
     * @param requestBody 请求参数
     */
    @POST("OAuth/authorize")
    Observable<RefreshTokenResponse> authorize(
            @HeaderMap Map<String, String> headers,
            @Query("AppId") String AppId,
            @Query("ssig") String ssig,
            @Body RequestBody requestBody
    );

    /**
     * 获取AccessToken
     * @param headers 头部
     * @param AppId appId
     * @param requestBody 请求参数
     */
    @POST("OAuth/getAccessToken")
    Observable<AccessTokenResponse> getAccessToken(
            @HeaderMap Map<String, String> headers,
            @Query("AppId") String AppId,
            @Query("ssig") String ssig,
            @Body RequestBody requestBody
    );

    /**
     * 获取二维码
     * @param AppId appId
     * @param requestBody DeviceRequest
     */
    @POST("sl/getAuthUrl")
    Observable<QRAuthUrlResponse> getQRAuthUrl(
            @HeaderMap Map<String, String> headers,
            @Query("AppId") String AppId,
            @Query("ssig") String ssig,
            @Body RequestBody requestBody
    );
}
