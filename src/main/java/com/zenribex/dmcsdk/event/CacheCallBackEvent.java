package com.zenribex.dmcsdk.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * Posted when the device reports on one of its two list caches (type 0 or 1). Flag 1: the cache
 * is still being built, so screens check their visible pages again; flag 2: the cached data
 * changed, so screens reload their pages.
 */
public class CacheCallBackEvent implements IBus.IEvent {
    private int type;
    private int flag;

    public CacheCallBackEvent(int type, int flag) {
        this.type = type;
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
