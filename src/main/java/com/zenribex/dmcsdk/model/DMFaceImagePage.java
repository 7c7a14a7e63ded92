/*
 * Builds one page of face images from an array. It drops entries whose name starts with a dot and
 * fills in the category and location of each kept entry. count and totalCount are stored as given
 * and are not adjusted for dropped entries.
 */
package com.zenribex.dmcsdk.model;

import com.zenribex.dmcsdk.util.DMFileTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片分页
 */
public class DMFaceImagePage {

    public int count;
    public int totalCount;
    /** 返回文件 */
    public List<DMFaceImage> faceImages;

    public DMFaceImagePage(int count, int totalCount, DMFaceImage[] faceImages) {
        this.count = count;
        this.totalCount = totalCount;
        // A null array gives an empty ArrayList. An empty array gives a fixed-size empty list from
        // Arrays.asList, which the branch below does not replace.
        this.faceImages = null != faceImages ? Arrays.asList(faceImages) : new ArrayList<DMFaceImage>();
        if (null != faceImages && faceImages.length > 0) {
            this.faceImages = new ArrayList<>();
            // 跳过隐藏文件
            for (DMFaceImage file: faceImages) {
                // Example: a file named ".thumb" is skipped, while "a.jpg" is kept and typed by
                // its name.
                if ((!file.mName.startsWith("."))) {
                    if (file.isDir) {
                        file.mType = DMFileCategoryType.E_DIR_CATEGORY;
                    } else {
                        file.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.mName);
                    }
                    file.mLocation = DMFile.LOCATION_UDISK;
                    this.faceImages.add(file);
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

    public List<DMFaceImage> getFaceImages() {
        return faceImages;
    }

    public void setFaceImages(List<DMFaceImage> faceImages) {
        this.faceImages = faceImages;
    }

}
