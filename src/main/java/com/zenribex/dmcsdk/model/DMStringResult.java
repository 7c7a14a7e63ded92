package com.zenribex.dmcsdk.model;

/**
 * Error code and a text value (time zone, disk SMART info).
 */
public class DMStringResult {
    private int errorCode;
    private String result;

    public DMStringResult(int errorCode, String result) {
        this.errorCode = errorCode;
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getResult() {
        return result;
    }
}
