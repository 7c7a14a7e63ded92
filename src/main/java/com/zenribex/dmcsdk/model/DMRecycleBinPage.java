/*
 * Groups one page of recycle-bin entries with count and totalCount, which the caller supplies as
 * given; nothing here checks them against the size of files.
 */
package com.zenribex.dmcsdk.model;

import java.util.Arrays;
import java.util.List;

public class DMRecycleBinPage {

    public int count;
    public int totalCount;
    public List<DMRecycleBinFile> files = null;

    public DMRecycleBinPage() {

    }

    /**
     * The list is stored as passed, so a null stays null.
     */
    public DMRecycleBinPage(int count, int totalCount, List<DMRecycleBinFile> files) {
        this.count = count;
        this.totalCount = totalCount;
        this.files = files;
    }

    /**
     * A null or empty array leaves files null, so callers should check for null rather than
     * emptiness. A non-empty array is wrapped by Arrays.asList into a fixed-size list backed by
     * that array: add and remove throw UnsupportedOperationException, and later writes to the
     * array show through the list.
     */
    public DMRecycleBinPage(int count, int totalCount, DMRecycleBinFile[] files) {
        this.count = count;
        this.totalCount = totalCount;
        if (files != null && files.length > 0) {
            this.files = Arrays.asList(files);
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
}
