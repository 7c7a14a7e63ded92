package com.zenribex.dmcsdk.model;

/**
 * Upload request whose listener reports progress only. DMUploadAsync is the variant whose listener
 * also gets success and failure callbacks.
 */
public class DMUpload extends Request {

    /**
     * Destination path the file uploaded to.
     */
    private DMFile desPath;
    private String srcPath;

    private UploadListener listener;

    /**
     * Leaves srcPath, desPath and listener null until the setters are called.
     */
    public DMUpload(){

    }

    /**
     * Init the upload task conditions
     *
     * @param srcPath    Full path of local file
     * @param desPath    DMFile object of destination path
     * @param listener to get the result of the upload task
     */
    public DMUpload(String srcPath, DMFile desPath, UploadListener listener) {
        this.srcPath = srcPath;
        this.desPath = desPath;
        this.listener = listener;
    }

    public DMFile getDesPath() {
        return desPath;
    }

    public void setDesPath(DMFile desPath) {
        this.desPath = desPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public UploadListener getUploadListener() {
        return listener;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Listener and callback of the upload task
     */
    public interface UploadListener {
        /**
         * Called when upload progress change
         *
         * @param total    total progress of the upload task
         * @param progress new progress of upload task
         */
        void onProgressChange(long total, long progress);
    }
}
