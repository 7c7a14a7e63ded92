/*
 * Describes a download request: one source DMFile, a destination directory given as a string path,
 * and a listener that receives the total size and progress. All three are plain mutable fields
 * that the constructor stores as given.
 */
package com.zenribex.dmcsdk.model;

/**
 * 文件下载操作
 */
public class DMDownload extends Request {
    /**
     * 源文件路径
     */
    private DMFile srcPath;
    /** 目的文件目录 */
    private String desPath;
    /** 回调监听器 */
    private DownloadListener listener;

    public DMDownload() {
    }

    public DMDownload(DMFile srcPath, String desPath, DownloadListener listener) {
        this.desPath = desPath;
        this.srcPath = srcPath;
        this.listener = listener;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public DMFile getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(DMFile fromPath) {
        this.srcPath = fromPath;
    }

    public DownloadListener getDownloadListener() {
        return listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * This listener reports progress only; it has no success or failure callbacks.
     */
    public interface DownloadListener {
        /**
         * 下载进度回调
         *
         * @param totalSize 总的下载的文件字节数
         * @param progress 当前下载数
         */
        void onProgressChange(long totalSize, long progress);
    }

}
