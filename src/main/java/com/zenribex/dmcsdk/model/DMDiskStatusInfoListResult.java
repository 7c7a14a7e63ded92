/*
 * Fixed pair of a status code and the disk status list from one query; the list object is kept by
 * reference, not copied, so later changes to it show through the getter.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and the disk status list.
 */
public class DMDiskStatusInfoListResult {
    private int errorCode;
    private DMDiskStatusInfoList diskStatusInfoList;

    public DMDiskStatusInfoListResult(int errorCode, DMDiskStatusInfoList diskStatusInfoList) {
        this.errorCode = errorCode;
        this.diskStatusInfoList = diskStatusInfoList;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMDiskStatusInfoList getDiskStatusInfoList() {
        return diskStatusInfoList;
    }
}
