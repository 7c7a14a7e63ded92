/*
 * Immutable year and month pair; both are ints stored as given, with no range check on the month.
 */
package com.zenribex.dmcsdk.model;

/**
 * A year/month that has files.
 */
public class DateInfo {
    private int year;
    private int month;

    public DateInfo(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
