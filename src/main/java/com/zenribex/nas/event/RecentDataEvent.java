/*
 * IBus event with tag 0 that is built empty and filled in through setters. stateMode defaults to 0
 * and picSelectedList to null.
 */
package com.zenribex.nas.event;

import java.util.ArrayList;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 最近数据更新
 */
public class RecentDataEvent implements IBus.IEvent {
    private int stateMode;
    private ArrayList<Integer> picSelectedList;

    public RecentDataEvent() {

    }

    @Override
    public int getTag() {
        return 0;
    }

    public int getStateMode() {
        return stateMode;
    }

    public void setStateMode(int stateMode) {
        this.stateMode = stateMode;
    }

    /**
     * Returns the stored list itself, so changes a receiver makes to it are seen by any other
     * holder of that list.
     */
    public ArrayList<Integer> getPicSelectedList() {
        return picSelectedList;
    }

    public void setPicSelectedList(ArrayList<Integer> picSelectedList) {
        this.picSelectedList = picSelectedList;
    }

}
