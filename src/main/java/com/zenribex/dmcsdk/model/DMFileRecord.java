/*
 * Holds one pushed file-log entry: ids, timestamp, command, per-type counts, the sender's id and
 * nickname, and the files involved. The constructor turns integer flags into booleans and tags
 * each incoming file with the disk location and a name-based category. Everything else is plain
 * getters and setters over package-visible fields.
 */
package com.zenribex.dmcsdk.model;

import com.zenribex.dmcsdk.util.DMFileTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送中带时间戳的文件信息
 */
public class DMFileRecord {

    int logId;//日志 ID
    int aggregateId;//日志分组 ID
    boolean aggregation;//是否聚合
    long time;//时间戳
    int cmd;//操作命令
    int totalChild; //聚合情况下，子条目总数
    int pictureCount;//图片数量
    int videoCount;//视频数量
    int userId;//客户端 ID
    String nickName;//昵称
    boolean enableHide;//是否支持设置隐藏/取消隐藏行为
    int bucketId; //日历桶号
    List<DMFile> files;
    /**
     * Not set by the constructor, so it is 0 until setPage is called.
     */
    int page;

    /**
     * aggregation and enableHide arrive as ints and only exactly 1 maps to true, so 0, 2 or -1 all
     * give false; for example aggregation=1 and enableHide=0 make isAggregation() true and
     * isEnableHide() false. bucketId comes third, between aggregateId and the aggregation flag.
     */
    public DMFileRecord(int logId, int aggregateId, int bucketId, int aggregation, int enableHide, long time,
                        int cmd, int totalChild, int pictureCount, int videoCount, int userId, String nickName,
                        DMFile[] fileListArray) {
        this.logId = logId;
        this.aggregateId = aggregateId;
        this.bucketId = bucketId;
        this.aggregation = aggregation == 1;
        this.enableHide = enableHide == 1;
        this.time = time;
        this.cmd = cmd;
        this.totalChild = totalChild;
        this.pictureCount = pictureCount;
        this.videoCount = videoCount;
        this.userId = userId;
        this.nickName = nickName;
        // A null or empty array leaves files null rather than empty.
        if (fileListArray != null && fileListArray.length > 0) {
            this.files = new ArrayList<>();
            // Unlike the DMFilePage array constructor, this loop drops no dot-named entries and
            // gives directories no E_DIR_CATEGORY, so every file's category comes from its name
            // alone. The DMFile objects from the array are changed in place and put in the list,
            // not copied.
            for (DMFile file : fileListArray) {
                file.mLocation = DMFile.LOCATION_UDISK;
                file.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.mName);
                files.add(file);
            }
        }
    }

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public int getAggregateId() {
        return aggregateId;
    }

    public void setAggregateId(int aggregateId) {
        this.aggregateId = aggregateId;
    }

    public boolean isAggregation() {
        return aggregation;
    }

    public void setAggregation(boolean aggregation) {
        this.aggregation = aggregation;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<DMFile> getFiles() {
        return files;
    }

    public void setFiles(List<DMFile> files) {
        this.files = files;
    }

    public int getTotalChild() {
        return totalChild;
    }

    public void setTotalChild(int totalChild) {
        this.totalChild = totalChild;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public boolean isEnableHide() {
        return enableHide;
    }

    public void setEnableHide(boolean enableHide) {
        this.enableHide = enableHide;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
