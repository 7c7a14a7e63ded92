/*
 * Immutable holder of one bucket's id and owner details; the constructor sets every field and only
 * getters follow.
 */
package com.zenribex.dmcsdk.model;

/**
 * A storage bucket (public space or a user's space).
 */
public class DMBucketInfo {
    private long bucketId;
    /**
     * Stored next to userName and userId, and the class does not check that they agree, so a
     * public bucket can still carry a user id.
     */
    private boolean isPublic;
    private String userName;
    private long userId;

    public DMBucketInfo(long bucketId, boolean isPublic, String userName, long userId) {
        this.bucketId = bucketId;
        this.isPublic = isPublic;
        this.userName = userName;
        this.userId = userId;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isPublic() {
        return isPublic;
    }
}
