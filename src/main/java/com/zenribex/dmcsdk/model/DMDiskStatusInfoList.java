/*
 * Groups the per-disk status entries with a disk count and a mode code that are reported together.
 */
package com.zenribex.dmcsdk.model;

import java.util.Arrays;
import java.util.List;

public class DMDiskStatusInfoList {

    /** 硬盘个数 */
    private int diskNum;
    /**模式，0单一模式，1备份模式，2阵列模式*/
    private int mode;
    /**硬盘状态列表*/
    private List<DMDiskStatusInfo> diskStatusInfoList;

    public DMDiskStatusInfoList(int diskNum, int mode, DMDiskStatusInfo[] diskStatusInfoList) {
        // diskNum is stored as given and is not derived from or checked against the array length.
        this.diskNum = diskNum;
        this.mode = mode;
        // Arrays.asList wraps the array without copying, so the list is fixed-size and writes
        // through to the array. A null array throws NullPointerException.
        this.diskStatusInfoList = Arrays.asList(diskStatusInfoList);

    }

    public int getDiskNum() {
        return diskNum;
    }

    public void setDiskNum(int diskNum) {
        this.diskNum = diskNum;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<DMDiskStatusInfo> getDiskStatusInfoList() {
        return diskStatusInfoList;
    }

    public void setDiskStatusInfoList(List<DMDiskStatusInfo> diskStatusInfoList) {
        this.diskStatusInfoList = diskStatusInfoList;
    }

}
