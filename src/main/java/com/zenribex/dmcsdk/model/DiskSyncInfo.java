package com.zenribex.dmcsdk.model;

import java.io.Serializable;

/**
 * Disk data sync info: estimated sync time.
 */
public class DiskSyncInfo implements Serializable {
    private long dataSyncTime;

    public DiskSyncInfo(long dataSyncTime) {
        this.dataSyncTime = dataSyncTime;
    }

    public long getDataSyncTime() {
        return dataSyncTime;
    }
}
