/*
 * Pairs a browsed DMFile with an int selection, as one BrowserStack entry.
 */
package com.zenribex.nas.filemanager;

import com.zenribex.dmcsdk.model.DMFile;

public class BrowserRecord{
    public DMFile mPath;
    public int mSelection;
}
