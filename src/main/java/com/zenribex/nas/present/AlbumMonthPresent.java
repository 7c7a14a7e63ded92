/*
 * Creates download tasks for NAS files picked in the monthly album view and queues them. addTask
 * works on an io thread. A folder first gets its DMSubTask rows saved one at a time, and then its
 * DMTask is built. After the loop, all tasks are saved in one batch, wrapped in FileDownloadTask
 * objects and handed to DownloadTaskManager together. On the main thread, bound to the fragment's
 * lifecycle, the view is told of success; errors are only logged.
 */
package com.zenribex.nas.present;

import android.content.Context;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.FileDownloadTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.fragment.AlbumMonthFragment;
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

public class AlbumMonthPresent extends SPresent<AlbumMonthFragment> {

    /**
     * isDownload true starts tasks as waiting; false stores them paused with the wifi-only error
     * code. No transmission type preference is written on success here.
     */
    public void addTask(Context context, List<DMFile> files, boolean isDownload){
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task start :"+new Date(System.currentTimeMillis()));
                List<DMTask> tasks = new ArrayList<>();
                for(DMFile file:files){
                    DMFile des = new DMFile();
                    des.mPath = FileOperationHelper.getInstance().getDownloadPath();
                    // 0 when the file's bucket id equals the public uid, otherwise 1.
                    int user;
                    if(file.mBucketId== App.getInstance().getPublicUid()){
                        user=0;
                    }
                    else
                        user=1;
                    int isDir=0;
                    if(file.isDir)
                        isDir=1;
                    List<DMSubTask> subTasks=new ArrayList<>();
                    // Sub-tasks are built and saved before the parent DMTask exists, and setDmTask
                    // is not called on them; they reach the parent only through the list given to
                    // its constructor.
                    if(isDir==1)
                    {
                        List<DMFile> subfiles= FileOperationHelper.getInstance().getAllSubFiles(file);
                        for(DMFile subfile:subfiles)
                        {
                            // Destination is the download path, then the folder's name, then
                            // FileUtil.pathBelow of the sub-file's parent relative to the folder
                            // path; doubled slashes are not collapsed here.
                            String mDesPath=des.mPath+File.separator+file.mName+File.separator+FileUtil.pathBelow(subfile.getParent(), file.mPath);

                            XLog.p("srcFile:"+subfile.mPath);
                            XLog.p("desFile:"+mDesPath);
                            DMSubTask subTask=new DMSubTask(DMTask.DMTask_Download,user,DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,
                                    subfile.mSize,System.currentTimeMillis(),subfile.mPath,mDesPath);
                            // Each sub-task is saved on its own, one write per contained file.
                            subTask.save();
                            subTasks.add(subTask);
                        }
                    }
                    DMTask task =new DMTask(DMTask.DMTask_Download,isDir,user,
                            DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,file.mSize,System.currentTimeMillis(),file.mPath,des.mPath,subTasks);
                    if(isDownload)
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    else {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }
                    tasks.add(task);
                }
                // Task rows are written in one batch only after the whole loop, so the sub-task
                // rows for folders are already stored by then.
                DataSupport.saveAll(tasks);
                XLog.p("task save end :"+new Date(System.currentTimeMillis()));

                List<FileDownloadTask> downloadTasks=new ArrayList<>();
                for(DMTask task:tasks){
                    FileDownloadTask downloadTask=new FileDownloadTask(context,task,false);
                    downloadTasks.add(downloadTask);
                }
                // The manager receives all tasks in one call, after they are saved.
                DownloadTaskManager.getInstance().addTask(downloadTasks);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).compose(getV().<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        XLog.p("task end :"+new Date(System.currentTimeMillis()));
                        getV().onAddTaskSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLog.p("task error :"+throwable);
                    }
                });
    }
}
