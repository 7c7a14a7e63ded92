/*
 * Persistable, serializable transfer task (download, upload or backup) with its status, progress,
 * size, paths, optional sub-files and string tags. Integer constants group the allowed values for
 * type, user type, status, file type and result codes, and the int fields hold one of these. It
 * extends LitePal's DataSupport, so it can be saved as a row, and its list of DMSubTask forms the
 * parent side of the association that DMSubTask points back to. Apart from initial empty lists,
 * the class enforces no rules: every value is stored exactly as given.
 */
package com.zenribex.nas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DMTask extends DataSupport implements Serializable{

    /**
     * Values for taskType.
     */
    public static final int DMTask_Download = 0;
    public static final int DMTask_Upload = 1;
    public static final int DMTask_Backup = 2;

    /**
     * Values for taskUserType.
     */
    public static final int DMTask_Public = 0;
    public static final int DMTask_Private = 1;

    /**
     * Values for taskStatus; several of these numbers repeat in other groups (0 is also download,
     * public and file), so a number's meaning depends on the field it sits in.
     */
    public static final int DMTask_Status_Start = 0;
    public static final int DMTask_Status_Pause = 1;
    public static final int DMTask_Status_Wait = 2;
    public static final int DMTask_Status_Success = 3;
    public static final int DMTask_Status_Error = 4;

    /**
     * Values for taskFileType.
     */
    public static final int DMTask_File = 0;
    public static final int DMTask_Folder = 1;
    public static final int DMTask_HideSpace = 2;

    /**
     * Values for taskErrorCode: zero is success and each failure reason is a distinct negative
     * number.
     */
    public static final int DMTask_CODE_SUCCESS = 0;
    public static final int DMTask_CODE_FAIL = -1;
    public static final int DMTask_CODE_EXIST = -2;
    public static final int DMTask_CODE_WIFI_ONLY = -3;
    public static final int DMTask_CODE_POWER_LOW = -4;
    public static final int DMTask_CODE_NET_CHANGE = -5;

    /**
     * Unset by both argument constructors, so it stays 0 until set.
     */
    private int id;

    private int taskType;

    private int taskFileType;

    private int taskUserType;

    private int taskStatus;

    private int taskErrorCode;

    private int taskProgress;

    private long taskFileSize;

    private long taskFinishDate;

    private String taskSourcePath;

    private String taskTargetPath;

    /**
     * Starts as an empty list so a task made with the no-argument constructor never returns null
     * here; the argument constructors replace it with whatever is passed, including null.
     */
    private List<DMSubTask> subFiles = new ArrayList<>();

    /**
     * The first argument constructor leaves this as an empty list; only the constructor taking
     * tags replaces it.
     */
    private List<String> tag = new ArrayList<>();

    public DMTask() {}

    public DMTask(int taskType, int taskFileType, int taskUserType, int taskStatus, int taskErrorCode, int taskProgress,
                  long taskFileSize, long taskFinishDate, String taskSourcePath, String taskTargetPath, List<DMSubTask> subFiles) {
        this.taskType = taskType;
        this.taskFileType = taskFileType;
        this.taskUserType = taskUserType;
        this.taskStatus = taskStatus;
        this.taskErrorCode = taskErrorCode;
        this.taskProgress = taskProgress;
        this.taskFileSize = taskFileSize;
        this.taskFinishDate = taskFinishDate;
        this.taskSourcePath = taskSourcePath;
        this.taskTargetPath = taskTargetPath;
        this.subFiles = subFiles;
    }

    public DMTask(int taskType, int taskFileType, int taskUserType, int taskStatus, int taskErrorCode, int taskProgress,
                  long taskFileSize, long taskFinishDate, String taskSourcePath, String taskTargetPath,
                  List<DMSubTask> subFiles, List<String> tags) {
        this.taskType = taskType;
        this.taskFileType = taskFileType;
        this.taskUserType = taskUserType;
        this.taskStatus = taskStatus;
        this.taskErrorCode = taskErrorCode;
        this.taskProgress = taskProgress;
        this.taskFileSize = taskFileSize;
        this.taskFinishDate = taskFinishDate;
        this.taskSourcePath = taskSourcePath;
        this.taskTargetPath = taskTargetPath;
        this.subFiles = subFiles;
        tag = tags;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskFileType() {
        return taskFileType;
    }

    public void setTaskFileType(int taskFileType) {
        this.taskFileType = taskFileType;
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

    /**
     * Returns the stored list itself, so changes by the caller alter this task's sub-files.
     */
    public List<DMSubTask> getSubFiles() {
        return subFiles;
    }

    public void setSubFiles(List<DMSubTask> subFiles) {
        this.subFiles = subFiles;
    }

    /**
     * Like getSubFiles, returns the live list rather than a copy.
     */
    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public long getTaskFileSize() {
        return taskFileSize;
    }

    public void setTaskFileSize(long taskFileSize) {
        this.taskFileSize = taskFileSize;
    }
}
