/*
 * IBus event with tag 0 that carries a task type and an error code as plain ints. Both are given
 * to the only constructor and can be replaced through setters, and neither value is checked
 * against any range here.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 当前正在进行的任务取消
 */
public class TaskCancelCurrentEvent implements IBus.IEvent {
    private int taskType;
    private int errorCode;

    public TaskCancelCurrentEvent(int taskType, int errorCode) {
        this.taskType = taskType;
        this.errorCode = errorCode;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
