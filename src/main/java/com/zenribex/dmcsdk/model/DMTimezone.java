package com.zenribex.dmcsdk.model;

/**
 * A time zone the device offers.
 */
public class DMTimezone {
    private String zoneTime;

    public DMTimezone(String zoneTime) {
        this.zoneTime = zoneTime;
    }

    public String getZoneTime() {
        return zoneTime;
    }
}
