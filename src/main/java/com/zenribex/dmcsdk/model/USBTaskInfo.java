/*
 * Describes one USB backup task: its source and destination paths and bucket ids, command type,
 * speed, state, result code, progress counters and start and end times. It implements Parcelable
 * so that tasks can pass between Android components. writeToParcel writes every field in a fixed
 * order, and CREATOR rebuilds the task through the Parcel constructor, which reads the fields back
 * in that same order. The selected flag inherited from SelectableItem is never written to the
 * parcel, so a task rebuilt from a parcel always starts unselected.
 */
package com.zenribex.dmcsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class USBTaskInfo extends SelectableItem implements Parcelable {

    private int taskId;
    private String srcPath;
    private String desPath;
    private int srcBucketId;
    private int desBucketId;
    private int cmdType;
    private int speed;
    /***任务当前状态  */
    private int bakupState;
    /***任务返回状态 */
    private int bakupRet;
    /*** 任务已完成个数 */
    private long finishCnt;
    /***任务已完成数据大小（字节）*/
    private long finishSize;
    /*** 任务已Read数据大小（字节） */
    private long readSize;
    private long startTime;
    private long endTime; //任务结束时间
    private long readCnt; //已备份文件
    private long ignoreCnt; //已忽略文件
    private long ignoreSize;
    private long failedCnt; //已失败文件
    private long failedSize;

    /**
     * Arguments are positional, and eleven of them are long in a row, so swapping two counters
     * still compiles. Callers must follow the declared order exactly.
     */
    public USBTaskInfo(int taskId, String srcPath, String desPath, int srcBucketId, int desBucketId, int cmdType, int speed, int bakupState, int bakupRet, long finishCnt, long finishSize, long readSize, long startTime, long endTime, long readCnt, long ignoreCnt, long ignoreSize, long failedCnt, long failedSize) {
        this.taskId = taskId;
        this.srcPath = srcPath;
        this.desPath = desPath;
        this.srcBucketId = srcBucketId;
        this.desBucketId = desBucketId;
        this.cmdType = cmdType;
        this.speed = speed;
        this.bakupState = bakupState;
        this.bakupRet = bakupRet;
        this.finishCnt = finishCnt;
        this.finishSize = finishSize;
        this.readSize = readSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.readCnt = readCnt;
        this.ignoreCnt = ignoreCnt;
        this.ignoreSize = ignoreSize;
        this.failedCnt = failedCnt;
        this.failedSize = failedSize;
    }

    /**
     * Each read must match the write at the same position in writeToParcel. A field added to only
     * one of the two methods shifts every later value, and a long read where an int was written
     * misaligns the rest of the parcel.
     */
    protected USBTaskInfo(Parcel in) {
        taskId = in.readInt();
        srcPath = in.readString();
        desPath = in.readString();
        srcBucketId = in.readInt();
        desBucketId = in.readInt();
        cmdType = in.readInt();
        speed = in.readInt();
        bakupState = in.readInt();
        bakupRet = in.readInt();
        finishCnt = in.readLong();
        finishSize = in.readLong();
        readSize = in.readLong();
        // readCnt, ignoreCnt and ignoreSize come before startTime and endTime here, as in
        // writeToParcel. This differs from the public constructor's parameter order, but only the
        // match with writeToParcel matters.
        readCnt = in.readLong();
        ignoreCnt = in.readLong();
        ignoreSize = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        failedCnt = in.readLong();
        failedSize = in.readLong();
    }

    /**
     * Android looks up this public static CREATOR field to unparcel the type. createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<USBTaskInfo> CREATOR = new Creator<USBTaskInfo>() {
        @Override
        public USBTaskInfo createFromParcel(Parcel in) {
            return new USBTaskInfo(in);
        }

        @Override
        public USBTaskInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it
            // when it reads a typed array of tasks.
            return new USBTaskInfo[size];
        }
    };

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public int getSrcBucketId() {
        return srcBucketId;
    }

    public void setSrcBucketId(int srcBucketId) {
        this.srcBucketId = srcBucketId;
    }

    public int getDesBucketId() {
        return desBucketId;
    }

    public void setDesBucketId(int desBucketId) {
        this.desBucketId = desBucketId;
    }

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getBakupState() {
        return bakupState;
    }

    public void setBakupState(int bakupState) {
        this.bakupState = bakupState;
    }

    public int getBakupRet() {
        return bakupRet;
    }

    public void setBakupRet(int bakupRet) {
        this.bakupRet = bakupRet;
    }

    public long getFinishCnt() {
        return finishCnt;
    }

    public void setFinishCnt(long finishCnt) {
        this.finishCnt = finishCnt;
    }

    public long getFinishSize() {
        return finishSize;
    }

    public void setFinishSize(long finishSize) {
        this.finishSize = finishSize;
    }

    public long getReadSize() {
        return readSize;
    }

    public void setReadSize(long readSize) {
        this.readSize = readSize;
    }

    public long getReadCnt() {
        return readCnt;
    }

    public void setReadCnt(long readCnt) {
        this.readCnt = readCnt;
    }

    public long getIgnoreCnt() {
        return ignoreCnt;
    }

    public void setIgnoreCnt(long ignoreCnt) {
        this.ignoreCnt = ignoreCnt;
    }

    public long getIgnoreSize() {
        return ignoreSize;
    }

    public void setIgnoreSize(long ignoreSize) {
        this.ignoreSize = ignoreSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getFailedCnt() {
        return failedCnt;
    }

    public void setFailedCnt(long failedCnt) {
        this.failedCnt = failedCnt;
    }

    public long getFailedSize() {
        return failedSize;
    }

    public void setFailedSize(long failedSize) {
        this.failedSize = failedSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        dest.writeString(srcPath);
        dest.writeString(desPath);
        dest.writeInt(srcBucketId);
        dest.writeInt(desBucketId);
        dest.writeInt(cmdType);
        dest.writeInt(speed);
        dest.writeInt(bakupState);
        dest.writeInt(bakupRet);
        dest.writeLong(finishCnt);
        dest.writeLong(finishSize);
        dest.writeLong(readSize);
        dest.writeLong(readCnt);
        dest.writeLong(ignoreCnt);
        dest.writeLong(ignoreSize);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(failedCnt);
        dest.writeLong(failedSize);
    }
}
