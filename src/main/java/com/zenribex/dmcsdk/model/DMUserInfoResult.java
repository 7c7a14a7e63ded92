/*
 * Pairs the error code of a user-info query with the user list it returned, converting an array to
 * a list when one is given.
 */
package com.zenribex.dmcsdk.model;

import java.util.Arrays;
import java.util.List;

/**
 * 查询设备以及设备上的用户信息的返回结果
 * 包含错误码以及用户信息列表
 */
public class DMUserInfoResult {
    int errorCode;
    List<DMUserInfo> userInfoList;

    public DMUserInfoResult(int errorCode, DMUserInfo[] userInfoList) {
        this.errorCode = errorCode;
        // A null array leaves userInfoList null, but an empty array gives an empty fixed-size
        // list. That differs from the page classes, which keep null for empty input.
        if (userInfoList != null) {
            this.userInfoList = Arrays.asList(userInfoList);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<DMUserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(List<DMUserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }
}
