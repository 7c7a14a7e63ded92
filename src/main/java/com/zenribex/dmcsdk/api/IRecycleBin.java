/*
 * Declares recycle-bin listing, restore, batch delete and clear. Listing answers through
 * RecycleBinFilePageListener, while the other three share RecycleBinProgressListener, which adds
 * progress counts to the success and failure callbacks.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMRecycleBinFile;
import com.zenribex.dmcsdk.model.DMRecycleBinPage;

import java.util.List;

public interface IRecycleBin {
    interface RecycleBinProgressListener {
        void onSetSuccess();

        void onSetFail(int errorCode);

        /**
         * Reports counts, not a fraction; for a percentage compute done * 100 / total, e.g. 30 of
         * 120 gives 25, checking total for zero first.
         */
        void onProgressChange(long total, long done);
    }

    interface RecycleBinFilePageListener {
        void onGetSuccess(DMRecycleBinPage dmRecycleBinPageInfo);

        void onGetFailed(int errorCode);
    }

    /**
     * 获取回收站文件列表
     */
    void getFilePage(int pageIndex, int pageSize, RecycleBinFilePageListener listener);

    /**
     * 还原文件
     */
    void restoreFiles(List<DMRecycleBinFile> files, RecycleBinProgressListener listener);

    /**
     * 批量删除文件
     */
    void deleteFiles(List<DMRecycleBinFile> files, RecycleBinProgressListener listener);

    /**
     * 清空回收站
     */
    void clear(RecycleBinProgressListener listener);
}
