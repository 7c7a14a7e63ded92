/*
 * IBus event with no data; getTag returns 0 and the class holds no state.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 保险箱登出
 */
public class HideSpaceLogoutEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 0;
    }
}
