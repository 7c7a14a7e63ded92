/*
 * Holds a token string together with a long value named exprect, both changeable through plain
 * getters and setters.
 */
package com.zenribex.dmcsdk.model;

public class AccessToken {

    private String accessToken;
    /**
     * Stored exactly as passed; no unit or expiry check is applied to it here.
     */
    private long exprect;

    public AccessToken(String accessToken, long exprect) {
        this.accessToken = accessToken;
        this.exprect = exprect;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExprect() {
        return exprect;
    }

    public void setExprect(long exprect) {
        this.exprect = exprect;
    }

}
