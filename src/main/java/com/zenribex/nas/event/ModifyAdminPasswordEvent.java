/*
 * IBus event with tag 0 and no fields; its explicit no-argument constructor sets nothing.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

/**
 * 修改管理员密码
 */
public class ModifyAdminPasswordEvent implements IBus.IEvent {

    public ModifyAdminPasswordEvent(){

    }

    @Override
    public int getTag() {
        return 0;
    }
}
