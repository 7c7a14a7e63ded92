/*
 * IBus event with tag 0 that carries a page type and a position. Both are set in the constructor
 * and can be replaced through setters, and neither value is range-checked here.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class PageScrollEvent implements IBus.IEvent{

    private int pageType;
    private int position;

    public PageScrollEvent(int pageType, int position) {
        this.pageType = pageType;
        this.position = position;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
