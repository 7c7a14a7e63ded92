/*
 * Pairs an error code with a face image page so both are returned as one value; neither the
 * constructor nor the setters check one against the other.
 */
package com.zenribex.dmcsdk.model;

/**
 * 人脸图片页面辅助类
 */
public class DMFaceImagePageResult {

    int errorCode;

    /**
     * Stored as given and may be null.
     */
    DMFaceImagePage faceImagePage;

    public DMFaceImagePageResult(int errorCode, DMFaceImagePage faceImagePage) {
        this.errorCode = errorCode;
        this.faceImagePage = faceImagePage;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public DMFaceImagePage getFaceImagePage() {
        return faceImagePage;
    }

    public void setFaceImagePage(DMFaceImagePage faceImagePage) {
        this.faceImagePage = faceImagePage;
    }
}
