/*
 * IBus event whose getTag returns 15; the class holds no fields.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class BackupFileEvent implements IBus.IEvent {


    @Override
    public int getTag() {
        return 15;
    }

    public void setBackUpFiles() {

    }
}
