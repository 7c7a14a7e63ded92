/*
 * Gson fills the private fields by name, so each field name must stay equal to its JSON key. A key
 * missing from the answer leaves error_code and exprect at 0 and the strings and data null.
 */
package com.zenribex.dmcsdk.model;

/**
 * Gson model of the account server's getAccessToken answer:
 * {"error_code", "error_msg", "data": {"accessToken", "exprect"}}.
 */
public class AccessTokenResponse {
    private int error_code;
    private String error_msg;
    private DataBean data;

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String accessToken;
        /**
         * A long, so a value beyond int range is kept whole.
         */
        private long exprect;

        public String getAccessToken() {
            return accessToken;
        }

        public long getExprect() {
            return exprect;
        }
    }
}
