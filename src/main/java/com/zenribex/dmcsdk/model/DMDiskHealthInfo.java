package com.zenribex.dmcsdk.model;

/**
 * Disk health: the numbers of the failed disks.
 */
public class DMDiskHealthInfo {
    private int[] illdevNum;

    public DMDiskHealthInfo(int[] illdevNum) {
        this.illdevNum = illdevNum;
    }

    public int[] getIlldevNum() {
        return illdevNum;
    }
}
