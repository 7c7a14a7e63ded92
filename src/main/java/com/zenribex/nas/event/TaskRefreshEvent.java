/*
 * IBus event with no data whose getTag returns 7; the class holds no fields.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 刷新任务列表的通知
 */
public class TaskRefreshEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 7;
    }
}
