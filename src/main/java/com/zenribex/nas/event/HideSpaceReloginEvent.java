/*
 * IBus event with no data; getTag returns 0 and the class holds no state.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 保险箱重新登录
 */
public class HideSpaceReloginEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 0;
    }
}
