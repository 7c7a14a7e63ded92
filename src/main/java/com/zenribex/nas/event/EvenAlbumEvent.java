/*
 * IBus event with no data whose tag 110 equals EvenAlbumDismissEvent's tag.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class EvenAlbumEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 110;
    }
}
