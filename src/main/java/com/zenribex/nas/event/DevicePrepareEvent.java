/*
 * IBus event with tag 0 that carries a status int, set by the constructor and readable as a public
 * field.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 设备准备好事件
 */
public class DevicePrepareEvent implements IBus.IEvent {
    public int status;

    public DevicePrepareEvent(int status){
        this.status = status;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
