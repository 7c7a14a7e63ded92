/*
 * Bus event asking to browse the album for one month. Month and year are separate values, and the
 * constructor takes month first; the tag is 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 按月浏览相册
 */
public class BrowseAlbumByMonthEvent implements IBus.IEvent {

    private int month;
    private int year;

    public BrowseAlbumByMonthEvent(int month, int year) {
        this.month = month;
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
