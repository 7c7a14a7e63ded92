/*
 * Describes one recycle-bin entry: its key, bucket id, folder flag, size, original modification
 * time, delete time, remaining survival time, name and path, plus a file category computed when
 * the object is built. It inherits from SelectableItem, and all of its fields are public and can
 * be changed directly.
 */
package com.zenribex.dmcsdk.model;

import com.zenribex.dmcsdk.util.DMFileTypeUtil;

public class DMRecycleBinFile extends SelectableItem {

    public int recycleKey;//回收站文件的key值
    public int bucketId;//文件的桶Id
    public boolean isFolder;
    public long size;
    public long date;//原文件的修改时间
    public long deleteTime;//删除时间
    public long remainSurvivalTime;//剩余存活时间
    public String name;
    public String path;
    public int page;
    public DMFileCategoryType type;

    public DMRecycleBinFile(int recycleKey, int bucketId, int isFolder, long size, long date, long deleteTime, long remainSurvivalTime, String name, String path) {
        this.recycleKey = recycleKey;
        this.bucketId = bucketId;
        // The folder flag arrives as an int, and only 1 counts as a folder.
        this.isFolder = isFolder == 1;
        this.size = size;
        this.date = date;
        this.deleteTime = deleteTime;
        this.remainSurvivalTime = remainSurvivalTime;
        this.name = name;
        this.path = path;
        // The category is computed from path, not from name. page is never set here, so it stays 0
        // until a caller assigns it.
        this.type = DMFileTypeUtil.getFileCategoryTypeByName(path);
    }
}
