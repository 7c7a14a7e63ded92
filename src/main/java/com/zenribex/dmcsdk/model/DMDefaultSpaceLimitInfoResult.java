/*
 * Pairs a status code with the limit object from the same query; both are fixed at construction.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the default per-user space limit.
 */
public class DMDefaultSpaceLimitInfoResult {
    private int errorCode;
    /**
     * Stored as passed with no null check, so check it is present before reading its fields.
     */
    private DMDefaultSpaceLimitInfo spaceLimitInfo;

    public DMDefaultSpaceLimitInfoResult(int errorCode, DMDefaultSpaceLimitInfo spaceLimitInfo) {
        this.errorCode = errorCode;
        this.spaceLimitInfo = spaceLimitInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMDefaultSpaceLimitInfo getSpaceLimitInfo() {
        return spaceLimitInfo;
    }
}
