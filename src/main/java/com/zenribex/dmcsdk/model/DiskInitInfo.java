package com.zenribex.dmcsdk.model;

import java.io.Serializable;

/**
 * Disk init info: the disk mode (count).
 */
public class DiskInitInfo implements Serializable {
    private int mode;

    public DiskInitInfo(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
