/*
 * Groups one page of share records with count and totalCount, which the caller supplies as given;
 * nothing here checks them against the list size.
 */
package com.zenribex.dmcsdk.model;

import java.util.Arrays;
import java.util.List;

public class DMSharePage {
    public int count;
    public int totalCount;
    public List<DMShareInfo> files = null;

    public DMSharePage() {

    }

    /**
     * The list is kept as passed, and a null stays null.
     */
    public DMSharePage(int count, int totalCount, List<DMShareInfo> files) {
        this.count = count;
        this.totalCount = totalCount;
        this.files = files;
    }

    /**
     * A null or empty array leaves files null. Otherwise Arrays.asList gives a fixed-size list
     * backed by the array, which rejects add and remove.
     */
    public DMSharePage(int count, int totalCount, DMShareInfo[] files) {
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
