package com.zenribex.dmcsdk.model;

/**
 * A face found in a picture: its face group, the group's name and the face's edges, in pixels of
 * a picture of the given width and height.
 */
public class FaceRect {
    private String groupId;
    private String name;
    private int top;
    private int bottom;
    private int left;
    private int right;
    private int width;
    private int height;

    public FaceRect(String groupId, String name, int top, int bottom, int left, int right, int width, int height) {
        this.groupId = groupId;
        this.name = name;
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.width = width;
        this.height = height;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
