package com.zenribex.dmcsdk.model;

/**
 * Error code of a request info query.
 */
public class DMRequestInfoResult {
    private int errorCode;

    public DMRequestInfoResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
