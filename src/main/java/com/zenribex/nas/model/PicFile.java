/*
 * DMFile subtype for local pictures and videos that adds two parent ids used for grouping. Each
 * constructor marks the file as local; the full constructors also copy name, path, size and modify
 * time and set the picture or video category.
 */
package com.zenribex.nas.model;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;

public class PicFile extends DMFile {

    /**
     * Starts at -1, so a caller can tell a date parent was never set, unlike parentID, which
     * starts at 0.
     */
    public long dateParentId = -1;
    public long parentID;

    public PicFile(boolean video,String mName, String mPath, boolean isDir, long mSize, long mLastModify) {
        mLocation = LOCATION_LOCAL;
        this.mName = mName;
        this.mPath = mPath;
        this.isDir = isDir;
        this.mSize = mSize;
        this.mLastModify = mLastModify;

        // Only this constructor can produce a video entry; the five-argument one always sets the
        // picture category.
        if (video) {
            this.mType = DMFileCategoryType.E_VIDEO_CATEGORY;
        } else {
            this.mType = DMFileCategoryType.E_PICTURE_CATEGORY;
        }
    }

    public PicFile(String mName, String mPath, boolean isDir, long mSize, long mLastModify) {
        mLocation = LOCATION_LOCAL;
        this.mName = mName;
        this.mPath = mPath;
        this.isDir = isDir;
        this.mSize = mSize;
        this.mLastModify = mLastModify;

        this.mType = DMFileCategoryType.E_PICTURE_CATEGORY;
    }

    /**
     * Sets only the location and parentID; name, path, size, time and category keep whatever
     * defaults DMFile gives them.
     */
    public PicFile(long parentId) {
        mLocation = LOCATION_LOCAL;
        this.parentID = parentId;
    }

    public long getDateParentId() {
        return dateParentId;
    }

    public void setDateParentId(long dataParentId) {
        this.dateParentId = dataParentId;
    }

    public long getParentID() {
        return parentID;
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }
}
