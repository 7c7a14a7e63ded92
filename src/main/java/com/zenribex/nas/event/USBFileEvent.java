/*
 * Bus event that hands one DMFile to subscribers; setPath can replace the file after construction,
 * and the tag is 0, the same as UserManagerEvent.
 */
package com.zenribex.nas.event;

import com.zenribex.dmcsdk.model.DMFile;

import me.yokeyword.fragmentation.event.IBus;

public class USBFileEvent implements IBus.IEvent{

    private DMFile path;

    public USBFileEvent(DMFile path) {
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
