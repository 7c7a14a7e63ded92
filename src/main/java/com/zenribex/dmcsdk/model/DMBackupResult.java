package com.zenribex.dmcsdk.model;

/**
 * One file's backup answer: result code, path on the device and its bucket id.
 */
public class DMBackupResult {
    private int result;
    private String path;
    private long userId;

    public DMBackupResult(int result, String path, long userId) {
        this.result = result;
        this.path = path;
        this.userId = userId;
    }

    public int getResult() {
        return result;
    }

    public String getPath() {
        return path;
    }

    public long getUserId() {
        return userId;
    }
}
