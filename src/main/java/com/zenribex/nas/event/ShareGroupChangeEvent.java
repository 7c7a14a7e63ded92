/*
 * IBus event with no data and tag 2, shared with FileAlbumEvent and RefreshUSBStatusEvent.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 共享组更新列表
 */
public class ShareGroupChangeEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 2;
    }
}
