package com.zenribex.dmcsdk.model;

import java.io.Serializable;

/**
 * Disk extend info: the capacity gained, in bytes.
 */
public class DiskExpandInfo implements Serializable {
    public long expandCapacity;

    public DiskExpandInfo(long expandCapacity) {
        this.expandCapacity = expandCapacity;
    }
}
