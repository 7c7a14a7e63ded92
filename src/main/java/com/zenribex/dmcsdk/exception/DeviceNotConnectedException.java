/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package com.zenribex.dmcsdk.exception;

/**
 * 设备没有连接异常
 */
public class DeviceNotConnectedException extends Exception {

    public DeviceNotConnectedException() {
    }

    public DeviceNotConnectedException(String message) {
        super(message);
    }
}
