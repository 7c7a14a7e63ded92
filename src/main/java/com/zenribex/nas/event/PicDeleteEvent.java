/*
 * IBus event with tag 0 that carries a picture position and, optionally, a DMFile.
 */
package com.zenribex.nas.event;

import com.zenribex.dmcsdk.model.DMFile;

import me.yokeyword.fragmentation.event.IBus;

public class PicDeleteEvent implements IBus.IEvent {
    private int picPos;
    /**
     * Stays null when the position-only constructor is used, so getDmFile can return null.
     */
    private DMFile dmFile;

    public PicDeleteEvent(int pos) {
        this.picPos = pos;
    }

    public PicDeleteEvent(int pos,DMFile dmFile) {
        this.picPos = pos;
        this.dmFile = dmFile;
    }


    @Override
    public int getTag() {
        return 0;
    }

    public int getPicPos() {
        return picPos;
    }

    public void setPicPos(int picPos) {
        this.picPos = picPos;
    }

    public DMFile getDmFile() {
        return dmFile;
    }

    public void setDmFile(DMFile dmFile) {
        this.dmFile = dmFile;
    }
}
