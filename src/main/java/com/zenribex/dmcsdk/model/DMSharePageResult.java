/*
 * Fixed pair of a status code and one page of shares; the page is stored by reference and is not
 * copied.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and one page of shares.
 */
public class DMSharePageResult {
    private int errorCode;
    private DMSharePage sharePage;

    public DMSharePageResult(int errorCode, DMSharePage sharePage) {
        this.errorCode = errorCode;
        this.sharePage = sharePage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMSharePage getSharePage() {
        return sharePage;
    }
}
