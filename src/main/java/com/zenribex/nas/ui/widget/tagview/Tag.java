/*
 * Holds one tag's data: an integer id and title, left, right and background resource ids, an
 * arbitrary extra object, and a checked flag. The resource ids stay 0 and the flag stays false
 * unless set. Being Serializable, a Tag can be written to an object stream only if its extra value
 * is itself serializable or null.
 */
package com.zenribex.nas.ui.widget.tagview;

import java.io.Serializable;

public class Tag implements Serializable {
    private static final long serialVersionUID = 2345436746732425465L;
    private int id;
    private String title;
    private int leftDrawableResId;
    private int rightDrawableResId;
    private int backgroundResId;
    /**
     * Typed as Object, so serializing a Tag throws NotSerializableException when this holds a
     * value that is not serializable.
     */
    private Object extra;
    private boolean isChecked = false;

    /**
     * Leaves id at 0 and title null until the setters are called.
     */
    public Tag() {

    }

    /**
     * The resource ids keep 0 and extra keeps null.
     */
    public Tag(int _id, String _title) {
        id = _id;
        title = _title;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getId() {
        return id;
    }

    public int getLeftDrawableResId() {
        return leftDrawableResId;
    }

    public int getRightDrawableResId() {
        return rightDrawableResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
    }

    public void setRightDrawableResId(int rightDrawableResId) {
        this.rightDrawableResId = rightDrawableResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
