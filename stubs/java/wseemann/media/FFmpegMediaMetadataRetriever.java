// Stand-in for FFmpegMediaMetadataRetriever (native FFmpeg): hands on to Android's MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {

    /** FFmpeg's metadata names and Android's keys for them. */
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        KEYS.put("duration", MediaMetadataRetriever.METADATA_KEY_DURATION);
        KEYS.put("rotate", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /** A local path, or an http(s) URL. */
    public void setDataSource(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            retriever.setDataSource(path, new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    /** Null for a name this retriever does not know or a value the file does not have. */
    public String extractMetadata(String key) {
        Integer androidKey = KEYS.get(key);
        return androidKey == null ? null : retriever.extractMetadata(androidKey);
    }

    /** The embedded picture (e.g. cover art) as stored, or ret false when there is none. */
    public ImageInputStream getFirstPictureAndCopyToStream() {
        byte[] picture = retriever.getEmbeddedPicture();
        if (picture == null) {
            return new ImageInputStream(false, null);
        }
        return new ImageInputStream(true, new ByteArrayInputStream(picture));
    }

    /**
     * The frame as a JPEG, or null when there is no frame at that time. option is one of the
     * OPTION_ values, which both retrievers number alike. Android's frames come
     * already turned by the video's rotation, so they are not handed on as PNG (which callers
     * turn themselves).
     */
    public ImageInputStream getFrameAtTime(long timeUs, int option) {
        Bitmap frame = retriever.getFrameAtTime(timeUs, option);
        if (frame == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean encoded = frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return new ImageInputStream(encoded, new ByteArrayInputStream(out.toByteArray()));
    }

    public void release() throws IOException {
        retriever.release();
    }
}
