/*
 * Bus event with one sub-task's new status. The constructor takes the sub-task id, the task type
 * and the status code in that order, and the tag is 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 子任务状态：子任务id，任务类型（0下载 1上传 2备份），状态（3完成 4失败）
 */
public class SubTaskStatusEvent implements IBus.IEvent {

    private int id;
    private int taskType;
    private int status;

    public SubTaskStatusEvent(int id, int taskType, int status) {
        this.id = id;
        this.taskType = taskType;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
