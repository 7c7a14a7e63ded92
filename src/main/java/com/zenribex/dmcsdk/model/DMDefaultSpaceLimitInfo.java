package com.zenribex.dmcsdk.model;

/**
 * Per-user space limit: whether it is set, and its size in bytes.
 */
public class DMDefaultSpaceLimitInfo {
    private int spaceLimitSet;
    private long limitSpace;

    public DMDefaultSpaceLimitInfo(int spaceLimitSet, long limitSpace) {
        this.spaceLimitSet = spaceLimitSet;
        this.limitSpace = limitSpace;
    }

    public int getSpaceLimitSet() {
        return spaceLimitSet;
    }

    public long getLimitSpace() {
        return limitSpace;
    }
}
