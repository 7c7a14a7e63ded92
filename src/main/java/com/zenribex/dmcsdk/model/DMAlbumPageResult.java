/*
 * Keeps the two values given to the constructor and offers only getters, so a result cannot change
 * after it is built.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and album page.
 */
public class DMAlbumPageResult {
    private int errorCode;
    private DMAlbumPage albumPage;

    public DMAlbumPageResult(int errorCode, DMAlbumPage albumPage) {
        this.errorCode = errorCode;
        this.albumPage = albumPage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMAlbumPage getAlbumPage() {
        return albumPage;
    }
}
