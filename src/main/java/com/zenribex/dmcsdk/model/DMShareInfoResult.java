/*
 * Couples a status code with the share object from the same call; both are fixed once the
 * constructor returns.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the created share.
 */
public class DMShareInfoResult {
    private int errorCode;
    private DMShareInfo info;

    public DMShareInfoResult(int errorCode, DMShareInfo info) {
        this.errorCode = errorCode;
        this.info = info;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMShareInfo getInfo() {
        return info;
    }
}
