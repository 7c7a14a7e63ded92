/*
 * Gson fills the fields by name, so they must match the JSON keys. A missing key leaves error_code
 * at 0, the strings null and online false. The class has no setters, so callers only read it after
 * parsing.
 */
package com.zenribex.dmcsdk.model;

import java.util.List;

/**
 * Gson model of the app server's getBindList answer:
 * {"error_code", "error_msg", "data": [{"deviceId", "deviceName", "nickname", "online"}, ...]}.
 */
public class BindDeviceResponse {
    private int error_code;
    private String error_msg;
    /**
     * Null when the answer has no data key or a JSON null; an empty array gives an empty list.
     */
    private List<DeviceBean> data;

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public List<DeviceBean> getData() {
        return data;
    }

    public static class DeviceBean {
        private String deviceId;
        private String deviceName;
        private String nickname;
        private boolean online;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getNickname() {
            return nickname;
        }

        public boolean isOnline() {
            return online;
        }
    }
}
