/*
 * IBus event with no data whose getTag returns 1100; the class holds no fields.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class OpenCalendarEvent implements IBus.IEvent{

    @Override
    public int getTag() {
        return 1100;
    }
}
