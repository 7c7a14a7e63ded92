/*
 * Operations a file list screen exposes: reload, mode change and query, select or unselect all,
 * and reading the selection and current directory.
 */
package com.zenribex.nas.filemanager;

import com.zenribex.dmcsdk.model.DMFile;

import java.util.List;

public interface IFileExplorer {

    void reloadItemsSilently();

    void reloadItems();

    void switchMode(int mode);

    void selectAll();

    void unselectAll();

    List<DMFile> getSelectedFiles();

    DMFile getCurrentPath();

    int getMode();
}
