/*
 * A DMFile extended with a display tag string and a display-location number, both set by the
 * constructor after the base DMFile fields.
 */
package com.zenribex.dmcsdk.model;

/**
 * 带标签的文件
 */
public class DMFileWithTag extends DMFile {

    public String mShowTag;
    /**
     * Private, unlike mShowTag, so it is reached only through getmShowLocation and
     * setmShowLocation.
     */
    private int mShowLocation; //显示位置

    public DMFileWithTag(String name, String path, String uri, int isDir, long size, long lastModify, long userId, String showTag, int showLocation) {
        super(name, path, uri, isDir, size, lastModify, userId);
        this.mShowTag = showTag;
        this.mShowLocation = showLocation;
    }

    public String getShowTag() {
        return mShowTag;
    }

    public void setShowTag(String showTag) {
        this.mShowTag = showTag;
    }

    public int getmShowLocation() {
        return mShowLocation;
    }

    public void setmShowLocation(int showLocation) {
        this.mShowLocation = showLocation;
    }
}
