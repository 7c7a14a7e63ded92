/*
 * Fixed pair of a status code and the user's space figures; the space object is stored by
 * reference and can be null as passed.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the user's space.
 */
public class DMUserSpaceResult {
    private int errorCode;
    private DMUserSpace userSpace;

    public DMUserSpaceResult(int errorCode, DMUserSpace userSpace) {
        this.errorCode = errorCode;
        this.userSpace = userSpace;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMUserSpace getUserSpace() {
        return userSpace;
    }
}
