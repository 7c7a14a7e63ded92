/*
 * Turns NAS files picked in the aggregated picture view into stored download tasks and queues them
 * for transfer. addTask does all database and queue work on an RxJava io thread. Each file becomes
 * a DMTask, and a folder also gets one DMSubTask per contained file. Every task is then wrapped in
 * a FileDownloadTask and handed to DownloadTaskManager in a single call. The outcome returns on
 * the main thread, bound to the fragment's lifecycle, where the transfer type preference is
 * written and the view is told the tasks were added.
 */
package com.zenribex.nas.present;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.FileDownloadTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.fragment.AggregationPicFragment;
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

public class AggregationPicPresent extends SPresent<AggregationPicFragment> {

    /**
     * isDownload picks the starting state: true queues tasks as waiting, false stores them paused
     * with the wifi-only error code. Failures are only logged, so the view gets no callback in
     * that case.
     */
    public void addTask(Context context, List<DMFile> files, boolean isDownload){
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task save start :"+ new Date(System.currentTimeMillis()));
                XLog.p("task size :"+files.size());
                List<DMTask> tasks = new ArrayList<>();
                for(DMFile file:files){
                    DMFile des = new DMFile();
                    des.mPath = FileOperationHelper.getInstance().getDownloadPath();
                    // Owner flag stored in the task: 0 when the file's bucket id equals the app's
                    // public uid, 1 for any other bucket.
                    int user;
                    if(file.mBucketId== App.getInstance().getPublicUid()){
                        user=0;
                    }
                    else
                        user=1;
                    int isDir=0;
                    int errorcode=0;
                    if(file.isDir)
                        isDir=1;
                    List<DMSubTask> subTasks=new ArrayList<>();
                    // The sub-task list is handed over empty here and only filled further down,
                    // after the task has been saved.
                    DMTask task =new DMTask(DMTask.DMTask_Download,isDir,user,
                            DMTask.DMTask_Status_Wait,errorcode,0,file.mSize,System.currentTimeMillis(),
                            file.mPath,des.mPath,subTasks);
                    if(isDownload)
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    else {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }
                    // The task is saved before its sub-tasks are built, and each sub-task is then
                    // linked to this saved task through setDmTask before the batch save below.
                    task.save();
                    if(isDir==1)
                    {
                        List<DMFile> subfiles= FileOperationHelper.getInstance().getAllSubFiles(file);
                        for(DMFile subfile:subfiles)
                        {
                            // Destination keeps the folder layout: the download path, then the
                            // selected folder's name, then whatever FileUtil.pathBelow returns for
                            // the sub-file's parent relative to the folder's path.
                            String mDesPath=des.mPath+File.separator+file.mName+File.separator+FileUtil.pathBelow(subfile.getParent(), file.mPath);
                            // Collapses doubled slashes where the joined pieces meet, e.g. "a//b"
                            // becomes "a/b"; a run of three slashes only shrinks to two.
                            mDesPath=mDesPath.replace("//","/");
                            DMSubTask subTask=new DMSubTask(DMTask.DMTask_Download,user,DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,
                                    subfile.mSize,System.currentTimeMillis(),subfile.mPath,mDesPath);
                            subTask.setDmTask(task);
                            subTasks.add(subTask);
                        }
                        DataSupport.saveAll(subTasks);
                    }
                    tasks.add(task);
                }
                XLog.p("task save end :"+ new Date(System.currentTimeMillis()));
                List<FileDownloadTask> downloadTasks=new ArrayList<>();
                for(DMTask task:tasks){
                    FileDownloadTask downloadTask=new FileDownloadTask(context,task,false);
                    downloadTasks.add(downloadTask);
                }
                // All tasks reach the manager in one call, and only after every task and sub-task
                // row has been written.
                DownloadTaskManager.getInstance().addTask(downloadTasks);

                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(getV().<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        XLog.p("task end :"+ new Date(System.currentTimeMillis()));
                        // DOWNLOAD is recorded as the transmission type only on success, just
                        // before the view callback.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TRANSMISSION_TYPE","DOWNLOAD").apply();
                        getV().onAddTaskSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLog.p("task failed :"+ throwable);
                    }
                });
    }
}
