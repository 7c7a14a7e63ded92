/*
 * IBus event with no data whose getTag returns 8; the class holds no fields.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 任务列表数量更新
 */
public class TaskCountChangeEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 8;
    }
}
