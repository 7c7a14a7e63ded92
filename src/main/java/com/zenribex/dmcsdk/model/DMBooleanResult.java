package com.zenribex.dmcsdk.model;

/**
 * Error code and an on/off or set/unset state.
 */
public class DMBooleanResult {
    private int errorCode;
    private boolean result;

    public DMBooleanResult(int errorCode, boolean result) {
        this.errorCode = errorCode;
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isResult() {
        return result;
    }
}
