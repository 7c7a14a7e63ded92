// Stand-in for TakePhoto's CropOptions: the width to height ratio a picked picture is cut to.
package com.jph.takephoto.model;

public class CropOptions {

    private final int aspectX;
    private final int aspectY;

    private CropOptions(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private int aspectX = 1;
        private int aspectY = 1;

        public Builder setAspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        /** The crop is always TakePhoto's own here (a centred cut), so there is nothing to choose. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions(aspectX, aspectY);
        }
    }
}
