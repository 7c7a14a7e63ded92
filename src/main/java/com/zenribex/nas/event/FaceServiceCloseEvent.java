/*
 * IBus event with no data and tag 3, the same tag FileSelectedEvent returns.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class FaceServiceCloseEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 3;
    }
}
