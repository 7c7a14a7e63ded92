/*
 * Couples a status code with one page of files; the page is stored by reference and may be null as
 * passed.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and one page of files.
 */
public class DMFilePageResult {
    private int errorCode;
    private DMFilePage filePage;

    public DMFilePageResult(int errorCode, DMFilePage filePage) {
        this.errorCode = errorCode;
        this.filePage = filePage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMFilePage getFilePage() {
        return filePage;
    }
}
