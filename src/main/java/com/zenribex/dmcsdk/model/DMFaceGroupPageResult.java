/*
 * Pairs an error code with a face group page so both come back as one value. Nothing here ties the
 * two together, so the page can be null or set whatever the code is.
 */
package com.zenribex.dmcsdk.model;

/**
 * 人脸组页面辅助类
 * @see DMFaceGroupPage
 */
public class DMFaceGroupPageResult {

    int errorCode;

    DMFaceGroupPage faceGroupPage;

    public DMFaceGroupPageResult(int errorCode, DMFaceGroupPage faceGroupPage) {
        this.errorCode = errorCode;
        this.faceGroupPage = faceGroupPage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public DMFaceGroupPage getFaceGroupPage() {
        return faceGroupPage;
    }

    public void setFaceGroupPage(DMFaceGroupPage faceGroupPage) {
        this.faceGroupPage = faceGroupPage;
    }

}
