package com.zenribex.dmcsdk.model;

/**
 * Gson model of the app server's uploadImage answer:
 * {"error_code", "error_msg", "data": {"url"}}; url is the new avatar's address.
 */
public class UserImageResponse {
    private int error_code;
    private String error_msg;
    private DataBean data;

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
