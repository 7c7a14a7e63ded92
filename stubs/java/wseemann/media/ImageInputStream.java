// Stand-in for the FFmpeg retriever's ImageInputStream: an encoded picture and whether it was got.
package wseemann.media;

import java.io.InputStream;

public class ImageInputStream {

    public boolean ret;
    public InputStream inputStream;

    ImageInputStream(boolean ret, InputStream inputStream) {
        this.ret = ret;
        this.inputStream = inputStream;
    }
}
