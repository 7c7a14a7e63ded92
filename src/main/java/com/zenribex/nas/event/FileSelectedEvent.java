/*
 * IBus event with no data and tag 3, the same tag as FaceServiceCloseEvent.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 文件列表选中状态时通知
 */
public class FileSelectedEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 3;
    }
}
