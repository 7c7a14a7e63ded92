// Stand-in for TakePhoto's CompressConfig: the largest file size and side length of a picked picture.
package com.jph.takephoto.compress;

public class CompressConfig {

    private final int maxSize;
    private final int maxPixel;

    private CompressConfig(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    /** Bytes. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Pixels on the longer side. */
    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private int maxSize = Integer.MAX_VALUE;
        private int maxPixel = Integer.MAX_VALUE;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(maxSize, maxPixel);
        }
    }
}
