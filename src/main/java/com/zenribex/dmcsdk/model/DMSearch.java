package com.zenribex.dmcsdk.model;

import java.util.List;

/**
 * Search request whose listener only receives the result list. Unlike DMSearchAsync, it has no
 * success or failure callback.
 */
public class DMSearch extends Request {

    /**
     * This enum is separate from DMSearchAsync.DMSearchType even though the constants match. A
     * value of one type cannot be passed where the other is expected.
     */
    public enum DMSearchType {
        TYPE_UNKNOW,
        TYPE_VIDEO,
        TYPE_MUSIC,
        TYPE_PICTURE,
        TYPE_DOCUMENT,
        TYPE_BINARYFILES
    }

    /**
     * The search text list
     */
    private List<String> searchTexts;

    /**
     * The search type
     */
    private DMSearchType mFileType;

    private OnSearchListener listener;

    /**
     * Initialize a search object
     * 查找文件前，需要初始化查找参数
     *
     * @param searchTexts 文件关键字列表
     * @param fileType 文件类型
     * @param listener 查询回调监听
     */
    public DMSearch(List<String> searchTexts, DMSearchType fileType,
                    OnSearchListener listener) {
        this.searchTexts = searchTexts;
        this.mFileType = fileType;
        this.listener = listener;
    }

    public DMSearchType getFileType() {
        return mFileType;
    }

    public void setFileType(DMSearchType fileType) {
        this.mFileType = fileType;
    }

    public List<String> getSearchTexts() {
        return searchTexts;
    }

    /**
     * Despite the singular name, this replaces the whole keyword list. The list is stored by
     * reference, so later edits by the caller show through.
     */
    public void setSearchText(List<String> searchText) {
        this.searchTexts = searchText;
    }

    public OnSearchListener getSearchListener() {
        return listener;
    }

    public void setSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Listener and callback when search finished.
     * 搜索完成后的回调
     */

    public interface OnSearchListener {
        /**
         * Called when search finished
         * 搜索完成后的回调
         *
         * @param files search result
         */
        void onFileSearched(List<DMFileWithTag> files);
    }
}
