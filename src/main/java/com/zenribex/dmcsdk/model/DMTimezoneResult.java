/*
 * Pairs the error code of a time-zone query with the list of time zones it returned, turning the
 * array it receives into a list.
 */
package com.zenribex.dmcsdk.model;

import java.util.Arrays;
import java.util.List;

/**
 * 时区错误码以及时区列表
 */
public class DMTimezoneResult {

    private int errorCode;

    private List<DMTimezone> timezones;

    /**
     * mTimezones must not be null, because Arrays.asList throws NullPointerException on a null
     * array. An empty array gives an empty fixed-size list.
     */
    public DMTimezoneResult(int errorCode, DMTimezone[] mTimezones) {
        this.errorCode = errorCode;
        this.timezones = Arrays.asList(mTimezones);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<DMTimezone> getTimezones() {
        return timezones;
    }

    public void setTimezones(List<DMTimezone> timezones) {
        this.timezones = timezones;
    }
}
