/*
 * Couples a status code with the timer for a single day; the class has no setters and stores the
 * timer by reference.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and one day's power on/off timer.
 */
public class DMTimerSwitchInfoResult {
    private int errorCode;
    private DMTimerSwitchInfo timerSwitchInfo;

    public DMTimerSwitchInfoResult(int errorCode, DMTimerSwitchInfo timerSwitchInfo) {
        this.errorCode = errorCode;
        this.timerSwitchInfo = timerSwitchInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMTimerSwitchInfo getTimerSwitchInfo() {
        return timerSwitchInfo;
    }
}
