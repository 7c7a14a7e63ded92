/*
 * Declares backup calls in two forms: one returns a result object directly, and the other takes an
 * async parameter or a listener. cancelTask accepts a task of any type and returns an int.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMBackup;
import com.zenribex.dmcsdk.model.DMBackupAsync;
import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.dmcsdk.model.DMBackupResult;
import com.zenribex.dmcsdk.model.DMFileTask;

import java.util.List;

public interface IBackupService {

    DMBackupResult backupFile(DMBackup backup);

    DMFileTask backupFile(DMBackupAsync backup);

    interface BackupFilesFilterListener {
        void onFilteredSuccess(List<String> filteredFiles);

        void onFilteredFailed(int errorCode);
    }

    void filterBackupFiles(List<String> filePaths, BackupFilesFilterListener listener);

    DMBackupFilesResult filterBackupFiles(List<String> filePaths);

    <T> int cancelTask(T task);
}
