/*
 * Bus event carrying the URL of the new avatar, with tag 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 头像更新，带新头像的url
 */
public class UpdateAvatarEvent implements IBus.IEvent {

    private String url;

    public UpdateAvatarEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
