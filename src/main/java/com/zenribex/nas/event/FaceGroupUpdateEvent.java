/*
 * Bus event for a face group change, built in one of two forms, with tag 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 人脸分组更新：新名称，或移出分组的图片数
 */
public class FaceGroupUpdateEvent implements IBus.IEvent {

    private String groupId;
    private String name;
    private int total;

    /**
     * Rename form: total stays 0.
     */
    public FaceGroupUpdateEvent(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    /**
     * Removal form: total is the count of pictures moved out, and name stays null.
     */
    public FaceGroupUpdateEvent(String groupId, int total) {
        this.groupId = groupId;
        this.total = total;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
