/*
 * Queues selected phone files for backup to the NAS. addTask runs on an io thread and builds one
 * DMTask per file, with a destination folder named after the device model. It saves all the tasks
 * in one batch, wraps each in a FileBackupTask and gives the list to BackupTaskManager. On
 * success, on the main thread, it records BACKUP as the transmission type and notifies the
 * fragment; errors are only logged.
 */
package com.zenribex.nas.present;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.filemanager.BackupTaskManager;
import com.zenribex.nas.filemanager.FileBackupTask;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.ui.fragment.BackupFileFragment;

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

public class BackupFilePresent extends SPresent<BackupFileFragment> {

    public void getPictureDate(final List<PicFile> files) {
    }

    /**
     * Despite its name, isDownload only chooses the starting state: true leaves each task waiting,
     * false pauses it with the wifi-only error code.
     */
    public void addTask(Context context, List<DMFile> files, boolean isDownload){
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task backup start :"+ new Date(System.currentTimeMillis()));
                List<DMTask> tasks = new ArrayList<>();
                for(DMFile file:files){
                    int user;
                    // Owner flag: 0 when the bucket id equals the public uid, else 1.
                    if(file.mBucketId== App.getInstance().getPublicUid()){
                        user=0;
                    }
                    else
                        user=1;
                    // Backup tasks are always stored as single files, with isDir 0 and an empty
                    // sub-task list.
                    int isDir=0;
                    List<DMSubTask> subTasks=new ArrayList<>();
                    // Destination is the device model plus "我的图片" (My Pictures), switched to
                    // "我的视频" (My Videos) for video-category files; with model "X1" a photo goes to
                    // "X1/我的图片".
                    String desPath = android.os.Build.MODEL + File.separator +"我的图片";
                    if(file.mType == DMFileCategoryType.E_VIDEO_CATEGORY){
                        desPath = android.os.Build.MODEL + File.separator +"我的视频";
                    }
                    DMTask task =new DMTask(DMTask.DMTask_Backup,isDir,user,
                            DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,file.mSize,System.currentTimeMillis(),
                            file.mPath,desPath,subTasks);
                    if(isDownload)
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    else {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }
                    tasks.add(task);
                }
                // Saving before the FileBackupTask objects are built means every task handed to
                // the manager already has a stored row.
                DataSupport.saveAll(tasks);
                XLog.p("task upload save end :"+ new Date(System.currentTimeMillis()));
                List<FileBackupTask> backupTasks=new ArrayList<>();
                for(DMTask task:tasks){
                    backupTasks.add(new FileBackupTask(task));
                }
                BackupTaskManager.getInstance().addTask(backupTasks);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).compose(getV().<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        XLog.p("task backup end :"+ new Date(System.currentTimeMillis()));
                        // Written only on success, before the view callback.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TRANSMISSION_TYPE","BACKUP").apply();
                        getV().onAddTaskSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLog.p("task backup error:" + throwable);
                    }
                });

    }
}
