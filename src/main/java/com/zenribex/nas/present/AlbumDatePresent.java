/*
 * Builds the list of phone photos and videos that still need backing up to the NAS. getBackupFiles
 * runs on an io thread and reads images, then videos, from MediaStore through readPictrueCursor.
 * It passes the merged list to filterBackedFiles, which drops files found in the local task tables
 * and keeps only those the device's backup service returns. The kept files are sorted by time and
 * handed to the fragment on the main thread. Errors are only logged, so the fragment gets nothing
 * if a query or the service call fails.
 */
package com.zenribex.nas.present;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.nas.App;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.ui.fragment.AlbumDateFragment;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AlbumDatePresent extends SPresent<AlbumDateFragment> {

    /**
     * 获取需要备份的图片
     * @param context
     */
    public void getBackupFiles(final Context context) {
        Observable.create(new Observable.OnSubscribe<List<PicFile>>() {
            @Override
            public void call(Subscriber<? super List<PicFile>> subscriber) {
                List<PicFile> files = new ArrayList<>();
                ContentResolver contentResolver = context
                        .getContentResolver();
                // Both queries ask for newest-modified first, but the final order comes from
                // FileUtil.sortFileListByTime after filtering.
                String SORT_ORDER = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, SORT_ORDER);
                List<PicFile> photos = readPictrueCursor(false, cursor);
                files.addAll(photos);
                // The cursor variable is reused; readPictrueCursor has already closed the image
                // cursor.
                cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, SORT_ORDER);
                List<PicFile> videos = readPictrueCursor(true, cursor);
                files.addAll(videos);
                files = filterBackedFiles(files);
                FileUtil.sortFileListByTime(files);
                subscriber.onNext(files);
                subscriber.onCompleted();
            }
        }).compose(getV().<List<PicFile>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PicFile>>() {
                    @Override
                    public void call(List<PicFile> data) {
                        getV().onGetBackupFiles(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLog.p("getBackupFiles error:" + throwable);
                    }
                });

    }

    /**
     * Turns each cursor row into a PicFile and closes the cursor; a null or empty cursor yields an
     * empty list.
     */
    private List<PicFile> readPictrueCursor(boolean isVideo,Cursor cursor) {
        List<PicFile> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {

                String name = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));


                // Inside do-while, continue jumps to the moveToNext() condition, so skipped rows
                // still advance the cursor.
                if (name == null || path == null)
                    continue;
                if(path.startsWith("/data/")){
                    continue;
                }
                // When the display name holds the full path, only the text after the last slash is
                // kept, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
                if(name.equals(path)){
                    name = path.substring(path.lastIndexOf("/")+1);
                }
                long BucketId=cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_ID));

                // Size, directory flag and time come from the file on disk, not from MediaStore
                // columns.
                File voideFile = new File(path);
                long size = voideFile.length();
                // Files of 51200 bytes (50 KB) or less are skipped; File.length() returns 0 for a
                // missing file, so rows whose file no longer exists are dropped too.
                if (size <= 50 * 1024)
                    continue;
                long time = voideFile.lastModified();

                PicFile vdfData = new PicFile(isVideo,name, path, voideFile.isDirectory(), size, time);
                vdfData.setParentID(BucketId);
                list.add(vdfData);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * 过滤掉已备份的文件
     * @param files
     * @return
     */
    private List<PicFile> filterBackedFiles(List<PicFile> files){
        List<PicFile> _files = new ArrayList<>();
        List<String> uuid_list = new ArrayList<>();
        for (PicFile file : files) {
            // One query per file in the task table, then one in the sub-task table, with task type
            // "2" and this source path; a match in either sends no id for the file.
            List<DMTask> tasks = DataSupport
                    .where("tasktype = ? and tasksourcepath = ?","2",file.mPath)
                    .find(DMTask.class);
            if(tasks != null && tasks.size() > 0){
                continue;
            }
            List<DMSubTask> subtasks = DataSupport
                    .where("tasktype = ? and tasksourcepath = ?","2",file.mPath)
                    .find(DMSubTask.class);
            if(subtasks != null && subtasks.size() > 0){
                continue;
            }
            String uuid = FileOperationHelper.getInstance().generateFileId(file);
            uuid_list.add(uuid);
        }
        // If no id was collected the service is not called and the result is empty; a null result
        // or a null backup list also gives an empty list.
        if(uuid_list.size() > 0){
            DMBackupFilesResult result = App.getInstance().getDeviceUser().getBackupService().filterBackupFiles(uuid_list);
            if(result != null && result.getBackupList() != null){
                List<String> uuid_filter_list = result.getBackupList();
                XLog.p("uuid size:"+uuid_filter_list.size());
                // This pass walks every input file, regenerating its id, and keeps those whose id
                // appears in the list the service returned.
                for(PicFile file:files){
                    String id = FileOperationHelper.getInstance().generateFileId(file);
                    if(uuid_filter_list.contains(id)){
                        _files.add(file);
                    }
                }
            }
        }


        return _files;
    }


}
