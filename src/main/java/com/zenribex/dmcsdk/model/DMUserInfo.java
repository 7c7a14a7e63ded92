/*
 * Immutable user record of an int id, a display name and an icon URL string, all set in the
 * constructor; the URL is stored as text and is not fetched.
 */
package com.zenribex.dmcsdk.model;

/**
 * A user of the device.
 */
public class DMUserInfo {
    private int userId;
    private String nickName;
    private String iconUrl;

    public DMUserInfo(int userId, String nickName, String iconUrl) {
        this.userId = userId;
        this.nickName = nickName;
        this.iconUrl = iconUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
