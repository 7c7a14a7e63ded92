package com.zenribex.dmcsdk.model;

/**
 * Power on/off timer of one day: time of day, and 0 every week or 1 once.
 */
public class DMTimerSwitchInfo {
    private int time;
    private int once;

    public DMTimerSwitchInfo(int time, int once) {
        this.time = time;
        this.once = once;
    }

    public int getTime() {
        return time;
    }

    public int getOnce() {
        return once;
    }
}
