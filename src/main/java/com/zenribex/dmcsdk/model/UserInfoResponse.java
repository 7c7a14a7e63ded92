/*
 * Carries the parsed getUserInfo answer. Gson fills the private fields by their JSON names, and
 * the nested data holds the same three values that UserInfo's constructor takes.
 */
package com.zenribex.dmcsdk.model;

/**
 * Gson model of the app server's getUserInfo answer:
 * {"error_code", "error_msg", "data": {"nickName", "userId", "userImage"}}.
 */
public class UserInfoResponse {
    private int error_code;
    private String error_msg;
    private DataBean data;

    /**
     * Zero when the JSON lacks error_code, because an int field keeps its default.
     */
    public int getErrorCode() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    /**
     * Null when the answer has no "data" object.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickName;
        private String userId;
        private String userImage;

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
}
