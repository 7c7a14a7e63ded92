package com.zenribex.dmcsdk.model;

import java.util.List;

/**
 * Asynchronous search request. Its listener adds onSearchSuccess and onSearchFailed alongside the
 * result callback that DMSearch offers.
 */
public class DMSearchAsync extends Request {

    /**
     * This is its own copy of the type enum and is not interchangeable with DMSearch.DMSearchType.
     * Keep the two constant lists in step if either changes.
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
    public DMSearchAsync(List<String> searchTexts, DMSearchType fileType,
                         OnSearchListener listener) {
        // The keyword list and listener are kept by reference. Edits made to the caller's list
        // after construction are visible here.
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

        void onSearchSuccess();

        void onSearchFailed(int errorCode);

        /**
         * Called when search finished
         * 搜索完成后的回调
         *
         * @param files search result
         */
        void onFileSearched(List<DMFileWithTag> files);
    }
}
