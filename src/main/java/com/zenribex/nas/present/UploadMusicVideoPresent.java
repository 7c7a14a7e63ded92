/*
 * Lists the device's videos or audio files from MediaStore and turns the user's picks into upload
 * tasks. getFiles queries the external media table on an io thread, filters out small or missing
 * files, and posts the list to onGetFiles. addTask saves tasks and sub-tasks with LitePal, wraps
 * them in FileUploadTask and queues them on UploadTaskManager. On success it records UPLOAD as the
 * transfer type before calling onAddTaskSuccess. Sub-tasks are saved first, then all tasks in one
 * batch.
 */
package com.zenribex.nas.present;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileUploadTask;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.fragment.UploadMusicVideoFragment;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UploadMusicVideoPresent extends SPresent<UploadMusicVideoFragment> {

    /**
     * type picks the table: the video category's ordinal gives videos, and any other value gives
     * audio. The query itself sorts both lists newest modified first. A failure is only logged,
     * and the view receives nothing.
     */
    public void getFiles(final Context context, final int type) {
        Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
            @Override
            public void call(Subscriber<? super List<DMFile>> subscriber) {
                ContentResolver mContentResolver = context.getContentResolver();
                Cursor cursor;
                List<DMFile> mMusiclists = null;
                if (type == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal()) {
                    String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc";
                    cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                            null, null, sortOrder);

                    mMusiclists = readVideoCursor(cursor);
                } else {
                    String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " desc";
                    cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            null, null, sortOrder);

                    mMusiclists = readAudioCursor(cursor);
                }

                subscriber.onNext(mMusiclists);
                subscriber.onCompleted();
            }
        }).compose(getV().<List<DMFile>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMFile>>() {
                    @Override
                    public void call(List<DMFile> result) {
                        getV().onGetFiles(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLog.p("getFiles error:" + throwable);
                    }
                });
    }

    /**
     * 读取视频列表
     */
    private List<DMFile> readVideoCursor(Cursor cursor) {
        // Walks the cursor from the first row and closes it at the end; a null or empty cursor
        // gives an empty list. Rows missing a name or a path are skipped.
        List<DMFile> mPicturelists = new ArrayList<DMFile>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

                String filename = null;
                if (name != null && path != null) {
                    // When the display name equals the full path, only the part after the last
                    // slash is used as the name; for "/sdcard/Movies/a.mp4" that is "a.mp4".
                    if (name.equals(path)) {
                        filename = path.substring(path.lastIndexOf("/") + 1);
                    } else {
                        filename = name;
                    }

                    File tempFile = new File(path);

                    // File.length returns 0 for a file that is not on disk, so such rows fail the
                    // check below, along with any video of 1024 bytes or less.
                    long fileSize = tempFile.length();
                    if (fileSize > 1024) {

                        DMFile mfile = new DMFile(filename, path, tempFile.isDirectory(), fileSize, tempFile.lastModified());
                        mfile.mLocation = DMFile.LOCATION_LOCAL;
                        mfile.mType = DMFileCategoryType.E_VIDEO_CATEGORY;
                        mPicturelists.add(mfile);
                    }
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return mPicturelists;
    }

    /**
     * 读取音频列表
     */
    private List<DMFile> readAudioCursor(Cursor cursor) {
        // Same walk as readVideoCursor, except that display names are not read and the name is
        // always the last path segment.
        List<DMFile> mMusiclists = new ArrayList<DMFile>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                if (path != null) {
                    String filename = path.substring(path.lastIndexOf("/") + 1);

                    File tempFile = new File(path);
                    long fileSize = tempFile.length();
                    // Audio must exceed 102400 bytes, or 100 KB. A clip of 51200 bytes is dropped,
                    // as is a path with no file, whose length is 0.
                    if (fileSize > 1024*100) {

                        DMFile mfile = new DMFile(filename, path, tempFile.isDirectory(), fileSize, tempFile.lastModified());
                        mfile.mLocation = DMFile.LOCATION_LOCAL;
                        mfile.mType = DMFileCategoryType.E_MUSIC_CATEGORY;
                        mMusiclists.add(mfile);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return mMusiclists;
    }

    /**
     * des is the one remote target for every file. Tasks are stored paused with the Wi-Fi-only
     * code when immediately is false, and errors are only logged.
     */
    public void addTask(final Context context, final List<DMFile> files, final DMFile des, final List<String> tags, final boolean immediately) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task upload start :" + new Date(System.currentTimeMillis()));
                List<DMTask> tasks = new ArrayList<>();

                for (DMFile file : files) {
                    int taskUser = 0;
                    // The user flag follows the destination's bucket: 0 for the public bucket and
                    // 1 otherwise.
                    if (des.mBucketId == App.getInstance().getPublicUid()){
                        taskUser = 0;
                    } else {
                        taskUser = 1;
                    }

                    int taskFileType = 0;
                    if (file.isDir) {
                        taskFileType = 1;           //上传文件夹
                    } else {
                        taskFileType = 0;
                    }

                    List<DMSubTask> subTasks = new ArrayList<>();

                    if (taskFileType == 1){     //保存所有要上传的文件
                        List<DMFile> srcFiles = FileOperationHelper.getInstance().getLocalAllSubFiles(file.mPath);
                        for (DMFile srcFile : srcFiles) {
                            // The target path is the remote folder, then the picked folder's name,
                            // then the file's path below that folder. Doubled slashes are
                            // collapsed on the next line, as when des.mPath is the root "/".
                            String desFile = des.mPath + File.separator + file.mName + FileUtil.pathBelow(srcFile.mPath, file.mPath);        //保存目的地是绝对路径
                            desFile = desFile.replace("//","/");

                            XLog.p("uploadFolder srcFile:" + srcFile.mPath);
                            XLog.p("uploadFolder desFile:" + desFile);

                            DMSubTask subTask = new DMSubTask(DMTask.DMTask_Upload, taskUser
                                    ,DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,srcFile.mSize
                                    ,System.currentTimeMillis(),srcFile.mPath,desFile);
                            // Each sub-task is only added to the list. The list is saved after the
                            // walk and then passed to the task's constructor, so the task is built
                            // after its sub-tasks.
                            subTasks.add(subTask);
                        }
                    }
                    DataSupport.saveAll(subTasks);

                    DMTask task = new DMTask(DMTask.DMTask_Upload, taskFileType, taskUser
                            ,DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,file.mSize
                            ,System.currentTimeMillis(),file.mPath,des.mPath,subTasks,tags);
                    if (immediately){
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    } else {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }

                    tasks.add(task);
                }

                // All tasks are saved in one batch after the loop, so none is stored until every
                // folder has been walked and its sub-tasks saved.
                DataSupport.saveAll(tasks);

                XLog.p("task upload save end :" + new Date(System.currentTimeMillis()));

                List<FileUploadTask> mUploadTasks = new ArrayList<>();
                for (DMTask task : tasks) {
                    // Each saved task becomes one FileUploadTask, and the whole list is queued in
                    // one call.
                    FileUploadTask uploadTask = new FileUploadTask(context, task, false);

                    mUploadTasks.add(uploadTask);
                }

                UploadTaskManager.getInstance().addTask(mUploadTasks);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).compose(getV().<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        XLog.p("task upload end :" + new Date(System.currentTimeMillis()));
                        //保存传输文件类型到本地缓存
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TRANSMISSION_TYPE","UPLOAD").apply();
                        // The preference write just above runs on the main thread after the tasks
                        // are queued, before the view is told.
                        getV().onAddTaskSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLog.p("task upload error:" + throwable);
                    }
                });
    }
}
