/*
 * Fixed pair of a status code and the tunnel info from one connection query; neither field changes
 * after construction.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the P2P connection info.
 */
public class DMTutkInfoResult {
    private int errorCode;
    private DMTutkInfo tutkInfo;

    public DMTutkInfoResult(int errorCode, DMTutkInfo tutkInfo) {
        this.errorCode = errorCode;
        this.tutkInfo = tutkInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMTutkInfo getTutkInfo() {
        return tutkInfo;
    }
}
