package com.zenribex.nas.model;

import java.util.List;

/**
 * A local picture/video folder: its parent hash, name and path, whether it is chosen, and its
 * files.
 */
public class PicAlbum {

    private long parentHash;
    private String name;
    private String path;
    public boolean selected;
    private List<PicFile> list;

    public PicAlbum(long parentHash, String name, String path, boolean selected, List<PicFile> list) {
        this.parentHash = parentHash;
        this.name = name;
        this.path = path;
        this.selected = selected;
        this.list = list;
    }

    public long getParentHash() {
        return parentHash;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<PicFile> getList() {
        return list;
    }
}
