/*
 * Holds the reported state of one disk: device number, model, serial number, capacity in bytes,
 * health code and temperature. The constructor keeps the raw values as they arrive, except the
 * temperature-support flag, which it turns into a boolean.
 */
package com.zenribex.dmcsdk.model;

public class DMDiskStatusInfo {

    /** 0代表硬盘，1代表dev2 */
    private int devNumber;
    /** 硬盘型号 */
    private String devModel;
    /** 序列号 */
    private String serialNumber;
    /** 总容量(Byte) */
    private long diskCapacity;
    /** 0未检测,1正常,2警告 */
    private int healthStatus;
    /** 是否支持温度检测（原始值0表示支持） */
    private boolean supportTemperature;
    /** 检测的温度x℃ */
    private int temperatureCelsius;

    public DMDiskStatusInfo(int devNumber, String devModel, String serialNumber, long diskCapacity, int healthStatus, int supportTemperature, int temperatureCelsius) {
        this.devNumber = devNumber;
        this.devModel = devModel;
        this.serialNumber = serialNumber;
        this.diskCapacity = diskCapacity;
        // Kept as the raw code with no range check, so values outside 0 to 2 pass through
        // unchanged.
        this.healthStatus = healthStatus;
        // The raw value is inverted in meaning: 0 becomes true, and any other value, for example 1
        // or -1, becomes false.
        this.supportTemperature = (supportTemperature == 0);
        // The temperature is stored whether or not support is reported; isSupportTemperature tells
        // which case applies.
        this.temperatureCelsius = temperatureCelsius;
    }

    public boolean isSupportTemperature() {
        return supportTemperature;
    }

    public void setSupportTemperature(boolean supportTemperature) {
        this.supportTemperature = supportTemperature;
    }

    public int getDevNumber() {
        return devNumber;
    }

    public void setDevNumber(int devNumber) {
        this.devNumber = devNumber;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getDiskCapacity() {
        return diskCapacity;
    }

    public void setDiskCapacity(long diskCapacity) {
        this.diskCapacity = diskCapacity;
    }

    public int getHealthStatus() {
        return healthStatus;
    }

    public void setHealthStatus(int healthStatus) {
        this.healthStatus = healthStatus;
    }

    public int getTemperatureCelsius() {
        return temperatureCelsius;
    }

    public void setTemperatureCelsius(int temperatureCelsius) {
        this.temperatureCelsius = temperatureCelsius;
    }

}
