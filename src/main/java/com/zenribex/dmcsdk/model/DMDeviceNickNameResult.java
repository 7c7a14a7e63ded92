/*
 * Fixed pair of a status code and the nickname text from one query; the string is stored as given,
 * including null.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the device nickname.
 */
public class DMDeviceNickNameResult {
    private int errorCode;
    private String nickName;

    public DMDeviceNickNameResult(int errorCode, String nickName) {
        this.errorCode = errorCode;
        this.nickName = nickName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getNickName() {
        return nickName;
    }
}
