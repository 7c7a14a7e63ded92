package com.zenribex.dmcsdk.model;

import java.util.List;

/**
 * Delete request for files on the device; runs on the caller's thread.
 */
public class DMDelete extends Request {
    private List<DMFile> srcPaths;
    private DeleteListener listener;

    public DMDelete(List<DMFile> srcPaths, DeleteListener listener) {
        this.srcPaths = srcPaths;
        this.listener = listener;
    }

    public List<DMFile> getSrcPaths() {
        return srcPaths;
    }

    public DeleteListener getDeleteListener() {
        return listener;
    }

    public interface DeleteListener {
        /**
         * @param total   size of the whole job
         * @param already part done so far
         */
        void onProgressChange(long total, long already);
    }
}
