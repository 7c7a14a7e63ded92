/*
 * Wraps a status code with the network record of the same query; there are no setters, so the pair
 * stays as constructed.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the device's network info.
 */
public class DMDeviceInfoResult {
    private int errorCode;
    private DMDeviceInfo deviceInfo;

    public DMDeviceInfoResult(int errorCode, DMDeviceInfo deviceInfo) {
        this.errorCode = errorCode;
        this.deviceInfo = deviceInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
