package com.zenribex.dmcsdk.server;

import com.zenribex.dmcsdk.model.AuthCodeResponse;
import com.zenribex.dmcsdk.model.BindDeviceResponse;
import com.zenribex.dmcsdk.model.DeviceInfoResponse;
import com.zenribex.dmcsdk.model.P2PInfoResponse;
import com.zenribex.dmcsdk.model.ResultResponse;
import com.zenribex.dmcsdk.model.UserImageResponse;
import com.zenribex.dmcsdk.model.UserInfoResponse;
import com.zenribex.dmcsdk.model.UserShareInfoResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit API for the device and user calls, resolved against APP_BASE_URL. Paths have no leading
 * slash, so they are appended to the base URL's path. Each Observable is cold: the request is sent
 * only when it is subscribed.
 */
public interface AppService {

    /**
     * 绑定设备
     * @param ak accessToken
     * @param requestBody 请求参数
     */
    @POST("api/v1/bind")
    Observable<ResultResponse> bindDevice(
            @Query("ak") String ak,
            @Body RequestBody requestBody
    );

    /**
     * 解绑设备
     * @param ak accessToken
     * @param requestBody 请求参数
     */
    @POST("api/v1/unbind")
    Observable<ResultResponse> unbindDevice(
            @Query("ak") String ak,
            @Body RequestBody requestBody
    );

    /**
     * 获取绑定设备
     * @param ak accessToken
     */
    @POST("api/v1/getBindList")
    Observable<BindDeviceResponse> getBindDevices(
            @Query("ak") String ak
    );

    /**
     * 获取qr码信息
     * @param AppId appId
     * @param BC bc
     * @param requestBody request
     */
    @POST("api/app/getDeviceInfoByBC")
    Observable<DeviceInfoResponse> getDeviceInfoByBC(
            @HeaderMap Map<String,String> headers,
            @Query("AppId") String AppId,
            @Query("ssig") String ssig,
            @Query("BC") String BC,
            @Body RequestBody requestBody
    );

    /**
     * 获取p2p信息
     * @param AppId appId
     * @param BC bc
     * @param requestBody  request
     */
    @POST("api/app/getDeviceP2PInfoByBC")
    Observable<P2PInfoResponse> getDeviceP2PInfoByBC(
            @HeaderMap Map<String,String> headers,
            @Query("AppId") String AppId,
            @Query("ssig") String ssig,
            @Query("BC") String BC,
            @Body RequestBody requestBody
    );

    /**
     * 获取用户信息
     * @param ak 授权码
     */
    @GET("api/v1/getUserInfo")
    Observable<UserInfoResponse> getUserInfo(
            @Query("ak") String ak
    );

    /**
     * 获取用户空间信息
     * @param ak 授权码
     */
    @GET("api/v1/s/getUserShareInfo")
    Observable<UserShareInfoResponse> getUserShareInfo(
            @Query("ak") String ak
    );

    /**
     * 上传头像
     * @param ak 授权码
     * @return 新的头像地址
     */
    @Multipart
    @POST("api/v1/uploadImage")
    Observable<UserImageResponse> uploadImage(
            @Query("ak") String ak,
            @Part MultipartBody.Part body
    );

    /**
     * 修改用户信息
     * @param ak 授权码
     */
    @POST("api/v1/updateUserInfo")
    Observable<ResultResponse> updateUserInfo(
            @Query("ak") String ak,
            @Body RequestBody requestBody
    );

    /**
     * 重启设备
     * @param ak accessToken
     * @param requestBody 请求参数
     */
    @POST("api/v1/restart")
    Observable<ResultResponse> restart(
            @Query("ak") String ak,
            @Body RequestBody requestBody
    );

    /**
     * 获取设备授权码
     * @param requestBody DeviceAuthCodeRequest
     */
    @POST("api/v1/getDeviceAuthCode")
    Observable<AuthCodeResponse> getDeviceAuthCode(
            @Query("ak") String ak,
            @Body RequestBody requestBody
    );

    /**
     * 获取平台p2p信息
     * @param ak accessToken
     * @param requestBody 请求参数
     */
    @POST("api/v1/getDeviceP2PInfo")
    Observable<P2PInfoResponse> getDeviceP2PInfo(
            @Query("ak") String ak,
            @Body RequestBody requestBody
    );
}
