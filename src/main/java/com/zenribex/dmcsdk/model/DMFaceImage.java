package com.zenribex.dmcsdk.model;

/**
 * A picture in a face group, or a candidate picture for one.
 */
public class DMFaceImage extends DMFile {

    public DMFaceImage(String name, String filePath, String uri, int isDir, long size, long modify, long bucketId) {
        super(name, filePath, uri, isDir, size, modify, bucketId);
    }

    public long getBucketId() {
        return mBucketId;
    }
}
