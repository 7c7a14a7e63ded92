package com.zenribex.dmcsdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page of "recent" records.
 */
public class DMFileRecordPage {
    private int count;
    private int totalCount;
    private List<DMFileRecord> records;

    /**
     * The records are copied into a list of their own, since the app removes emptied records from
     * it. A null array leaves records null.
     */
    public DMFileRecordPage(int count, int totalCount, DMFileRecord[] records) {
        this.count = count;
        this.totalCount = totalCount;
        if (records != null) {
            this.records = new ArrayList<>(Arrays.asList(records));
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<DMFileRecord> getRecords() {
        return records;
    }
}
