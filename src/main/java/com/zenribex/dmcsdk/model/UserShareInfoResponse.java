package com.zenribex.dmcsdk.model;

/**
 * Gson model of the app server's getUserShareInfo answer:
 * {"error_code", "error_msg", "data": {"curUseFlow", "maxUseFlow"}}:
 * share traffic used and allowed, in bytes.
 */
public class UserShareInfoResponse {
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
        private long curUseFlow;
        private long maxUseFlow;

        public long getCurUseFlow() {
            return curUseFlow;
        }

        public long getMaxUseFlow() {
            return maxUseFlow;
        }
    }
}
