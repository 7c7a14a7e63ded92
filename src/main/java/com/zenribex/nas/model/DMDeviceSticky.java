/*
 * Holds a snapshot pairing an online flag with a list of devices; both are set in the constructor
 * and can be replaced through the setters, and the list is kept by reference, not copied.
 */
package com.zenribex.nas.model;

import com.zenribex.dmcsdk.model.DMDevice;

import java.util.List;

public class DMDeviceSticky {

    private boolean online;

    private List<DMDevice> devices;

    public DMDeviceSticky(boolean online, List<DMDevice> devices) {
        this.online = online;
        this.devices = devices;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public List<DMDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<DMDevice> devices) {
        this.devices = devices;
    }

}
