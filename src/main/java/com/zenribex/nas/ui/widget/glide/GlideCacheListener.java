package com.zenribex.nas.ui.widget.glide;

/**
 * Told on the main thread when a GlideCacheTask has ended.
 */
public interface GlideCacheListener {

    /**
     * @param cachePath the cached thumbnail, or null when none could be made
     */
    void onCacheFinished(String cachePath);
}
