/*
 * Holds one share record: id, expect value, creation time, status, count, name, URL, password and
 * a has-password flag. The constructor takes the ints first, then the longs, then the strings, and
 * turns the integer password flag into a boolean. Every field is package-private and has a plain
 * getter and setter, and the class inherits from SelectableItem.
 */
package com.zenribex.dmcsdk.model;

public class DMShareInfo extends SelectableItem {
    long shareId;
    long shareExpect;
    long shareCreateTime;
    boolean hasPw;
    int shareStatus;
    int shareCount;
    String shareName;
    String shareUrl;
    /**
     * The password is kept as a plain String and returned unchanged by getPassword.
     */
    String password;
    /**
     * The parameter order differs from the field order. The three longs, shareId, shareExpect and
     * shareCreateTime, sit next to each other, so swapping them at a call site compiles without
     * warning.
     */
    public DMShareInfo(int shareStatus, int shareCount, int hasPassword, long shareId, long shareExpect, long shareCreateTime, String shareName, String shareUrl, String password) {
        this.shareId = shareId;
        this.shareCount = shareCount;
        this.shareExpect = shareExpect;
        this.shareCreateTime = shareCreateTime;
        // Only 1 sets hasPw. The flag does not depend on the password string, so hasPassword 1
        // with a null password still gives hasPw true.
        this.hasPw = hasPassword == 1;
        this.shareStatus = shareStatus;
        this.shareName = shareName;
        this.shareUrl = shareUrl;
        this.password = password;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }


    public long getShareExpect() {
        return shareExpect;
    }

    public void setShareExpect(long shareExpect) {
        this.shareExpect = shareExpect;
    }

    public long getShareCreateTime() {
        return shareCreateTime;
    }

    public void setShareCreateTime(long shareCreateTime) {
        this.shareCreateTime = shareCreateTime;
    }

    public boolean isHasPw() {
        return hasPw;
    }

    public void setHasPw(boolean hasPw) {
        this.hasPw = hasPw;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
}
