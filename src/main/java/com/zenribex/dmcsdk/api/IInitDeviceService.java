package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMInitTask;
import com.zenribex.dmcsdk.model.DeviceStatus;

/**
 * Runs the device preparation commands (disk init, extend, data sync, forced firmware upgrade, or
 * waiting out a busy state). Progress and the outcome reach the task's own listener.
 */
public interface IInitDeviceService {
    /**
     * The status of the last task started, or null before the first one.
     */
    DeviceStatus getDeviceStatus();

    void startTask(DMInitTask task);
}
