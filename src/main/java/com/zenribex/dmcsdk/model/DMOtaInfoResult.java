/*
 * Fixed pair of a status code and the firmware check answer; the answer object is kept by
 * reference and may be null.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the new-firmware check answer.
 */
public class DMOtaInfoResult {
    private int errorCode;
    private DMOtaInfo otaInfo;

    public DMOtaInfoResult(int errorCode, DMOtaInfo otaInfo) {
        this.errorCode = errorCode;
        this.otaInfo = otaInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMOtaInfo getOtaInfo() {
        return otaInfo;
    }
}
