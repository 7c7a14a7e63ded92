/*
 * Immutable record of one share group member; the constructor sets every field and only getters
 * follow, so a change needs a new instance.
 */
package com.zenribex.dmcsdk.model;

/**
 * A share group member.
 */
public class DMShareGroupUserInfo {
    private int userId;
    private String nickName;
    private String pictureUrl;
    private int authority;
    private boolean creator;

    public DMShareGroupUserInfo(int userId, String nickName, String pictureUrl, int authority, boolean creator) {
        this.userId = userId;
        this.nickName = nickName;
        this.pictureUrl = pictureUrl;
        // The authority is kept as the raw int code; its values are not mapped or checked here.
        this.authority = authority;
        this.creator = creator;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getAuthority() {
        return authority;
    }

    public boolean isCreator() {
        return creator;
    }
}
