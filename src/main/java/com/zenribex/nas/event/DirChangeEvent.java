/*
 * IBus event with tag 1 that carries a name and a file category type; setters can change both.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class DirChangeEvent implements IBus.IEvent {
    private String name;
    /**
     * Keeps the value -1 whenever the name-only constructor is used.
     */
    private int fileCategoryType = -1;

    public DirChangeEvent(String name){
        this.name = name;
    }

    public DirChangeEvent(String name, int fileCategoryType) {
        this.name = name;
        this.fileCategoryType = fileCategoryType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFileCategoryType() {
        return fileCategoryType;
    }

    public void setFileCategoryType(int fileCategoryType) {
        this.fileCategoryType = fileCategoryType;
    }

    @Override
    public int getTag() {
        return 1;
    }


}
