package com.zenribex.dmcsdk.model;

import java.util.List;

/**
 * Delete request that runs in the background and reports its outcome to the listener.
 */
public class DMDeleteAsync extends Request {
    private List<DMFile> srcPaths;
    private DeleteListener listener;

    public DMDeleteAsync(List<DMFile> srcPaths, DeleteListener listener) {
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
        void onProgressChange(long total, long already);

        void onDeleteSuccess();

        void onDeleteFailed(int errorCode);
    }
}
