/*
 * Handles device binding and auth-code requests for the signed-in user. Binding takes two steps:
 * bindDevice asks the device, by its IP, for a bind code through the native API on an io thread.
 * If the code comes back with errorCode 0, bind posts it to the app server together with the
 * device UUID and the access token. getDeviceAuthCode is a single server request built the same
 * way. Every listener callback is delivered on the Android main thread.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.AuthCodeResponse;
import com.zenribex.dmcsdk.model.DMBindCodeResult;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.ResultResponse;
import com.zenribex.dmcsdk.server.Server;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户服务，提供设备绑定与认证码接口
 */
public class DecorateUserService extends UserService
{
    /**
     * A local copy of the token passed to super, used as the first argument of each server
     * request.
     */
    private String accessToken;

    public DecorateUserService(String accessToken)
    {
        super(accessToken);
        this.accessToken = accessToken;
    }

    /**
     * 绑定云盘
     * 异步获取bindcode ,发送请求，设置绑定到用户,响应回调
     * @param device
     */
    public void bindDevice(final DMDevice device, final DeviceConnect.DeviceBindListener listener)
    {
        //-- 向设备端请求获取code,发起绑定
        Observable.create(new Observable.OnSubscribe<DMBindCodeResult>()
        {
            @Override
            public void call(Subscriber<? super DMBindCodeResult> subscriber)
            {
                // Blocks the io thread while the device is queried by IP. The server step later
                // identifies the same device by its UUID instead.
                DMBindCodeResult result = DMNativeAPIs.getInstance().nativeGetBindCode(device.getIp());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DMBindCodeResult>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        // Failures of the native step are wrapped in a new Exception and reported
                        // through onBindError, not onBindFail.
                        listener.onBindError(new Exception(throwable));
                    }

                    @Override
                    public void onNext(DMBindCodeResult result)
                    {
                        // There are three outcomes. A null result gives -1 and a non-zero
                        // errorCode is passed through, both with the fixed message "Bind Failed".
                        // Only a zero errorCode moves on to the server step.
                        if (result != null)
                        {
                            if (result.getErrorCode() == 0)
                            {
                                // Called on the main thread, but bind subscribes its own request
                                // on io, so the network call does not run here.
                                bind(device.getUuid(), result.getBindCode(), listener);
                            } else
                            {
                                listener.onBindFail(result.getErrorCode(), "Bind Failed");
                            }
                        } else
                        {
                            listener.onBindFail(-1, "Bind Failed");
                        }
                    }
                });
    }


    /**
     * Sends {"deviceId", "deviceType":"airdisk", "bindCode"} as a JSON body. The response code 0
     * means success; otherwise the server's code and message are passed to onBindFail, and
     * transport or parsing errors go to onBindError.
     */
    private void bind(String deviceId, String bindCode, final DeviceConnect.DeviceBindListener listener)
    {
        System.out.println("bind code received");
        JsonObject user = new JsonObject();
        user.addProperty("deviceId", deviceId);
        user.addProperty("deviceType", "airdisk");
        user.addProperty("bindCode", bindCode);
        // The charset in the media type makes okhttp encode the JSON string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), user.toString());
        Server.getAppService().bindDevice(accessToken, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onBindError(new Exception(e));
                    }

                    @Override
                    public void onNext(ResultResponse resultResponse) {
                        if (resultResponse.getCode() == 0) {
                            listener.onBindSuccess();
                        } else {
                            listener.onBindFail(resultResponse.getCode(), resultResponse.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取设备认证码
     * @param listener
     */
    public void getDeviceAuthCode(String deviceId,final DeviceAuthCodeListener listener)
    {
        // The same body as in bind but without a bind code, so only the device id and the fixed
        // type "airdisk" are sent.
        JsonObject user = new JsonObject();
        user.addProperty("deviceId", deviceId);
        user.addProperty("deviceType", "airdisk");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), user.toString());
        Server.getAppService().getDeviceAuthCode(accessToken, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AuthCodeResponse>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        listener.onGetError(new Exception(throwable));
                    }

                    @Override
                    public void onNext(AuthCodeResponse response)
                    {
                        // This response type reports status through getErrorCode and getErrorMsg,
                        // and the auth data is only handed over when the code is 0.
                        if(response.getErrorCode() == 0)
                        {
                            listener.onGetSuccess(response.getData());
                        }
                        else
                        {
                            listener.onGetFail(response.getErrorCode(),response.getErrorMsg());
                        }
                    }
                });

    }

    /**
     * Callbacks arrive on the main thread. onGetFail carries a code reported by the server, while
     * onGetError wraps a failure of the request stream itself.
     */
    public static interface DeviceAuthCodeListener
    {
        public void onGetSuccess(AuthCodeResponse.AuthBean authBean);
        public void onGetFail(int errCode,String errMsg);
        public void onGetError(Exception e);
    }
}
