/*
 * Gson fills the fields by reflection from the JSON, so their snake_case names must match the
 * keys; renaming a field breaks parsing, while the getters expose the values under camelCase
 * names.
 */
package com.zenribex.dmcsdk.model;

/**
 * Gson model of the app server's getDeviceInfoByBC answer:
 * {"error_code", "error_msg", "data": {"deviceId", "deviceName", "online"}}.
 */
public class DeviceInfoResponse {
    private int error_code;
    private String error_msg;
    /**
     * This is null when the answer has no data key, so check it before calling its getters.
     */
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
        private String deviceId;
        private String deviceName;
        private boolean online;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public boolean isOnline() {
            return online;
        }
    }
}
