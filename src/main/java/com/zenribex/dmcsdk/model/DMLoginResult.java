package com.zenribex.dmcsdk.model;

/**
 * Device login answer: error code and the account id the device knows the user by.
 */
public class DMLoginResult {
    private int errorCode;
    private long accountId;

    public DMLoginResult(int errorCode, long accountId) {
        this.errorCode = errorCode;
        this.accountId = accountId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getAccountId() {
        return accountId;
    }
}
