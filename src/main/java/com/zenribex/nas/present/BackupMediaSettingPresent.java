/*
 * Backs a media-backup settings screen: it lists local images and videos, groups them into albums
 * and starts an automatic backup task. getPictureFiles reads the MediaStore on an io thread and
 * hands the files to the fragment, which can pass them back to getPictureAlbum to be grouped by
 * bucket id and ordered by album size. addTask finds or creates the stored auto-backup DMTask and
 * rebuilds its subtasks through getAutoBackupFiles. It then queues a FileBackupTask with
 * BackupTaskManager when the task is waiting. Every result reaches the fragment on the main thread
 * and is bound to its lifecycle, and errors are only logged.
 */
package com.zenribex.nas.present;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.BackupTaskManager;
import com.zenribex.nas.filemanager.FileBackupTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.PhonePower;
import com.zenribex.nas.model.PicAlbum;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.ui.fragment.BackupMediaSettingFragment;
import com.zenribex.nas.util.GlideUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BackupMediaSettingPresent extends SPresent<BackupMediaSettingFragment> {
    public enum Type {
        PICTRUE,
        VIDEO
    }
    /**
     * Queries images and then videos, each sorted newest first, and delivers one list with all
     * images ahead of all videos, so the merged list is not ordered by date as a whole. A failure
     * is only logged, and the fragment gets no callback.
     */
    public void getPictureFiles(Context context) {
        Observable.create(new Observable.OnSubscribe<List<PicFile>>() {
            @Override
            public void call(Subscriber<? super List<PicFile>> subscriber) {
                ContentResolver mContentResolver = context.getContentResolver();
                Cursor imgCursor = mContentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                List<PicFile> imgList = readPictureCursor(imgCursor);
                // The video cursor goes through the same reader; DISPLAY_NAME, DATA and BUCKET_ID
                // are shared column names, so the Images constants also resolve in the video
                // table.
                Cursor vidoCursor = mContentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");
                List<PicFile> vidoList = readPictureCursor(vidoCursor);
                List<PicFile> mergeList = new ArrayList<>();
                if (imgList != null)
                    mergeList.addAll(imgList);
                if (vidoList != null)
                    mergeList.addAll(vidoList);
                subscriber.onNext(mergeList);
                subscriber.onCompleted();
            }
        }).compose(getV().<List<PicFile>>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Action1<List<PicFile>>() {
            @Override
            public void call(List<PicFile> list) {
                getV().onGetPictureFiles(list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                XLog.p("getPictureFiles error:" + throwable);
            }
        });
    }

    /**
     * Turns each usable cursor row into a PicFile and closes the cursor once all rows are read. A
     * row is skipped when its name or path is null or the file on disk is 1024 bytes or smaller.
     * If a column lookup throws, the exception goes to the subscriber's error handler.
     */
    private List<PicFile> readPictureCursor(Cursor imgCursor) {
        List<PicFile> list = new ArrayList<>();
        if (imgCursor != null && imgCursor.moveToFirst()) {
            do {
                String name = imgCursor.getString(imgCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String path = imgCursor.getString(imgCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // Inside a do-while, continue jumps to the moveToNext() condition, so skipped rows
                // still advance the cursor.
                if (name == null) {
                    continue;
                }
                if (path == null) {
                    continue;
                }
                // When the display name holds the whole path, only the last segment is kept:
                // "/sdcard/DCIM/a.jpg" becomes "a.jpg".
                if (name.equals(path)) {
                    name = path.substring(path.lastIndexOf("/") + 1);
                }
                long parentId = imgCursor.getLong(imgCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                File parentFile = new File(path);
                // A path with no file behind it gives length 0 and is dropped by the check below;
                // a 1024-byte file is dropped and a 1025-byte file is kept.
                long size = parentFile.length();
                if (size <= 1024) {
                    continue;
                }
                PicFile item = new PicFile(name, path, parentFile.isDirectory(), size,
                        parentFile.lastModified());
                // The bucket id becomes the parent id that formatAlbums uses to group files into
                // albums.
                item.setParentID(parentId);
                list.add(item);
            } while (imgCursor.moveToNext());
        }
        if (imgCursor != null) {
            imgCursor.close();
        }
        return list;
    }

    /**
     * Groups the given files into albums and sorts them on an io thread, then passes the albums to
     * onGetPictureAlbums on the main thread.
     */
    public void getPictureAlbum(final Context context, final List<PicFile> list) {
        Observable.create(new Observable.OnSubscribe<List<PicAlbum>>() {
            @Override
            public void call(Subscriber<? super List<PicAlbum>> subscriber) {
                List<PicAlbum> listNew = formatAlbums(context, list);
                sortAlbums(listNew);
                subscriber.onNext(listNew);
                subscriber.onCompleted();
            }
        }).compose(getV().<List<PicAlbum>>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Action1<List<PicAlbum>>() {
            @Override
            public void call(List<PicAlbum> list) {
                getV().onGetPictureAlbums(list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                XLog.p("getPictureAlbum error:" + throwable);
            }
        });
    }

    private void sortAlbums(List<PicAlbum> files) {
        Collections.sort(files, albumComparator);
    }

    /**
     * Orders albums by file count, largest first: for counts 5 and 3, compare returns 3 - 5 = -2,
     * so the 5-file album comes first. A null album sorts ahead of a non-null one.
     */
    private Comparator<PicAlbum> albumComparator = new Comparator<PicAlbum>() {
        @Override
        public int compare(PicAlbum f1, PicAlbum f2) {
            if (f1 == null || f2 == null) {
                if (f1 == null) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                return (f2).getList().size() - (f1).getList().size();
            }
        }
    };

    /**
     * Builds one album per distinct parent id, in the order each id first appears. The album's id,
     * name and path come from the first file seen with that id. An album is selected when that
     * file's getParent() string exactly equals one of the configured backup folders.
     */
    private List<PicAlbum> formatAlbums(Context context, List<PicFile> filelist) {
        List<String> mFolders = App.getInstance().getTaskSetting().getDirPaths();
        if (mFolders == null) {
            mFolders = new ArrayList<>();
        }
        List<PicAlbum> resultFolder = new ArrayList<PicAlbum>();
        for (int i = 0; i < filelist.size(); i++) {
            // Linear search over the albums built so far, so the work grows with files times
            // albums.
            PicAlbum result_folder = findItemUseHash(resultFolder, filelist.get(i).getParentID());
            if (result_folder == null) {
                List<PicFile> list = new ArrayList<PicFile>();
                PicFile item = filelist.get(i);
                list.add(item);

                boolean selected = false;
                if (mFolders != null) {
                    for (String folder : mFolders) {
                        if (filelist.get(i).getParent().equals(folder)) {
                            selected = true;
                        }
                    }
                }

                resultFolder.add(
                        new PicAlbum(filelist.get(i).getParentID(), filelist.get(i).getParentName(),
                                filelist.get(i).getParent(), selected, list));
            } else {
                PicFile media = filelist.get(i);
                result_folder.getList().add(media);
            }
        }
        return resultFolder;
    }

    /**
     * Returns the first album whose parent hash matches, or null when none does.
     */
    private PicAlbum findItemUseHash(List<PicAlbum> folder_list, long parent_hash) {
        for (int i = 0; i < folder_list.size(); i++) {
            if (folder_list.get(i).getParentHash() == parent_hash) {
                return folder_list.get(i);
            }
        }
        return null;
    }

    /**
     * Reuses the stored auto-backup task (tasktype "2", taskfiletype "1") or creates one, then
     * refills its subtasks from the configured folders. With new subtasks it caches their images
     * and emits a FileBackupTask. With none, it marks the task successful, saves it and emits
     * null.
     */
    public void addTask(final Context context) {
        Observable.create(new Observable.OnSubscribe<FileBackupTask>() {
            @Override
            public void call(Subscriber<? super FileBackupTask> subscriber) {
                XLog.p("task start :" + new Date(System.currentTimeMillis()));
                boolean wifi_only;
                // Both settings use 1 for on; any other value counts as off.
                if (App.getInstance().getTaskSetting().getWifiOnly() == 1) {
                    wifi_only = true;
                } else {
                    wifi_only = false;
                }
                boolean powerLow;
                if (App.getInstance().getTaskSetting().getPowerLow() == 1) {
                    powerLow = true;
                } else {
                    powerLow = false;
                }
                DMTask task = null;
                List<DMSubTask> subTasks = null;
                // The lookup runs in a transaction, and endTransaction in finally closes it even
                // if the query throws.
                Connector.getDatabase().beginTransaction();
                try {
                    List<DMTask> bakTasks = DataSupport.where("tasktype = ? and taskfiletype = ?", "2",
                            "1").find(DMTask.class);
                    if (bakTasks != null && bakTasks.size() > 0) {
                        task = bakTasks.get(0);
                    }
                    Connector.getDatabase().setTransactionSuccessful();
                } finally {
                    Connector.getDatabase().endTransaction();
                }
                XLog.p("task step 1 :" + new Date(System.currentTimeMillis()));
                if (task == null) {
                    XLog.p("FileBackupTask auto 22");
                    subTasks = new ArrayList<>();
                    task = new DMTask(DMTask.DMTask_Backup, DMTask.DMTask_Folder, DMTask.DMTask_Public, DMTask.DMTask_Status_Wait, DMTask.DMTask_CODE_SUCCESS, 0, 0L,
                            System.currentTimeMillis(),
                            App.getInstance().getString(R.string.DM_Backup_Select_Auto), "", subTasks);
                    // Wi-Fi-only takes precedence over the power check. With the power-low setting
                    // on, the task is paused when no power info exists or the phone is not
                    // charging at 15% or below: 15% unplugged pauses, 16% unplugged waits, 10%
                    // charging waits.
                    if (wifi_only && !Kits.NetWork.isWifiNetWork(App.getInstance())) {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    } else {
                        PhonePower power = App.getInstance().getPower();
                        if (powerLow && (power == null || (!power.isCharge() && power.getPower() <= 15))) {
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                        } else {
                            task.setTaskStatus(DMTask.DMTask_Status_Wait);
                        }
                    }
                    // The task is saved before its subtasks are built, so getAutoBackupFiles can
                    // attach each subtask to a stored task.
                    task.save();
                    subTasks = getAutoBackupFiles(task);
                } else {
                    XLog.p("FileBackupTask auto 11");
                    List<DMSubTask> doneTaskFiles = task.getSubFiles();
                    XLog.p("FileBackupTask auto 11:" + doneTaskFiles.size());
                    if (doneTaskFiles != null) {
                        // Deletes this task's subtask rows whose status column is not "3"; rows
                        // with status "3" stay and are fetched again below.
                        DataSupport.deleteAll(DMSubTask.class,
                                "taskstatus != ? and dmtask_id = ?",
                                "3",
                                task.getId() + "");
                        XLog.p("task step 2 :" + new Date(System.currentTimeMillis()));
                    }
                    doneTaskFiles = task.getSubFiles();
                    subTasks = getAutoBackupFiles(task);
                    if (subTasks != null && subTasks.size() > 0) {
                        XLog.p("FileBackupTask auto sub:" + subTasks.size());
                        // New subtasks are appended to the kept ones. The status is re-evaluated
                        // and progress reset only when new files were found; otherwise the else
                        // branch below marks the task successful.
                        doneTaskFiles.addAll(subTasks);
                        if (wifi_only && !Kits.NetWork.isWifiNetWork(App.getInstance())) {
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                        } else {
                            PhonePower power = App.getInstance().getPower();
                            if (powerLow && (power == null || (!power.isCharge() && power.getPower() <= 15))) {
                                task.setTaskStatus(DMTask.DMTask_Status_Pause);
                                task.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                            } else {
                                task.setTaskStatus(DMTask.DMTask_Status_Wait);
                            }
                        }

                        task.setSubFiles(doneTaskFiles);
                        task.setTaskProgress(0);
                        // Updates the existing row by its id instead of inserting a new task.
                        task.update(task.getId());
                    }
                    XLog.p("task step 7 :" + new Date(System.currentTimeMillis()));
                }

                if (subTasks != null && subTasks.size() > 0) {
                    GlideUtil.cacheDMSubTaskImage(subTasks, context, null);
                    FileBackupTask fileBackupTask = new FileBackupTask(task);
                    subscriber.onNext(fileBackupTask);
                } else {
                    // Reached both for a newly created task and for a reused one when no new files
                    // need backing up.
                    task.setTaskStatus(DMTask.DMTask_Status_Success);
                    task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                    task.save();
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(getV().<FileBackupTask>bindToLifecycle())
                .observeOn(
                        AndroidSchedulers.mainThread()).subscribe(new Action1<FileBackupTask>() {
            @Override
            public void call(FileBackupTask task) {
                if (task != null) {
                    // Only a waiting task is queued. A task paused for Wi-Fi or power stays saved
                    // but is not handed to the manager here.
                    if (task.getTaskInfo().getTaskStatus() == DMTask.DMTask_Status_Wait) {
                        XLog.p("task end add task:" + task.getTaskInfo().getTaskStatus());
                        BackupTaskManager.getInstance().addTask(task);
                    }
                }
                // The fragment is notified whether or not a task was queued, including the null
                // case.
                getV().onAddTaskSuccess();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                XLog.p("task error :" + throwable);
            }
        });
    }

    /**
     * Scans only the top level of each configured folder and collects pictures larger than 1024
     * bytes and videos of any size, as the settings allow. It skips paths already stored as the
     * source of an auto task or subtask. It then sends the remaining file ids to the device's
     * backup service, builds and saves subtasks for the matched files and returns them, or an
     * empty list.
     */
    private List<DMSubTask> getAutoBackupFiles(DMTask task) {
        List<DMSubTask> subTasks = new ArrayList<>();
        List<DMFile> files = new ArrayList<DMFile>();
        List<String> mFolders = App.getInstance().getTaskSetting().getDirPaths();
        if (mFolders == null) {
            mFolders = new ArrayList<>();
        }
        boolean bakImage, bakVideo;
        if (App.getInstance().getTaskSetting().getBackPic() == 1) {
            bakImage = true;
        } else {
            bakImage = false;
        }
        if (App.getInstance().getTaskSetting().getBackVideo() == 1) {
            bakVideo = true;
        } else {
            bakVideo = false;
        }
        for (String folder : mFolders) {
            File mDir = new File(folder);
            // listFiles returns null for a path that is not a directory or cannot be read, and
            // such a folder is skipped.
            File[] list = mDir.listFiles();
            if (list != null && list.length > 0) {
                for (File file : list) {
                    if (!file.isDirectory()) {
                        DMFileCategoryType category = DMFileTypeUtil.getFileCategoryTypeByName(
                                file.getName());
                        if (category == DMFileCategoryType.E_PICTURE_CATEGORY) {
                            if (bakImage) {
                                DMFile item = new DMFile();
                                item.mName = file.getName();
                                item.mPath = file.getPath();
                                item.mLocation = DMFile.LOCATION_LOCAL;
                                item.mLastModify = file.lastModified();
                                item.mSize = file.length();
                                item.mType = category;
                                if (item.mSize > 1024) {
                                    files.add(item);
                                }
                            }
                        } else if (category == DMFileCategoryType.E_VIDEO_CATEGORY) {
                            if (bakVideo) {
                                DMFile item = new DMFile();
                                item.mName = file.getName();
                                item.mPath = file.getPath();
                                item.mLocation = DMFile.LOCATION_LOCAL;
                                item.mLastModify = file.lastModified();
                                item.mSize = file.length();
                                item.mType = category;
                                files.add(item);
                            }
                        }
                    }
                }
            }
        }
        XLog.p("task step 3 :" + new Date(System.currentTimeMillis()));
        List<String> uuidsTofilter = new ArrayList<>();
        Connector.getDatabase().beginTransaction();
        try {
            // Each file costs two queries, one against tasks and one against subtasks, all inside
            // one transaction.
            for (DMFile file : files) {
                List<DMTask> autoTask = DataSupport.where(
                        "tasktype = ? and tasksourcepath = ?",
                        "2", file.mPath).find(DMTask.class);
                if (autoTask != null && autoTask.size() > 0) {
                    continue;
                }
                List<DMSubTask> autoSubTask = DataSupport.where(
                        "tasktype = ? and tasksourcepath = ?",
                        "2", file.mPath).find(DMSubTask.class);
                if (autoSubTask != null && autoSubTask.size() > 0) {
                    continue;
                }
                String uuid = FileOperationHelper.getInstance().generateFileId(file);
                uuidsTofilter.add(uuid);
            }
            Connector.getDatabase().setTransactionSuccessful();
        } finally {
            Connector.getDatabase().endTransaction();
        }
        XLog.p("task step 4 :" + new Date(System.currentTimeMillis()));
        List<DMFile> backupFileList = new ArrayList<>();
        // The backup service is called only when at least one id was collected; a null result or a
        // null list leaves backupFileList empty.
        if (uuidsTofilter.size() > 0) {
            XLog.d("BackupMediaSettingFragment filter start");
            DMBackupFilesResult result = App.getInstance().getDeviceUser().getBackupService().filterBackupFiles(
                    uuidsTofilter);
            XLog.d("BackupMediaSettingFragment filter result : "
                    + (result == null ? "null" : String.valueOf(result.getErrorCode())));
            if (result != null && result.getBackupList() != null) {
                List<String> backupUUIDs = result.getBackupList();
                // Matching regenerates the id for every scanned file, not only for those sent
                // above, so inclusion here depends only on the returned list.
                for (DMFile file : files) {
                    String uuid = FileOperationHelper.getInstance().generateFileId(file);
                    if (backupUUIDs.contains(uuid)) {
                        backupFileList.add(file);
                    }
                }
            }
        }
        XLog.p("task step 5 :" + new Date(System.currentTimeMillis()));
        if (backupFileList.size() > 0) {
            for (DMFile file : backupFileList) {
                // The destination is relative: the device model, a separator, then a picture
                // folder name, or a video folder name for videos. A model "X" gives "X/我的图片" for a
                // picture.
                String desPath = Build.MODEL
                        + File.separator
                        + "我的图片";
                if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    desPath = Build.MODEL
                            + File.separator
                            + "我的视频";
                }
                // Each subtask is created as a private, waiting backup with the file's size,
                // modification time, source path and destination path.
                DMSubTask subTask = new DMSubTask(DMTask.DMTask_Backup, DMTask.DMTask_Private, DMTask.DMTask_Status_Wait, DMTask.DMTask_CODE_SUCCESS, 0,
                        file.mSize, file.mLastModify, file.mPath, desPath);
                subTask.setDmTask(task);
                subTasks.add(subTask);
            }
            // All new subtasks are saved in one batch and only when at least one exists.
            DataSupport.saveAll(subTasks);
        }
        XLog.p("task step 6 :" + new Date(System.currentTimeMillis()));
        XLog.p("FileBackupTask subfiles:" + subTasks.size());
        return subTasks;
    }

}
