package com.zenribex.dmcsdk.model;

import java.util.Arrays;
import java.util.List;

/**
 * Error code and the phone files that are not backed up on the device yet.
 */
public class DMBackupFilesResult {
    private int errorCode;
    private List<String> backupList;

    /**
     * A null array leaves backupList null.
     */
    public DMBackupFilesResult(int errorCode, String[] backupList) {
        this.errorCode = errorCode;
        if (backupList != null) {
            this.backupList = Arrays.asList(backupList);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<String> getBackupList() {
        return backupList;
    }
}
