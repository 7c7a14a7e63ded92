/*
 * Same shape as DMCopy: an array of source files, one destination and a listener. Its listener
 * gets progress updates, a success call, and a failure call carrying an error code. The
 * constructor copies the given list into a new array.
 */
package com.zenribex.dmcsdk.model;

import java.util.List;

/**
 * 文件复制操作
 */

public class DMCopyAsync extends Request {
    /**
     * 源文件路径数组
     */
    private DMFile[] srcPath;
    /** 目的文件目录 */
    private DMFile desPath;
    /** 回调监听器*/
    private CopyListener listener;

    public DMCopyAsync() {
    }

    public DMCopyAsync(List<DMFile> srcPathArray, DMFile desPath, CopyListener listener) {
        this.desPath = desPath;
        this.listener = listener;
        // The array has exactly the list's size, so toArray fills it in place. The DMFile objects
        // themselves are shared with the list, not copied.
        srcPath = new DMFile[srcPathArray.size()];
        srcPathArray.toArray(this.srcPath);
    }

    public DMFile getDesPath() {
        return desPath;
    }

    public void setDesPath(DMFile desPath) {
        this.desPath = desPath;
    }

    public DMFile[] getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(DMFile[] fromPath) {
        this.srcPath = fromPath;
    }

    public CopyListener getCopyListener() {
        return listener;
    }

    public void setCopyListener(CopyListener listener) {
        this.listener = listener;
    }

    /**
     * 复制回调接口
     */
    public interface CopyListener {
        /**
         * 复制进度回调
         *
         * @param totalSize 总的复制的文件字节数
         * @param progress 当前复制数
         */
        void onProgressChange(long totalSize, long progress);

        /**
         * 复制成功
         */
        void onCopySuccess();

        /**
         * 复制失败
         *
         * @param errorCode 错误码
         */
        void onCopyFailed(int errorCode);
    }

}
