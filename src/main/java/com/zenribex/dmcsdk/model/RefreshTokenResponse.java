/*
 * Carries the parsed authorize answer. Gson fills the private fields by their JSON names, so
 * renaming a field breaks parsing, while the getters are free to use other names.
 */
package com.zenribex.dmcsdk.model;

/**
 * Gson model of the account server's authorize answer:
 * {"error_code", "error_msg", "data": {"refreshToken", "exprect"}}.
 */
public class RefreshTokenResponse {
    private int error_code;
    private String error_msg;
    private DataBean data;

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    /**
     * Null when the answer has no "data" object.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String refreshToken;
        private long exprect;

        public String getRefreshToken() {
            return refreshToken;
        }

        public long getExprect() {
            return exprect;
        }
    }
}
