/*
 * Describes one album: item count, total size, date, name, path, a hidden flag and a list of files
 * shown for it. The public constructor takes these values as they are. The private one takes an
 * int hidden flag and a file array, and prepares each file for display by marking it as on the U
 * disk and setting its category from its name.
 */
package com.zenribex.dmcsdk.model;

import com.zenribex.dmcsdk.util.DMFileTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  相册
 */
public class DMAlbumInfo {
    /** 相册中元素个数 */
    public int mCount;
    /** 相册中元素大小 */
    public long mSize;
    /** 相册日期 */
    public long mDate;
    /** 相册名 */
    public String mName;
    /** 相册地址 */
    public String mPath;
    /** 相册是否被隐藏 */
    public boolean mHidden;
    /** 相册展示的部分文件 */
    public List<DMFile> mShowFiles;

    public int page;

    public DMAlbumInfo() {
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getShowFiles.
     */
    public DMAlbumInfo(int count, boolean hidden, long size, long date, String name, String path, List<DMFile> showFiles) {
        mCount = count;
        mHidden = hidden;
        mSize = size;
        mDate = date;
        mName = name;
        mPath = path;
        mShowFiles = showFiles;
    }

    private DMAlbumInfo(int count, int isHidden, long size, long date, String name, String path, DMFile[] showFiles) {
        mCount = count;
        mSize = size;
        mDate = date;
        mName = name;
        mPath = path;
        // Any positive value means hidden; 0 or a negative value means visible.
        mHidden = (isHidden > 0);
        // A null or empty array leaves mShowFiles null rather than an empty list.
        if (null != showFiles && showFiles.length > 0) {
            mShowFiles = new ArrayList<>();
            int len = showFiles.length;
            for (int i = 0; i < len; i++) {
                DMFile file = showFiles[i];
                // Each passed DMFile is changed in place before it is added, so the caller's array
                // holds the same updated objects.
                file.mLocation = DMFile.LOCATION_UDISK;
                file.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.mName);
                mShowFiles.add(file);
            }
        }
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public List<DMFile> getShowFiles() {
        return mShowFiles;
    }

    public void setShowFiles(List<DMFile> showFiles) {
        mShowFiles = showFiles;
    }

}
