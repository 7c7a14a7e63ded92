/*
 * Base request that carries a per-request id, which it takes from DMSDKUtils.generateUid() each
 * time an instance is constructed.
 */
package com.zenribex.dmcsdk.model;

import com.zenribex.dmcsdk.util.DMSDKUtils;

public class Request {

    /**
     * 请求ID
     */
    private int uid = -1;

    public Request() {
        // This replaces the field's -1 default, so every new instance holds a generated id until
        // setUid changes it.
        uid = DMSDKUtils.generateUid();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
