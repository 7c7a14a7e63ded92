/*
 * Bundles a device's power status with its init, sync, expand and OTA progress objects into one
 * serializable value. The constructor turns the raw int status into a DeviceStatus through
 * DeviceStatus.getStatusByValue and keeps the other four objects as given.
 */
package com.zenribex.dmcsdk.model;

import java.io.Serializable;

/**
 * 设备状态信息
 */

public class DMDeviceStatusInfo implements Serializable {

    /**开机状态 */
    DeviceStatus status;
    /** 初始化进度 */
    DiskInitInfo initInfo;
    /** 同步进度 */
    DiskSyncInfo syncInfo;
    /** 扩容进度 */
    DiskExpandInfo expandInfo;
    /** ota进度 */
    DMOtaInfo otaInfo;

    public DMDeviceStatusInfo(int status, DiskInitInfo initInfo, DiskSyncInfo syncInfo, DiskExpandInfo expandInfo, DMOtaInfo otaInfo) {
        // Only the status is converted. What an unrecognized value maps to depends on
        // getStatusByValue.
        this.status = DeviceStatus.getStatusByValue(status);
        this.initInfo = initInfo;
        this.syncInfo = syncInfo;
        this.expandInfo = expandInfo;
        this.otaInfo = otaInfo;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    /**
     * The setter takes the enum directly and skips the int conversion done in the constructor.
     */
    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    public DiskInitInfo getInitInfo() {
        return initInfo;
    }

    public void setInitInfo(DiskInitInfo initInfo) {
        this.initInfo = initInfo;
    }

    public DiskSyncInfo getSyncInfo() {
        return syncInfo;
    }

    public void setSyncInfo(DiskSyncInfo syncInfo) {
        this.syncInfo = syncInfo;
    }

    public DiskExpandInfo getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(DiskExpandInfo expandInfo) {
        this.expandInfo = expandInfo;
    }

    public DMOtaInfo getOtaInfo() {
        return otaInfo;
    }

    public void setOtaInfo(DMOtaInfo otaInfo) {
        this.otaInfo = otaInfo;
    }
}
