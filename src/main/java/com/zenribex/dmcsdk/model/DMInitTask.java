/*
 * Pairs a DeviceStatus with an InitListener for an initialization request. The class only stores
 * the two values for code that reads them through the getters.
 */
package com.zenribex.dmcsdk.model;

/**
 * Description :初始化接口
 */
public class DMInitTask extends Request {
    private DeviceStatus deviceStatus;
    private InitListener listener;

    /**
     * Leaves deviceStatus and listener null until the setters are called.
     */
    public DMInitTask() {
    }

    public DMInitTask(DeviceStatus deviceStatus, InitListener listener) {
        this.deviceStatus = deviceStatus;
        this.listener = listener;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public InitListener getListener() {
        return listener;
    }

    public void setListener(InitListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for progress, success and failure; onInitFailed receives a DMClientRecvInfo.
     */
    public interface InitListener {

        /**
         * 正在进行中
         */
        void onProgressChange(long total, long currend);

        /**
         * 初始化成功回调
         */
        void onInitSuccess();


        /**
         * 初始化失败回调
         */
        void onInitFailed(DMClientRecvInfo dmClientRecvInfo);
    }
}
