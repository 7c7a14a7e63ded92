/*
 * IBus event with no data whose getTag returns 0; the class holds no fields.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 删除USB设备时
 */
public class UMountUSBEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 0;
    }
}
