/*
 * Reads the device's image or video entries from MediaStore on an IO thread and turns them into
 * PicFile lists. Those lists can then be grouped by day into units of up to four items, or into
 * albums keyed by bucket id, and each result is handed to the bound UploadPictureFragment on the
 * main thread. Separately, the selected files are persisted as upload tasks inside one database
 * transaction and then queued with UploadTaskManager. Every pipeline is composed with the view's
 * bindToLifecycle, and its failures are only logged. Day grouping expects items of the same day to
 * arrive next to each other, which the newest-first queries help provide.
 */
package com.zenribex.nas.present;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileUploadTask;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.PicAlbum;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.ui.fragment.UploadPictureFragment;
import com.zenribex.nas.util.TimeTool;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UploadPicPresent extends SPresent<UploadPictureFragment> {

    public void getPictrueFiles(final Context context) {

        // getV() is called while the chain is built, on the caller's thread. Only the query and
        // cursor reading run on Schedulers.io(), and the result is observed on the main thread.
        Observable.create(new Observable.OnSubscribe<List<PicFile>>() {
            @Override
            public void call(Subscriber<? super List<PicFile>> subscriber) {

                ContentResolver resolver = context.getContentResolver();

                // Newest-first order keeps same-day items adjacent, which formatPhotos relies on
                // when it splits the list into day buckets.
                String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
                // A null projection asks for all columns, and the query may return a null cursor;
                // readPictrueCursor treats that as an empty result.
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
                List<PicFile> list = readPictrueCursor(cursor);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).compose(this.getV().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PicFile>>() {
                    @Override
                    public void call(List<PicFile> result) {

                        getV().onGetPictureFiles(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Any failure, including a missing column, is only logged, so the view
                        // receives no callback and keeps whatever it showed before.
                        XLog.p("getPictrueFiles error:" + e);
                    }
                });
    }

    /**
     * Same pipeline as getPictrueFiles but over the video collection, and it reports through the
     * same onGetPictureFiles callback, so the view cannot tell the two results apart.
     */
    public void getVideoFiles(final Context context) {

        Observable.create(new Observable.OnSubscribe<List<PicFile>>() {
            @Override
            public void call(Subscriber<? super List<PicFile>> subscriber) {

                ContentResolver resolver = context.getContentResolver();
                String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc";

                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
                List<PicFile> list = readPictrueCursor(cursor);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).compose(this.getV().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PicFile>>() {
                    @Override
                    public void call(List<PicFile> result) {

                        getV().onGetPictureFiles(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        XLog.p("getVideoFiles error:" + e);
                    }
                });
    }

    /**
     * Walks every row from the first and builds one PicFile per usable row, then closes the
     * cursor. A null or empty cursor yields an empty list.
     */
    private List<PicFile> readPictrueCursor(Cursor cursor) {

        List<PicFile> list = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

                // Inside a do-while, continue jumps to the moveToNext() condition, so the row is
                // skipped without ending the loop.
                if (fileName == null || filePath == null) {
                    continue;
                }

                // When the display name holds the whole path, only the last segment is kept, e.g.
                // "/sdcard/DCIM/a.jpg" becomes "a.jpg". With no slash, lastIndexOf gives -1 and
                // substring(0) keeps the whole string.
                if (fileName.equals(filePath)) {
                    fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                }

                // The bucket id becomes the file's parent id, and formatAlbums later groups files
                // by this value.
                long parentHash = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));

                File tempFile = new File(filePath);

                // The size is read from the file on disk, not from the cursor. File.length()
                // returns 0 for a path that no longer exists.
                long fileSize = tempFile.length();


                // Only files larger than 1024 bytes are kept: a 1024-byte file is dropped and a
                // 1025-byte file is kept. Files missing from disk (length 0) are dropped as well.
                if (fileSize > 1024) {
                    PicFile file = new PicFile(fileName, filePath, tempFile.isDirectory(), fileSize, tempFile.lastModified());
                    file.setParentID(parentHash);
                    list.add(file);
                }


            }
            while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Groups an already-loaded list on the IO thread and delivers the units to onGetPictureDates
     * on the main thread.
     */
    public void getPictureDate(final List<PicFile> files) {

        Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
            @Override
            public void call(Subscriber<? super List<PicGroup>> subscriber) {

                List<PicGroup> list = formatPhotos(files);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).compose(this.getV().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PicGroup>>() {
                    @Override
                    public void call(List<PicGroup> result) {

                        getV().onGetPictureDates(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        XLog.p("getPictureDate error:" + e);
                    }
                });
    }


    /**
     * Opens a new day bucket whenever an item's day differs from the current bucket's day. For
     * example, days D1, D1, D2, D1 give three buckets of sizes 2, 1 and 1, because a day that
     * returns later is not merged back. An empty input yields an empty result.
     */
    private List<PicGroup> formatPhotos(List<PicFile> list) {
        // 存储层级结构
        List<ArrayList<DMFile>> res = new ArrayList<>();

        // -1 marks that no day has been seen yet, so the first item's timestamp becomes the
        // reference day.
        long curDate = -1;
        ArrayList<DMFile> curList = null;

        for (DMFile pic : list) {

            long date = pic.mLastModify;

            if (curDate == -1) {

                curDate = date;
            }

            // Only the first item reaches this branch, and it creates the first bucket.
            if (curList == null) {
                curList = new ArrayList<>();
                res.add(curList);
            }

            if (TimeTool.isSameDayOfMillis(date, curDate)) {
                curList.add(pic);
            } else {
                // curList is already non-null at this point, so a day change always starts a fresh
                // bucket, and the new item's date becomes the reference.
                if (curList != null) {
                    curList = new ArrayList<>();
                    res.add(curList);
                }
                curList.add(pic);
                curDate = date;
            }
        }


        // 获取同一时间内数据的列表
        return getPicsUnitList(res);
    }

    // 同一组内数据根据4图一组的单位进行划分
    private List<PicGroup> getPicsUnitList(List<ArrayList<DMFile>> groupList) {
        // The index of each day bucket becomes the unitGroupId of every unit cut from it, so units
        // from one day share an id.
        ArrayList<PicGroup> unitList = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            addSameUnit(i, unitList, groupList.get(i));
        }
        return unitList;
    }


    // 根据同一组图，每四图为一单位添加
    private void addSameUnit(int groupid, ArrayList<PicGroup> units, ArrayList<DMFile> group) {

        // A day is cut into chunks of four, and each chunk is wrapped as a PicGroup before it is
        // appended to the shared result list.
        ArrayList<ArrayList<DMFile>> pieces = separateGroup(group);
        ArrayList<PicGroup> unitsTemp = buildUnits(groupid, pieces);
        units.addAll(unitsTemp);
    }

    /**
     * Splits a day into chunks of at most four in order. At positions 4, 8, 12, … (1-based) the
     * current chunk is closed. For example, 10 items give chunks of 4, 4 and 2. The non-empty
     * remainder is appended last, and an empty group gives no chunks.
     */
    private static ArrayList<ArrayList<DMFile>> separateGroup(ArrayList<DMFile> group) {

        ArrayList<ArrayList<DMFile>> pieceList = new ArrayList<>();
        ArrayList<DMFile> piece = new ArrayList<>();

        for (int i = 0; i < group.size(); i++) {
            int temp = i + 1;
            if (temp % 4 != 0) {
                piece.add(group.get(i));
            } else if (temp % 4 == 0) {
                piece.add(group.get(i));
                pieceList.add(piece);
                piece = new ArrayList<>();
            }
        }
        if (piece.size() != 0) {
            pieceList.add(piece);
        }


        return pieceList;
    }

    /**
     * Each chunk becomes a unit holding its day's group id, its position within that day as
     * unitId, and a date formatted from the chunk's first item. Chunks from separateGroup always
     * hold at least one item, so get(0) finds an element.
     */
    private ArrayList<PicGroup> buildUnits(int groupid, ArrayList<ArrayList<DMFile>> pieces) {
        ArrayList<PicGroup> res = new ArrayList<>();
        for (int i = 0; i < pieces.size(); i++) {
            if (i == 0) {
                PicGroup unit = new PicGroup();
                unit.unitGroupId = groupid;
                unit.unitId = i;
                unit.list = pieces.get(i);
                unit.date = TimeTool.formatPicDate(pieces.get(i).get(0).mLastModify);
                res.add(unit);
            } else {
                PicGroup unit = new PicGroup();
                unit.unitGroupId = groupid;
                unit.unitId = i;
                unit.list = pieces.get(i);
                unit.date = TimeTool.formatPicDate(pieces.get(i).get(0).mLastModify);
                res.add(unit);
            }

        }

        return res;
    }

    /**
     * Orders albums by item count, largest first. For sizes 3 and 7, compare gives 7 - 3 = 4 > 0,
     * which places the 7-item album first. A null album is placed before a non-null one.
     */
    private Comparator<PicAlbum> albumComparator = new Comparator<PicAlbum>() {

        @Override
        public int compare(PicAlbum f1, PicAlbum f2) {

            if (f1 == null || f2 == null) {

                return f1 == null ? -1 : 1;
            }

            return f2.getList().size() - f1.getList().size();
        }
    };

    /**
     * Builds albums from an already-loaded list, sorts them on the IO thread and delivers them to
     * onGetPictureAlbums.
     */
    public void getPictureAlbum(final List<PicFile> files) {

        Observable.create(new Observable.OnSubscribe<List<PicAlbum>>() {
            @Override
            public void call(Subscriber<? super List<PicAlbum>> subscriber) {

                List<PicAlbum> list = formatAlbums(files);

                sortAlbums(list);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).compose(this.getV().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PicAlbum>>() {
                    @Override
                    public void call(List<PicAlbum> result) {

                        getV().onGetPictureAlbums(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        XLog.p("getPictureAlbum error:" + e);
                    }
                });
    }

    private void sortAlbums(List<PicAlbum> list) {

        // Collections.sort is stable, so albums of equal size keep the order in which their first
        // file appeared.
        Collections.sort(list, albumComparator);
    }

    /**
     * Gathers files into albums by parent id, scanning the albums built so far for each file. The
     * first file of a bucket supplies the album's id, name and parent. Later files of the same
     * bucket are appended to that album's list.
     */
    private List<PicAlbum> formatAlbums(List<PicFile> fileList) {

        List<PicAlbum> res = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            PicAlbum folder = findItemUseHash(res, fileList.get(i).getParentID());
            if (folder == null) {
                List<PicFile> pathList = new ArrayList<>();
                PicFile file = fileList.get(i);
                pathList.add(file);
                res.add(new PicAlbum(fileList.get(i).getParentID(), fileList.get(i).getParentName(), fileList.get(i).getParent(), false, pathList));
            } else {
                PicFile media = fileList.get(i);
                folder.getList().add(media);
            }
        }
        return res;
    }

    /**
     * Returns the first album whose parent hash equals the given id, or null so that the caller
     * starts a new album.
     */
    private PicAlbum findItemUseHash(List<PicAlbum> folderList, long hash) {

        for (int i = 0; i < folderList.size(); i++) {
            if (folderList.get(i).getParentHash() == hash) {
                return folderList.get(i);
            }
        }
        return null;
    }


    /**
     * Turns each selected file into one DMTask. A folder also gets one DMSubTask per local file
     * beneath it. All of these are saved in a single transaction, and only afterwards are the
     * tasks queued for upload.
     */
    public void addTask(final Context context, final List<DMFile> files, final DMFile des, final List<String> tags, final boolean immediately) {

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                XLog.p("task upload start :" + new Date(System.currentTimeMillis()));


                final List<DMTask> tasks = new ArrayList<>();

                // If any save throws, endTransaction in finally runs without
                // setTransactionSuccessful, so nothing is committed. The exception reaches the
                // error handler, and the queueing step below is never reached.
                Connector.getDatabase().beginTransaction();
                try {
                    for (DMFile file : files) {

                        XLog.p("task upload  des.mUserId:" + des.mBucketId);
                        XLog.p("task upload  App.getInstance().getPublicUid():" + App.getInstance().getPublicUid());

                        // 0: public user, 1: private user
                        int taskUser = (des.mBucketId == App.getInstance().getPublicUid() ? 0 : 1);

                        XLog.p("task upload  taskUser:" + taskUser);

                        int taskErrorCode = 0;
                        int taskFileType = 0;

                        // Directories get file type 1 and plain files type 0. Only type 1 gets
                        // sub-tasks; a plain file keeps an empty sub-task list.
                        if (file.isDir) {

                            taskFileType = 1;
                        }

                        List<DMSubTask> subTasks = new ArrayList<>();

                        if (taskFileType == 1) {

                            List<DMFile> subFiles = FileOperationHelper.getInstance().getLocalAllSubFiles(file.mPath);

                            for (DMFile sub : subFiles) {

                                // The target path is the destination path, the folder's name and
                                // the part pathBelow derives from the sub-file's path relative to
                                // the folder. Doubled slashes are collapsed, e.g. a destination of
                                // "/" plus separator gives "//Pics", which becomes "/Pics".
                                String desPath = (des.mPath + File.separator + file.mName + FileUtil.pathBelow(sub.mPath, file.mPath)).replace("//", "/");


                                XLog.p("uploadFolder srcFile:" + sub.mPath);
                                XLog.p("uploadFolder desFile:" + desPath);


                                DMSubTask subTask = new DMSubTask(DMTask.DMTask_Upload,
                                        taskUser,
                                        DMTask.DMTask_Status_Wait,
                                        DMTask.DMTask_CODE_SUCCESS,
                                        0, sub.mSize,
                                        System.currentTimeMillis(),
                                        sub.mPath,
                                        desPath);

                                subTasks.add(subTask);
                            }
                        }

                        // 事物里存DMSubTask
                        DataSupport.saveAll(subTasks);

                        // The sub-tasks were saved just before this DMTask, which references them,
                        // is created and saved with the others.
                        DMTask task = new DMTask(DMTask.DMTask_Upload,
                                taskFileType,
                                taskUser,
                                DMTask.DMTask_Status_Wait,
                                taskErrorCode,
                                0, file.mSize,
                                System.currentTimeMillis(),
                                file.mPath,
                                des.mPath,
                                subTasks,
                                tags);

                        // An immediate task keeps the waiting status. Otherwise it is stored
                        // paused with the Wi-Fi-only error code.
                        if (immediately) {
                            task.setTaskStatus(DMTask.DMTask_Status_Wait);
                        } else {

                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                        }

                        tasks.add(task);

                    }
                    // 事物里存DMTask
                    DataSupport.saveAll(tasks);

                    // Reached only when every sub-task and task save has returned, which marks the
                    // transaction to commit in endTransaction.
                    Connector.getDatabase().setTransactionSuccessful();
                } finally {

                    Connector.getDatabase().endTransaction();
                }

                XLog.p("task upload save end :" + new Date(System.currentTimeMillis()));

                List<FileUploadTask> uploadTasks = new ArrayList<>();
                for (DMTask task : tasks) {
                    uploadTasks.add(new FileUploadTask(context, task, false));
                }

                // Tasks are handed to the manager only after the transaction has ended, so the
                // queued tasks match the saved rows.
                UploadTaskManager.getInstance().addTask(uploadTasks);

                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).compose(this.getV().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        XLog.p("task upload end :" + new Date(System.currentTimeMillis()));

                        // Records "UPLOAD" under TRANSMISSION_TYPE in the default shared
                        // preferences before the view is told the tasks were added.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TRANSMISSION_TYPE", "UPLOAD").apply();

                        getV().onAddTaskSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Failures are only logged and onAddTaskSuccess is not called. If the
                        // failure happened inside the transaction, no tasks were saved or queued.
                        XLog.p("task upload error:" + e);
                    }
                });
    }
}
