/*
 * IBus event with no data whose tag 110 equals EvenAlbumEvent's tag.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 关闭相册页面
 */
public class EvenAlbumDismissEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 110;
    }
}
