/*
 * IBus event with no data and tag 11, the same tag as BackEvent.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * WiFi断开
 */
public class NetworkDisableEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 11;
    }
}
