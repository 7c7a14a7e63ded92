/*
 * IBus event with no data whose getTag returns 11, the same tag NetworkDisableEvent returns.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class BackEvent implements IBus.IEvent {
    @Override
    public int getTag() {
        return 11;
    }
}
