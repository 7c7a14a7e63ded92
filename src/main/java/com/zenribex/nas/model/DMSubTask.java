/*
 * Persistable, serializable record of one file inside a larger transfer task, carrying type, user
 * type, status, error code, progress, size, finish time and source and target paths. It extends
 * LitePal's DataSupport, so instances can be saved and queried as table rows, and it holds a
 * reference back to its owning DMTask, which in turn lists its sub-tasks. All fields are plain
 * values read and written through getters and setters, with no checks on ranges.
 */
package com.zenribex.nas.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class DMSubTask extends DataSupport implements Serializable{

    private int id;

    private int taskType;

    private int taskUserType;

    private int taskStatus;

    private int taskErrorCode;

    private int taskProgress;

    private long taskSize;

    private long taskFinishDate;

    private String taskSourcePath;

    private String taskTargetPath;

    /**
     * Back-reference to the owning task; together with DMTask's list of DMSubTask, LitePal can
     * treat this as a one-to-many association.
     */
    private DMTask dmTask;

    /**
     * LitePal builds query results through a no-argument constructor, so this must stay even
     * though it sets nothing.
     */
    public DMSubTask() {}

    /**
     * Neither id nor dmTask is set here, so id stays 0 and dmTask stays null until a setter
     * assigns them.
     */
    public DMSubTask(int taskType, int taskUserType, int taskStatus, int taskErrorCode, int taskProgress,
                     long taskSize, long taskFinishDate, String taskSourcePath, String taskTargetPath) {
        this.taskType = taskType;
        this.taskUserType = taskUserType;
        this.taskStatus = taskStatus;
        this.taskErrorCode = taskErrorCode;
        this.taskProgress = taskProgress;
        this.taskSize = taskSize;
        this.taskFinishDate = taskFinishDate;
        this.taskSourcePath = taskSourcePath;
        this.taskTargetPath = taskTargetPath;
    }

    public int getTaskType() {
        return taskType;
    }


    /**
     * Named taskSize here, while the matching field on DMTask is taskFileSize, so code copying
     * between the two must map the names by hand.
     */
    public long getTaskSize() {
        return taskSize;
    }

    public void setTaskSize(long taskSize) {
        this.taskSize = taskSize;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskUserType() {
        return taskUserType;
    }

    public void setTaskUserType(int taskUserType) {
        this.taskUserType = taskUserType;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getTaskErrorCode() {
        return taskErrorCode;
    }

    public void setTaskErrorCode(int taskErrorCode) {
        this.taskErrorCode = taskErrorCode;
    }

    public int getTaskProgress() {
        return taskProgress;
    }

    public void setTaskProgress(int taskProgress) {
        this.taskProgress = taskProgress;
    }

    public long getTaskFinishDate() {
        return taskFinishDate;
    }

    public void setTaskFinishDate(long taskFinishDate) {
        this.taskFinishDate = taskFinishDate;
    }


    public String getTaskSourcePath() {
        return taskSourcePath;
    }

    public void setTaskSourcePath(String taskSourcePath) {
        this.taskSourcePath = taskSourcePath;
    }

    public String getTaskTargetPath() {
        return taskTargetPath;
    }

    public void setTaskTargetPath(String taskTargetPath) {
        this.taskTargetPath = taskTargetPath;
    }

    public DMTask getDmTask() {
        return dmTask;
    }

    public void setDmTask(DMTask dmTask) {
        this.dmTask = dmTask;
    }


}
