/*
 * Bus event with a whole task's progress snapshot: id, type, status, percentage, speed text and
 * error code, in constructor order. Every field is set at construction, and none has a setter; the
 * tag is 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 任务进度：任务id，任务类型（0下载 1上传 2备份），任务状态，进度百分比，速度文字，错误码
 */
public class TaskProgressEvent implements IBus.IEvent {

    private int id;
    private int taskType;
    private int taskStatus;
    private int progress;
    private String speed;
    private int errorCode;

    public TaskProgressEvent(int id, int taskType, int taskStatus, int progress, String speed, int errorCode) {
        this.id = id;
        this.taskType = taskType;
        this.taskStatus = taskStatus;
        this.progress = progress;
        // Speed arrives as ready text rather than a number.
        this.speed = speed;
        this.errorCode = errorCode;
    }

    public int getId() {
        return id;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public int getProgress() {
        return progress;
    }

    public String getSpeed() {
        return speed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
