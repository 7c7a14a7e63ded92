/*
 * Pairs an error code with the device info it came with; info may be null, because nothing here
 * checks it.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the device system info.
 */
public class ZenriBexInfoResult {
    private int errorCode;
    private ZenriBexInfo info;

    public ZenriBexInfoResult(int errorCode, ZenriBexInfo info) {
        this.errorCode = errorCode;
        this.info = info;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ZenriBexInfo getInfo() {
        return info;
    }
}
