/*
 * Mutable face group model for lists whose items can be selected; the no-argument constructor
 * leaves every field at its default, and setters fill in the id, name and count later.
 */
package com.zenribex.dmcsdk.model;

/**
 * A face group (one person): id, name, number of pictures and the picture used as its cover.
 */
public class DMFaceGroup extends SelectableItem {
    private String groupId;
    private String groupName;
    private int total;
    /**
     * There is no setter, so the cover is set only by the four-argument constructor and stays null
     * after the no-argument one.
     */
    private DMFaceImage coverInfo;

    public DMFaceGroup() {
    }

    public DMFaceGroup(String groupId, String groupName, int total, DMFaceImage coverInfo) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.total = total;
        this.coverInfo = coverInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The count is stored as given; it is not derived from, or checked against, any list of
     * pictures.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public DMFaceImage getCoverInfo() {
        return coverInfo;
    }
}
