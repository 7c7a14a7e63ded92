/*
 * IBus event with no data; getTag returns 0 and the class holds no state.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 音乐UI播放
 */
public class MusicPlayEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 0;
    }
}
