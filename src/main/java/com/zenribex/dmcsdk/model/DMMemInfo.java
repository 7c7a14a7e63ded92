package com.zenribex.dmcsdk.model;

/**
 * A member to add to a share group, with its authority.
 */
public class DMMemInfo {
    private int userId;
    private int authority;

    public DMMemInfo(int userId, int authority) {
        this.userId = userId;
        this.authority = authority;
    }

    public int getUserId() {
        return userId;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }
}
