// Stand-in for TakePhoto's TImage: the file a picked picture was saved to.
package com.jph.takephoto.model;

public class TImage {

    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    /** The cropped and compressed picture. */
    public String getCompressPath() {
        return compressPath;
    }
}
