/*
 * Bus event carrying the new Wi-Fi-only setting of auto backup together with the current auto
 * backup task's id; the tag is 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 自动备份"仅WiFi"切换，带上当前自动备份任务的id
 */
public class AutoBackupWifiOnlyEvent implements IBus.IEvent {

    private boolean wifiOnly;
    private int taskId;

    public AutoBackupWifiOnlyEvent(boolean wifiOnly, int taskId) {
        this.wifiOnly = wifiOnly;
        this.taskId = taskId;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public int getTaskId() {
        return taskId;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
