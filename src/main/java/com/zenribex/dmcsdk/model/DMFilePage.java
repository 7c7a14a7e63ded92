/*
 * Holds one page of a file listing: the counts and total size as reported, plus the list of files.
 * The array constructor also prepares each file for display, dropping dot-named entries and
 * setting its category and location before adding it.
 */
package com.zenribex.dmcsdk.model;

import com.zenribex.dmcsdk.util.DMFileTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :文件分页信息
 */
public class DMFilePage {
    public int count;
    public int totalCount;
    public long totalSize;
    public List<DMFile> files;

    public DMFilePage() {
    }

    public DMFilePage(int count, int totalCount, long totalSize, List<DMFile> fileList) {
        this.count = count;
        this.totalCount = totalCount;
        this.totalSize = totalSize;
        files = fileList;
    }

    /**
     * count and totalCount are stored as passed and not recomputed after filtering, so
     * files.size() can be smaller; for example, entries "a.jpg", ".cache" and a folder "docs" give
     * two files. A null or empty array leaves files null.
     */
    public DMFilePage(int count, int totalCount, long totalSize, DMFile[] fileListArray) {
        this.count = count;
        this.totalCount = totalCount;
        this.totalSize = totalSize;
        if (fileListArray != null && fileListArray.length > 0) {
            this.files = new ArrayList<>();
            for (DMFile file : fileListArray) {
                //过滤隐藏文件
                if (!file.mName.startsWith(".")) {
                    // Directories get E_DIR_CATEGORY directly; only other files go through the
                    // name-based lookup.
                    if (file.isDir) {
                        file.mType = DMFileCategoryType.E_DIR_CATEGORY;
                    } else {
                        //获取文件类型
                        file.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.mName);
                    }
                    file.mLocation = DMFile.LOCATION_UDISK;
                    files.add(file);
                }
            }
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

    public List<DMFile> getFiles() {
        return files;
    }

    public void setFiles(List<DMFile> files) {
        this.files = files;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
