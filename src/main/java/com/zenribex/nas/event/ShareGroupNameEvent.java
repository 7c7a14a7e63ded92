/*
 * Bus event carrying a share group's new name, with tag 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 共享组改名
 */
public class ShareGroupNameEvent implements IBus.IEvent {

    private String groupName;

    public ShareGroupNameEvent(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
