/*
 * Fixed pair of a status code and a URL string; the URL is kept as plain text, with no parsing or
 * check.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the invite-to-bind URL.
 */
public class DMSharedBindUrlResult {
    private int errorCode;
    private String url;

    public DMSharedBindUrlResult(int errorCode, String url) {
        this.errorCode = errorCode;
        this.url = url;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUrl() {
        return url;
    }
}
