/*
 * Wraps only the bucket id of the hidden space; it is set once in the constructor and read back
 * unchanged.
 */
package com.zenribex.dmcsdk.model;

/**
 * The hidden space's bucket.
 */
public class DMHideSpaceInfo {
    private long bucketId;

    public DMHideSpaceInfo(long bucketId) {
        this.bucketId = bucketId;
    }

    public long getBucketId() {
        return bucketId;
    }
}
