/*
 * Holds a snapshot of a device's name, file system, boot time, and CPU and RAM rates. All are set
 * once in the constructor and read through getters, and ZenriBexInfoResult pairs it with an error
 * code.
 */
package com.zenribex.dmcsdk.model;

/**
 * Device system info.
 */
public class ZenriBexInfo {
    private String deviceName;
    private String fileSystem;
    /**
     * No unit is fixed here for bootTime or for the two rates; they are stored as given.
     */
    private long bootTime;
    private double cpuRate;
    private double ramRate;

    public ZenriBexInfo(String deviceName, String fileSystem, long bootTime, double cpuRate, double ramRate) {
        this.deviceName = deviceName;
        this.fileSystem = fileSystem;
        this.bootTime = bootTime;
        this.cpuRate = cpuRate;
        this.ramRate = ramRate;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFileSystem() {
        return fileSystem;
    }

    public long getBootTime() {
        return bootTime;
    }

    public double getCpuRate() {
        return cpuRate;
    }

    public double getRamRate() {
        return ramRate;
    }
}
