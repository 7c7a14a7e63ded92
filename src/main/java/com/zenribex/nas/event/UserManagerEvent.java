/*
 * Bus event that carries one flag, isNewUserLimitSet, which starts false and is set through its
 * setter after construction; its tag is 0.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class UserManagerEvent implements IBus.IEvent {

    private boolean isNewUserLimitSet;

    public boolean isNewUserLimitSet() {
        return isNewUserLimitSet;
    }

    public void setNewUserLimitSet(boolean newUserLimitSet) {
        isNewUserLimitSet = newUserLimitSet;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
