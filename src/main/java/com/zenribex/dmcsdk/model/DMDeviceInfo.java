/*
 * Immutable record of five network strings about the device, each set once by the constructor and
 * returned by a getter with no parsing or validation.
 */
package com.zenribex.dmcsdk.model;

/**
 * Network info of the device.
 */
public class DMDeviceInfo {
    private String ip;
    private String mac;
    private String mask;
    private String type;
    private String mcu;

    /**
     * Arguments come in the order ip, mac, mask, type, mcu; all are Strings, so swapping two of
     * them still compiles.
     */
    public DMDeviceInfo(String ip, String mac, String mask, String type, String mcu) {
        this.ip = ip;
        this.mac = mac;
        this.mask = mask;
        this.type = type;
        this.mcu = mcu;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getMask() {
        return mask;
    }

    public String getType() {
        return type;
    }

    public String getMcu() {
        return mcu;
    }
}
