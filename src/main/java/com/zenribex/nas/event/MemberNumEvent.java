/*
 * Bus event carrying the new member count of a share group, with tag 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 共享组成员数变化
 */
public class MemberNumEvent implements IBus.IEvent {

    private int count;

    public MemberNumEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
