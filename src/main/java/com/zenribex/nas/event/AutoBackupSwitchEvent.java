/*
 * Bus event carrying the new on or off state of auto backup, with tag 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 自动备份开关切换
 */
public class AutoBackupSwitchEvent implements IBus.IEvent {

    private boolean auto;

    public AutoBackupSwitchEvent(boolean auto) {
        this.auto = auto;
    }

    public boolean isAuto() {
        return auto;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
