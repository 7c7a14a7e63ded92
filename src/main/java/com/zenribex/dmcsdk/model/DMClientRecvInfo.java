package com.zenribex.dmcsdk.model;

/**
 * Answer to a disk init/extend/sync or forced-upgrade command: error code and disk health.
 */
public class DMClientRecvInfo {
    private int errorCode;
    private DMDiskHealthInfo dmDiskHealthInfo;

    public DMClientRecvInfo(int errorCode, DMDiskHealthInfo dmDiskHealthInfo) {
        this.errorCode = errorCode;
        this.dmDiskHealthInfo = dmDiskHealthInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMDiskHealthInfo getDmDiskHealthInfo() {
        return dmDiskHealthInfo;
    }
}
