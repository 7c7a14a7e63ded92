/*
 * IBus event with tag 0 that carries one DMFile. The file is set in the constructor, can be
 * replaced through setPath, and is returned by getPath as stored.
 */
package com.zenribex.nas.event;

import com.zenribex.dmcsdk.model.DMFile;

import me.yokeyword.fragmentation.event.IBus;

public class SearchEndEvent implements IBus.IEvent{

    private DMFile path;

    public SearchEndEvent(DMFile path) {
        this.path = path;
    }

    public DMFile getPath() {
        return path;
    }

    public void setPath(DMFile path) {
        this.path = path;
    }

    @Override
    public int getTag() {
        return 0;
    }

}
