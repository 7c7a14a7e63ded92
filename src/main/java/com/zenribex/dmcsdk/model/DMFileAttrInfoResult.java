/*
 * Fixed pair of a status code and the attribute object of one query, both set by the constructor
 * with no setters afterwards.
 */
package com.zenribex.dmcsdk.model;

/**
 * Error code and file attributes.
 */
public class DMFileAttrInfoResult {
    private int errorCode;
    private DMFileAttrInfo attrInfo;

    public DMFileAttrInfoResult(int errorCode, DMFileAttrInfo attrInfo) {
        this.errorCode = errorCode;
        this.attrInfo = attrInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DMFileAttrInfo getAttrInfo() {
        return attrInfo;
    }
}
