/*
 * A last-in, first-out history of browsed folders held in an ArrayList, where the end of the list
 * is the top. Each entry stores a path and a selection.
 */
package com.zenribex.nas.filemanager;

import com.zenribex.dmcsdk.model.DMFile;

import java.util.ArrayList;

public class BrowserStack {
    private final ArrayList<BrowserRecord> mUdiskStackTrace = new ArrayList<>();

    public void addBrowserRecord(DMFile path, int selection) {
        BrowserRecord br = new BrowserRecord();
        br.mPath = path;
        br.mSelection = selection;
        mUdiskStackTrace.add(br);
    }

    public BrowserRecord removeLastBrowserRecord() {
        // Pops the top entry, or returns null when the stack is empty.
        return mUdiskStackTrace.size() > 0 ? mUdiskStackTrace.remove(mUdiskStackTrace.size() - 1) : null;
    }

    public BrowserRecord removeUpBrowserRecord() {
        // Removes the entry just below the top and keeps the top. Example: with [A, B, C] it
        // returns B and leaves [A, C]. It needs at least two entries, otherwise it returns null.
        return mUdiskStackTrace.size() > 1 ? mUdiskStackTrace.remove(mUdiskStackTrace.size() - 2) : null;
    }

    /**
     * Returns the top entry's path without popping it; it is null when the stack is empty or when
     * the top record is null.
     */
    public DMFile getLastBrowserRecordPath() {
        DMFile file = null;
        if (mUdiskStackTrace.size() > 0) {
            BrowserRecord rec = mUdiskStackTrace.get(mUdiskStackTrace.size() - 1);
            if (null != rec) {
                file = rec.mPath;
            }
        }
        return file;
    }

    public void clearAllBrowserRecord() {
        mUdiskStackTrace.clear();
    }

    public int size() {
        return mUdiskStackTrace.size();
    }

}
