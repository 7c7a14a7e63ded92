/*
 * Bus event with no payload, only its tag of 2.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class USBTaskNumEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 2;
    }
}
