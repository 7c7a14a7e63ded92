/*
 * Holds one page of face groups together with the page size and the overall count.
 */
package com.zenribex.dmcsdk.model;

import java.util.Arrays;
import java.util.List;

/**
 * One page of face groups.
 */
public class DMFaceGroupPage {
    private int count;
    private int totalCount;
    private List<DMFaceGroup> faceGroups;

    /**
     * A null array leaves faceGroups null.
     */
    public DMFaceGroupPage(int count, int totalCount, DMFaceGroup[] faceGroups) {
        this.count = count;
        this.totalCount = totalCount;
        if (faceGroups != null) {
            // Arrays.asList wraps the array without copying it, so the list is fixed-size (add or
            // remove throws) and element writes show in the caller's array.
            this.faceGroups = Arrays.asList(faceGroups);
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<DMFaceGroup> getFaceGroups() {
        return faceGroups;
    }
}
