/*
 * Immutable pair returned by a bind-code query; both fields are set once in the constructor and
 * there are no setters, so reads stay stable.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the device's bind code.
 */
public class DMBindCodeResult {
    private int errorCode;
    private String bindCode;

    public DMBindCodeResult(int errorCode, String bindCode) {
        this.errorCode = errorCode;
        this.bindCode = bindCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getBindCode() {
        return bindCode;
    }
}
