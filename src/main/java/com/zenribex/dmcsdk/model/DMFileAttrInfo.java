/*
 * Holds attribute data for one path: owner user id, size, last-modified time, tags, optional image
 * metadata, and folder and file counts. Values come from one of two constructors and are then read
 * or replaced through plain getters and setters, and no method checks or derives any value.
 */
package com.zenribex.dmcsdk.model;

import java.util.Arrays;
import java.util.List;

/**
 * 文件属性信息
 */
public class DMFileAttrInfo {
    private int mUserId;
    private long mSize;
    private long mLastModifiedTime;
    private String mPath;
    private List<String> mTags;
    private DMImageInfo mImageInfo;
    private int mFolderCount;
    private int mFileCount;

    /**
     * Stores the given tag list by reference, so later changes the caller makes to that list show
     * through getTags; mImageInfo stays null with this constructor.
     */
    public DMFileAttrInfo(int userId, int foderCount, int fileCount, long fileSize, long lastModifiedTime,
                          String path, List<String> tags) {
        mUserId = userId;
        mFolderCount = foderCount;
        mFileCount = fileCount;
        mSize = fileSize;
        mLastModifiedTime = lastModifiedTime;
        mPath = path;
        mTags = tags;
    }

    /**
     * Turns the tag array into a list with Arrays.asList, which is a fixed-size view over the
     * array: add or remove on the list from getTags throws UnsupportedOperationException, and
     * element writes reach the array.
     */
    private DMFileAttrInfo(int userId, int foderCount, int fileCount, long fileSize, long lastModifiedTime,
                           String path, String[] tags, DMImageInfo imageInfo) {
        mUserId = userId;
        mFolderCount = foderCount;
        mFileCount = fileCount;
        mSize = fileSize;
        mLastModifiedTime = lastModifiedTime;
        mPath = path;
        // A null array leaves mTags null rather than an empty list, so readers must check for
        // null.
        if (tags != null) {
            mTags = Arrays.asList(tags);
        }
        mImageInfo = imageInfo;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.mLastModifiedTime = lastModifiedTime;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> tags) {
        this.mTags = tags;
    }

    /**
     * Returns the folder count set through the foderCount constructor argument or setFoderCount.
     */
    public int getFoderCount() {
        return mFolderCount;
    }

    public void setFoderCount(int foderCount) {
        mFolderCount = foderCount;
    }

    public int getFileCount() {
        return mFileCount;
    }

    public void setFileCount(int fileCount) {
        this.mFileCount = fileCount;
    }

    public DMImageInfo getImageInfo() {
        return mImageInfo;
    }

    public void setImageInfo(DMImageInfo imageInfo) {
        this.mImageInfo = imageInfo;
    }
}
