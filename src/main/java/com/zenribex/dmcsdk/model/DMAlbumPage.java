/*
 * Wraps one page of albums with a count and a total count. The albums come either as a ready list
 * or as an array that is copied into a new list.
 */
package com.zenribex.dmcsdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相册分页结果
 */
public class DMAlbumPage {

    int count;
    int totalCount;
    /** 相册 */
    List<DMAlbumInfo> albumInfos;

    public DMAlbumPage() {
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public DMAlbumPage(int count, int totalCount, List<DMAlbumInfo> files) {
        this.count = count;
        this.totalCount = totalCount;
        this.albumInfos = files;
    }

    public DMAlbumPage(int count, int totalCount, DMAlbumInfo[] albumArray) {
        this.count = count;
        this.totalCount = totalCount;
        // A null or empty array leaves albumInfos null, so callers of getAlbums must handle null.
        if (null != albumArray && albumArray.length > 0) {
            this.albumInfos = new ArrayList<>();
            this.albumInfos.addAll(Arrays.asList(albumArray));
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<DMAlbumInfo> getAlbums() {
        return albumInfos;
    }

    public void setAlbums(List<DMAlbumInfo> albums) {
        this.albumInfos = albums;
    }

}
