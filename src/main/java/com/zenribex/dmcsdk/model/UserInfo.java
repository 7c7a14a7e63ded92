/*
 * Holds an account's nickname, user id and image. Each is set once in the constructor and only
 * read afterwards.
 */
package com.zenribex.dmcsdk.model;

/**
 * Account user info.
 */
public class UserInfo {
    private String nickName;
    private String userId;
    private String userImage;

    /**
     * Any argument may be null, since nothing here checks them.
     */
    public UserInfo(String nickName, String userId, String userImage) {
        this.nickName = nickName;
        this.userId = userId;
        this.userImage = userImage;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }
}
