/*
 * IBus event with no data and tag 2, shared with RefreshUSBStatusEvent and ShareGroupChangeEvent.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class FileAlbumEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 2;
    }
}
