/*
 * IBus event with tag 16 that carries one DMFile. The file is set through the constructor or
 * setSrcFile and returned by getSrcFile as stored.
 */
package com.zenribex.nas.event;

import com.zenribex.dmcsdk.model.DMFile;

import me.yokeyword.fragmentation.event.IBus;

public class BackFinishEvent implements IBus.IEvent {

    private DMFile srcFile;

    public BackFinishEvent(DMFile srcFile) {
        this.srcFile = srcFile;
    }

    public DMFile getSrcFile() {
        return srcFile;
    }

    public void setSrcFile(DMFile srcFile) {
        this.srcFile = srcFile;
    }

    @Override
    public int getTag() {
        return 16;
    }
}
