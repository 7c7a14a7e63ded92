/*
 * Declares the SDK entry point: version, init with an Android Context, start and stop reporting
 * through their own listeners, and destroy. A DeviceConnect is built from a UserService plus a
 * device ID or DMDevice, so createUserServiceByAccessToken has to run first; both kinds of factory
 * throw a checked Exception.
 */
package com.zenribex.dmcsdk.api;

import android.content.Context;

import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.service.AccountService;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;

/**
 * @hide
 */

public interface ISDK {
    interface DMCSDKStartListener{
        void onStartSuccess();
        void onStartFailed(int errorCode);
    }

    /**
     * Unlike the start listener, the stop failure callback carries no error code.
     */
    interface DMCSDKStopListener{
        void onStopSuccess();
        void onStopFailed();
    }

    /**
     * 获取版本号
     */
    String getVersion();

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 启动SDK
     */
    void start(DMCSDKStartListener listener);

    /**
     * 停止SDK
     */
    void stop(DMCSDKStopListener listener);

    /**
     * 释放SDK
     */
    void destroy();

    /**
     * 创建deviceConnect
     */
    DeviceConnect createDeviceConnect(UserService userService, String deviceId) throws Exception;

    /**
     * 创建deviceConnect
     */
    DeviceConnect createDeviceConnect(UserService userService, DMDevice dmDevice) throws Exception;

    /**
     * 使用一个有效的accessToken来创建UserService
     */
    UserService createUserServiceByAccessToken(String accessToken) throws Exception;

    /**
     * 获取帐号管理
     */
    AccountService getAccountService();
}
