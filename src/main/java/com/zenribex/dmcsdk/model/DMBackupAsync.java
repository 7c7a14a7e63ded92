/*
 * Keeps one backup request's file id, directory, path and callback. They are fixed at construction
 * and only read back through getters. As a Request subclass it can be passed wherever a Request is
 * accepted.
 */
package com.zenribex.dmcsdk.model;

/**
 * Background form of DMBackup; the listener also hears the outcome.
 */
public class DMBackupAsync extends Request {
    private String fileUuid;
    private String fileDir;
    private String filePath;
    private BackupListener listener;

    public DMBackupAsync(String fileUuid, String fileDir, String filePath, BackupListener listener) {
        this.fileUuid = fileUuid;
        this.fileDir = fileDir;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public BackupListener getBackupListener() {
        return listener;
    }

    /**
     * Progress arrives as a totalSize and progress pair; the end is either a DMBackupResult or an
     * error code.
     */
    public interface BackupListener {
        void onProgressChange(long totalSize, long progress);

        void onBackupSuccess(DMBackupResult result);

        void onBackupFailed(int errorCode);
    }
}
