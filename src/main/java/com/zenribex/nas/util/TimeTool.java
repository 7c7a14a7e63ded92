/*
 * Turns millisecond and second values into display strings, and checks whether two instants fall
 * on the same local calendar day. The date formatters read fields from a Calendar in the default
 * time zone. They get localized weekday names through the App instance's string resources.
 * formatSec2Day takes a Context for its format resource instead. Every method is static and keeps
 * no state between calls.
 */
package com.zenribex.nas.util;

import android.content.Context;

import com.zenribex.nas.App;
import com.zenribex.nas.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeTool {

    /**
     * Computed in int arithmetic as 86,400,000, which fits in an int before being widened to long.
     */
    public static final long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;// 一天的毫秒数
    public static final int SECONDS_IN_DAY = 60 * 60 * 24; // 一天的秒数

    /**
     * 判断两个毫秒值是否是同一天
     */
    public static boolean isSameDayOfMillis(final long millis1, final long millis2) {
        // The interval check rejects pairs a day or more apart before toDay runs, so toDay decides
        // only the remaining pairs.
        final long interval = millis1 - millis2;
        return interval < MILLIS_IN_DAY
                && interval > -1L * MILLIS_IN_DAY
                && toDay(millis1) == toDay(millis2);
    }

    /**
     * Shifts UTC millis by the default zone's offset at that instant, including daylight saving,
     * then integer-divides into a local day count. At +8 hours, 0 gives 28,800,000/86,400,000 = 0
     * while 57,600,000 gives 86,400,000/86,400,000 = 1, so those two instants count as different
     * days although they are only 16 hours apart.
     */
    private static long toDay(long millis) {

        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
    }

    public static String formatPicDate(long mLastModify) {
        // Calendar.getInstance uses the default zone and locale, so the extracted fields follow
        // the device settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLastModify);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int mWay = calendar.get(Calendar.DAY_OF_WEEK);
        String week = "";
        // DAY_OF_WEEK is mapped to a string resource per weekday rather than formatted through the
        // locale.
        switch (mWay) {
            case Calendar.SUNDAY:
                week = App.getInstance().getString(R.string.DM_Sunday);
                break;
            case Calendar.MONDAY:
                week = App.getInstance().getString(R.string.DM_Monday);
                break;
            case Calendar.TUESDAY:
                week = App.getInstance().getString(R.string.DM_Tuesday);
                break;
            case Calendar.WEDNESDAY:
                week = App.getInstance().getString(R.string.DM_Wednesday);
                break;
            case Calendar.THURSDAY:
                week = App.getInstance().getString(R.string.DM_Thursday);
                break;
            case Calendar.FRIDAY:
                week = App.getInstance().getString(R.string.DM_Friday);
                break;
            case Calendar.SATURDAY:
                week = App.getInstance().getString(R.string.DM_Saturday);
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        // MONTH is zero-based, so index 0 becomes 1. No field is zero-padded, so month 3 and day 7
        // come out as -3-7, followed by a space and the weekday name.
        sb.append(month + 1);
        sb.append("-");
        sb.append(day);
        sb.append(" ");
        sb.append(week);
        return sb.toString();
    }
    /**
     * Builds the same unpadded year-month-day plus weekday string as formatPicDate, through
     * identical steps.
     */
    public static String formatPicDate2(long mLastModify) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLastModify);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int mWay = calendar.get(Calendar.DAY_OF_WEEK);
        String week = "";
        switch (mWay) {
            case Calendar.SUNDAY:
                week = App.getInstance().getString(R.string.DM_Sunday);
                break;
            case Calendar.MONDAY:
                week = App.getInstance().getString(R.string.DM_Monday);
                break;
            case Calendar.TUESDAY:
                week = App.getInstance().getString(R.string.DM_Tuesday);
                break;
            case Calendar.WEDNESDAY:
                week = App.getInstance().getString(R.string.DM_Wednesday);
                break;
            case Calendar.THURSDAY:
                week = App.getInstance().getString(R.string.DM_Thursday);
                break;
            case Calendar.FRIDAY:
                week = App.getInstance().getString(R.string.DM_Friday);
                break;
            case Calendar.SATURDAY:
                week = App.getInstance().getString(R.string.DM_Saturday);
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        sb.append(month + 1);
        sb.append("-");
        sb.append(day);
        sb.append(" ");
        sb.append(week);
        return sb.toString();
    }
    /**
     * Gives the same unpadded year-month-day string as formatPicDate, without the weekday.
     */
    public static String formatDate(long mLastModify) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLastModify);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        sb.append(month + 1);
        sb.append("-");
        sb.append(day);
        return sb.toString();
    }

    /**
     * The hour is 24-hour and unpadded, and only the minute is padded to two digits: 9 hours 5
     * minutes gives 9:05, while 14 hours 30 minutes stays 14:30.
     */
    public static String formatLong2Time(long mLastModify) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLastModify);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String time;
        if (minute < 10) {
            time = hour + ":" + "0" + minute;
        } else {
            time = hour + ":" + minute;
        }
        return time;
    }

    /**
     * Unlike the other formatters this takes seconds, not millis, hence the multiplication by
     * 1000. The output has a two-digit month and day and a four-digit year, in the default zone.
     */
    public static String long2Date(long time) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared across
        // calls or threads.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date dt = new Date(time * 1000);
        return sdf.format(dt);
    }
    /**
     * 秒数转成天、时、分、秒
     *
     * @return 按 DM_Admin_HDD_FileSystem_Time 格式化后的字符串
     */
    public static String formatSec2Day(Context context, long mLastModify) {
        // Each branch subtracts the larger units already taken and divides the rest by the next
        // unit. When a unit is zero its subtraction is left out, so every path reaches the same
        // remainder. For 90061 seconds: day = 90061/86400 = 1, hour = 3661/3600 = 1, minute =
        // 61/60 = 1, second = 1.
        int day, hour, min, sec;
        day = (int) ((mLastModify / 60) / 60 / 24);
        if (day > 0) {
            hour = (int) ((mLastModify - (day * 60 * 60 * 24)) / 60 / 60);
            if (hour > 0) {
                min = (int) ((mLastModify - (day * 60 * 60 * 24) - (hour * 60 * 60)) / 60);
                if(min > 0) {
                    sec = (int) (mLastModify - (day * 60 * 60 * 24) - (hour * 60 * 60) - (min * 60));
                } else {
                    sec = (int) (mLastModify - (day * 60 * 60 * 24) - (hour * 60 * 60));
                }
            } else {
                min = (int)((mLastModify - (day * 60 * 60 * 24)) / 60);
                if(min > 0) {
                    sec = (int) (mLastModify - (day * 60 * 60 * 24) - (min * 60));
                } else {
                    sec = (int) (mLastModify - (day * 60 * 60 * 24) );
                }
            }
        } else {
            hour = (int) ((mLastModify / 60) / 60);
            if (hour > 0) {
                min = (int) ((mLastModify - (hour * 60 * 60)) / 60);
                if (min > 0) {
                    sec = (int) (mLastModify - (hour * 60 * 60) - (min * 60));
                } else {
                    sec = (int) (mLastModify - (hour * 60 * 60));
                }
            } else {
                min = (int) (mLastModify / 60);
                if (min > 0) {
                    sec = (int) (mLastModify - (min * 60));
                } else {
                    sec = (int) (mLastModify);
                }
            }
        }
        // Hours, minutes and seconds are padded to two digits, but day stays unpadded, so 90061
        // seconds yields 1 with 01, 01, 01.
        String hourStr, minStr, secStr;
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = "" + hour;
        }
        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = "" + min;
        }
        if (sec < 10) {
            secStr = "0" + sec;
        } else {
            secStr = "" + sec;
        }
        // The arguments go in the order day, hours, minutes, seconds, all as strings, so the
        // resource's placeholders must accept four strings in that order.
        return String.format(context.getString(R.string.DM_Admin_HDD_FileSystem_Time),
                                "" + day,
                                hourStr,
                                minStr,
                                secStr);
    }
}
