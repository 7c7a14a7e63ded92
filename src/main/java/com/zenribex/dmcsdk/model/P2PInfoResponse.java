package com.zenribex.dmcsdk.model;

/**
 * Gson model of the app server's P2P info answer:
 * {"error_code", "error_msg", "data": {"dev_id"}}; dev_id is the device's P2P (TUTK) id.
 */
public class P2PInfoResponse {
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
        private String dev_id;

        public String getDev_id() {
            return dev_id;
        }
    }
}
