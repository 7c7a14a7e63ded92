/*
 * IBus event with tag 111 that wraps one DMFile. The file is passed to the constructor and
 * returned by getPhoto, and the class has no setter for it.
 */
package com.zenribex.nas.event;

import com.zenribex.dmcsdk.model.DMFile;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 显示相册窗口
 */
public class EvenAlbumPoPEvent implements IBus.IEvent {

    @Override
    public int getTag() {
        return 111;
    }
    public EvenAlbumPoPEvent(DMFile photo){
        this.photo =photo;
    }
    DMFile photo;

    public DMFile getPhoto() {
        return photo;
    }


}
