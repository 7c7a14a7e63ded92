/*
 * Callbacks a device login reports through: progress, success, failure with a numeric result, or
 * device not ready.
 */
package com.zenribex.nas.model;

import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;

public interface LoginDeviceListener {

    void onLoginProgressChange(int progress);

    void onLoginDeviceSuccess(boolean success);

    void onLoginDeviceFailed(int ret);

    void onDeviceNotReady(DMDeviceStatusInfo statusInfo);

}
