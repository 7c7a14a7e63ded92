/*
 * Bus event for creating an event album with a cover path and a title. The constructor takes the
 * path first, and the tag is 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 创建事件相册：封面路径和标题
 */
public class CreatEvenAlbumEvent implements IBus.IEvent {

    private String path;
    private String title;

    public CreatEvenAlbumEvent(String path, String title) {
        this.path = path;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
