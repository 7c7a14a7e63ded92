/*
 * IBus event with no data and tag 5, the same tag as FileChangeEvent.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class FileSortEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 5;
    }
}
