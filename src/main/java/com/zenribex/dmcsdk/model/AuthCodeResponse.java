package com.zenribex.dmcsdk.model;

/**
 * Gson model of the app server's getDeviceAuthCode answer:
 * {"error_code", "error_msg", "data": {"authCode"}}.
 */
public class AuthCodeResponse {
    private int error_code;
    private String error_msg;
    private AuthBean data;

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public AuthBean getData() {
        return data;
    }

    /**
     * The code the device accepts as proof that this account may log in to it.
     */
    public static class AuthBean {
        private String authCode;

        public String getAuthCode() {
            return authCode;
        }
    }
}
