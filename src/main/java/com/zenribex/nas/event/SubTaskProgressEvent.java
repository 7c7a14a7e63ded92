/*
 * Bus event with one sub-task's progress. The constructor takes the sub-task id, the task type and
 * the percentage in that order, and the tag is 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 子任务进度：子任务id，任务类型（0下载 1上传 2备份），进度百分比
 */
public class SubTaskProgressEvent implements IBus.IEvent {

    private int id;
    private int taskType;
    private int progress;

    public SubTaskProgressEvent(int id, int taskType, int progress) {
        this.id = id;
        this.taskType = taskType;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
