/*
 * Holds one QR authorization: an id, the URL behind the code and its validity value.
 */
package com.zenribex.dmcsdk.model;

/**
 * 二维码授权信息
 */
public class QRAuth {
    /**
     * 授权ID
     */
	private String authID;
    /**
     * 二维码的地址
     */
	private String authUrl;
    /**
     * 二维码的有效时间
     */
	private int exprect;

    /**
     * Stores the three values as passed, with no check for null or range.
     */
    public QRAuth(String authID, String authUrl, int exprect) {
        this.authID = authID;
        this.authUrl = authUrl;
        this.exprect = exprect;
    }

    public String getAuthID() {
        return authID;
    }

    public void setAuthID(String authID) {
        this.authID = authID;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public int getExprect() {
        return exprect;
    }

    public void setExprect(int exprect) {
        this.exprect = exprect;
    }
}
