/*
 * IBus event with tag 0 that carries a DMFile and a voice flag. Both are given to the constructor
 * and can be replaced through setters.
 */
package com.zenribex.nas.event;

import com.zenribex.dmcsdk.model.DMFile;

import me.yokeyword.fragmentation.event.IBus;

public class SearchEvent implements IBus.IEvent{

    private DMFile path;
    /**
     * Read through isVoice. It has no default, since the only constructor requires it.
     */
    private boolean voice;

    public SearchEvent(DMFile path,boolean voice) {
        this.path = path;
        this.voice = voice;
    }

    public DMFile getPath() {
        return path;
    }

    public void setPath(DMFile path) {
        this.path = path;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
