/*
 * Carries the inputs for one backup request: a batch id, the target directory, the source path on
 * the U disk and a listener for progress. The constructor sets all fields and setters can replace
 * them. Nothing here validates the values or reports progress itself.
 */
package com.zenribex.dmcsdk.model;

/**
 * 备份操作
 */

public class DMBackup extends Request {
    /** 批量备份id */
    String fileUuid;
    /** 目的目录绝对路径 */
    String fileDir;
    /** U盘内文件绝对路径 */
    String filePath;
    /** 回调监听器 */
    BackupListener listener;

    /**
     * @param fileUuid 批量备份的id
     * @param fileDir 目的目录绝对路径 
     * @param filePath U盘内文件绝对路径 
     * @param listener  回调监听器 
     */
    public DMBackup(String fileUuid, String fileDir, String filePath, BackupListener listener) {
        // Values are stored as given, and null arguments are accepted.
        this.fileUuid = fileUuid;
        this.fileDir = fileDir;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns whichever listener was last set, which may be null.
     */
    public BackupListener getBackupListener() {
        return listener;
    }

    public void setBackupListener(BackupListener listener) {
        this.listener = listener;
    }

    /**
     * 备份回调接口
     */
    public interface BackupListener {
        /**
         * 备份进度回调
         *
         * @param totalSize 总的文件字节数
         * @param progress 当前进度
         */
        void onProgressChange(long totalSize, long progress);
    }

}
