/*
 * IBus event with tag 5 that describes a file change through a type code and one of three payload
 * shapes: a source and destination DMFile, a single list, or paired source and destination lists.
 * Each constructor fills only its own payload and leaves the other fields null. A receiver must
 * therefore read the getters that match how the event was built.
 */
package com.zenribex.nas.event;

import com.zenribex.dmcsdk.model.DMFile;

import java.util.List;

import me.yokeyword.fragmentation.event.IBus;

public class FileChangeEvent implements IBus.IEvent {
    /**
     * Type codes kept in type. The field starts at -1, but every constructor overwrites it.
     */
    public static final int ADD = 0;
    public static final int DELETE = 1;
    public static final int UPDATE = 2;
    public static final int MOVE = 3;
    int type = -1 ;
    DMFile srcPath;
    DMFile desPath;
    List<DMFile> files;
    List<DMFile> srcFiles;
    List<DMFile> desFiles;
    public FileChangeEvent(int type,DMFile srcPath,DMFile desPath){
        this.type = type ;
        this.srcPath = srcPath ;
        this.desPath = desPath ;
    }

    public FileChangeEvent(int type,List<DMFile> files){
        this.type = type ;
        this.files = files ;
    }
    public FileChangeEvent(int type,List<DMFile> srcFiles, List<DMFile> desFiles){
        this.type = type ;
        this.srcFiles = srcFiles ;
        this.desFiles = desFiles ;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }



    /**
     * getFile and setFile read and write the files list filled by the two-argument list
     * constructor.
     */
    public List<DMFile> getFile() {
        return files;
    }

    public void setFile(List<DMFile> files) {
        this.files = files;
    }

    public DMFile getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(DMFile srcPath) {
        this.srcPath = srcPath;
    }

    public DMFile getDesPath() {
        return desPath;
    }

    public void setDesPath(DMFile desPath) {
        this.desPath = desPath;
    }

    public List<DMFile> getSrcFiles() {
        return srcFiles;
    }

    public void setSrcFiles(List<DMFile> srcFiles) {
        this.srcFiles = srcFiles;
    }

    public List<DMFile> getDesFiles() {
        return desFiles;
    }

    public void setDesFiles(List<DMFile> desFiles) {
        this.desFiles = desFiles;
    }

    /**
     * FileSortEvent returns the same tag, 5.
     */
    @Override
    public int getTag() {
        return 5;
    }
}
