package com.zenribex.nas.model;

import org.litepal.crud.DataSupport;

/**
 * One search text and the time it was last searched, stored through LitePal.
 */
public class SearchHistory extends DataSupport {

    private int id;

    private String searchContent;

    private long searchTime;

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
