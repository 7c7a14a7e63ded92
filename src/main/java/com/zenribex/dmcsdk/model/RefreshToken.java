/*
 * Holds a refresh token string together with its expiry value. Both are set through the
 * constructor or the setters and read back unchanged through the getters. The class does no
 * validation and no expiry check of its own.
 */
package com.zenribex.dmcsdk.model;

public class RefreshToken {

    /**
     * refresh_token
     */
    private String refreshToken;
    /**
     * 过期时间
     */
    private long exprect;

    public RefreshToken(String refreshToken, long exprect) {
        this.refreshToken = refreshToken;
        this.exprect = exprect;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExprect() {
        return exprect;
    }

    public void setExprect(int exprect) {
        this.exprect = exprect;
    }

}
