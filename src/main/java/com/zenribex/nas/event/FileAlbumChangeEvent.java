/*
 * IBus event with no data whose getTag returns 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class FileAlbumChangeEvent implements IBus.IEvent {


    @Override
    public int getTag() {
        return 0;
    }
}
