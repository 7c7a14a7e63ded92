/*
 * Wraps a list of DMFile in one Serializable object so the whole list can travel as a single
 * value; the list is kept by reference.
 */
package com.zenribex.nas.model;

import com.zenribex.dmcsdk.model.DMFile;

import java.io.Serializable;
import java.util.List;

public class PassingFileList implements Serializable{

    private List<DMFile> files;

    public PassingFileList(List<DMFile> files) {
        this.files = files;
    }

    public List<DMFile> getFiles() {
        return files;
    }

    public void setFiles(List<DMFile> files) {
        this.files = files;
    }

}
