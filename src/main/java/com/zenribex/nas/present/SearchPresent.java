/*
 * Turns a list of remote files, such as search results, into download tasks for
 * DownloadTaskManager. On an io thread, addTask writes one DMTask per file through LitePal, plus
 * one DMSubTask for every file beneath a chosen folder. It then wraps every saved task in a
 * FileDownloadTask and queues them all in one call. The result arrives on the main thread, where
 * the view's onAddTaskSuccess is called, and errors raised while saving are only logged.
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
import com.zenribex.nas.ui.fragment.SearchFragment;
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

public class SearchPresent extends SPresent<SearchFragment> {

    /**
     * Runs the whole job off the main thread, and files must not be null. When immediately is
     * false, each task is stored paused with the Wi-Fi-only code instead of waiting. An empty list
     * still queues an empty batch and reports success.
     */
    public void addTask(final Context context, final List<DMFile> files, final boolean immediately) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task save start :" + new Date(System.currentTimeMillis()));
                XLog.p("task size :" + files.size());

                List<DMTask> tasks = new ArrayList<>();                     //总任务列表
                for (DMFile file : files) {
                    DMFile des = new DMFile();
                    // Every task downloads into the same local folder taken from
                    // FileOperationHelper; des only holds that path.
                    des.mPath = FileOperationHelper.getInstance().getDownloadPath();
                    int taskUser = 0;
                    // Files from the public bucket get user 0, and any other bucket id gets 1.
                    if (file.mBucketId == App.getInstance().getPublicUid()){    //搜索公共空间中的文件
                        taskUser = 0;
                    } else {
                        taskUser = 1;       //私密空间，或主用户，或子用户
                    }

                    int taskFileType = 0;
                    if (file.isDir) {
                        taskFileType = 1;           //下载文件夹
                    } else {
                        taskFileType = 0;
                    }

                    List<DMSubTask> subTasks = new ArrayList<>();
                    // The task starts waiting with the success code, zero progress and the file's
                    // full size. subTasks is passed in while still empty and is filled below for
                    // folders.
                    DMTask task = new DMTask(DMTask.DMTask_Download, taskFileType, taskUser
                            ,DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,file.mSize
                            ,System.currentTimeMillis(),file.mPath,des.mPath,subTasks);
                    if (immediately){
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    } else {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }

                    // The task is saved on its own before its sub-tasks are built, so its row
                    // exists when each sub-task is tied to it by setDmTask and then saved.
                    task.save();
                    tasks.add(task);

                    if (taskFileType == 1){
                        // A folder is expanded to every file below it, as getAllSubFiles returns
                        // them, and each file becomes one sub-task.
                        List<DMFile> srcFiles = FileOperationHelper.getInstance().getAllSubFiles(file);
                        for (DMFile srcFile : srcFiles) {
                            // The target is the sub-file's parent folder, not the file itself. It
                            // is built from the download path, the folder name, and the parent
                            // path with the leading folder path cut off.
                            String desFile = des.mPath + File.separator + file.mName + File.separator + FileUtil.pathBelow(srcFile.getParent(), file.mPath);   //保存目的地是绝对路径
                            XLog.p("srcFile:" + srcFile.mPath);
                            XLog.p("desFile:" + desFile);

                            DMSubTask subTask = new DMSubTask(DMTask.DMTask_Download, taskUser
                                    ,DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,srcFile.mSize
                                    ,System.currentTimeMillis(),srcFile.mPath,desFile);
                            subTask.setDmTask(task);
                            subTasks.add(subTask);
                        }
                    }

                    // Sub-tasks are saved in one batch per task; for a plain file the list is
                    // empty.
                    DataSupport.saveAll(subTasks);
                }
                XLog.p("task save end :" + new Date(System.currentTimeMillis()));

                List<FileDownloadTask> downloadTasks = new ArrayList<>();
                for (DMTask task : tasks) {
                    // Download tasks are built only after every record is saved, and then they go
                    // to the manager in a single call.
                    FileDownloadTask downloadTask = new FileDownloadTask(context, task, false);

                    downloadTasks.add(downloadTask);
                }

                DownloadTaskManager.getInstance().addTask(downloadTasks);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(getV().<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        XLog.p("task end :" + new Date(System.currentTimeMillis()));
                        getV().onAddTaskSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors end here, including any thrown by the database work above. They
                        // are only logged, and the view is not told.
                        XLog.p("task error :" + throwable);
                    }
                });
    }
}
