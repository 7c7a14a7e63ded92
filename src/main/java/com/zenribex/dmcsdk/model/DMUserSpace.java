/*
 * Four byte counts fixed at construction: the disk's total and free space, the user's allocation
 * and the user's usage.
 */
package com.zenribex.dmcsdk.model;

/**
 * Disk and user space, in bytes.
 */
public class DMUserSpace {
    private long diskTotalSize;
    private long diskFreeSize;
    private long allocateSpace;
    private long usedSpace;

    /**
     * Values are taken as given and no relation between them is checked, so a caller computes any
     * remaining allowance, for example allocateSpace 100 minus usedSpace 40 gives 60.
     */
    public DMUserSpace(long diskTotalSize, long diskFreeSize, long allocateSpace, long usedSpace) {
        this.diskTotalSize = diskTotalSize;
        this.diskFreeSize = diskFreeSize;
        this.allocateSpace = allocateSpace;
        this.usedSpace = usedSpace;
    }

    public long getDiskTotalSize() {
        return diskTotalSize;
    }

    public long getDiskFreeSize() {
        return diskFreeSize;
    }

    public long getAllocateSpace() {
        return allocateSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }
}
