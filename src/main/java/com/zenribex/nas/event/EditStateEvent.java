/*
 * Bus event whose flag is true on entering edit state and false on leaving it; the tag is 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 进入或退出编辑（多选）状态
 */
public class EditStateEvent implements IBus.IEvent {

    private boolean edit;

    public EditStateEvent(boolean edit) {
        this.edit = edit;
    }

    public boolean isEdit() {
        return edit;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
