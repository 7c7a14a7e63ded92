/*
 * Holds one user's id, type, names, phone number, used and limit space, and a space-limit setting.
 * The constructor re-decodes the two name strings as UTF-8 inside a try block and assigns the rest
 * directly. Every field is package-private and has a plain getter and setter.
 */
package com.zenribex.dmcsdk.model;

public class DMUserSpaceInfo {
    int userId;
    int userType;
    String userName;
    String nickName;
    String phoneNumber;
    long usedSpace;
    long limitSpace;
    int spaceLimitSet;

    /**
     * The whole body sits in one try. A null userName or nickName is kept as null, and the
     * remaining fields are still assigned.
     */
    public DMUserSpaceInfo(int userId, int userType, String userName, String nickName,
                           String phoneNumber, long usedSpace, long limitSpace, int spaceLimitSet) {
        try {
            this.userId = userId;
            this.userType = userType;
            // getBytes() encodes with the platform default charset, and the result is then decoded
            // as UTF-8. Where the default is UTF-8, as on Android, well-formed text comes back as
            // an equal string.
            this.userName = userName == null ? null : new String(userName.getBytes(), "utf-8");
            this.nickName = nickName == null ? null : new String(nickName.getBytes(), "utf-8");
            // The phone number is stored without any conversion, unlike the two names above it.
            this.phoneNumber = phoneNumber;
            this.usedSpace = usedSpace;
            this.limitSpace = limitSpace;
            this.spaceLimitSet = spaceLimitSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public long getLimitSpace() {
        return limitSpace;
    }

    public void setLimitSpace(long limitSpace) {
        this.limitSpace = limitSpace;
    }

    public int getSpaceLimitSet() {
        return spaceLimitSet;
    }

    public void setSpaceLimitSet(int spaceLimitSet) {
        this.spaceLimitSet = spaceLimitSet;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
