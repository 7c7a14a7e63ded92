/*
 * Pairs the error code of a recycle-bin page query with the page it returned.
 */
package com.zenribex.dmcsdk.model;

/**
 * 取得回收站Page数据，错误码以及 回收站Page数据
 */
public class DMRecycleBinPageResult {
    int errorCode;
    DMRecycleBinPage recycleBinPage;

    /**
     * Nothing here links the two values, so the page may be null or partly filled whatever the
     * error code is.
     */
    public DMRecycleBinPageResult(int errorCode, DMRecycleBinPage recycleBinPage) {
        this.errorCode = errorCode;
        this.recycleBinPage = recycleBinPage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public DMRecycleBinPage getRecycleBinPage() {
        return recycleBinPage;
    }

    public void setRecycleBinPage(DMRecycleBinPage recycleBinPage) {
        this.recycleBinPage = recycleBinPage;
    }
}
