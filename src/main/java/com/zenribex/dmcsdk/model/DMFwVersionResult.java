/*
 * Fixed pair of a status code and the firmware version string; the version is kept as raw text and
 * is not parsed.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the firmware version.
 */
public class DMFwVersionResult {
    private int errorCode;
    private String fwVersion;

    public DMFwVersionResult(int errorCode, String fwVersion) {
        this.errorCode = errorCode;
        this.fwVersion = fwVersion;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFwVersion() {
        return fwVersion;
    }
}
