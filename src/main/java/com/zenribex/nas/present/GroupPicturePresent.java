/*
 * Creates download tasks for the files picked on a group picture screen and queues them with
 * DownloadTaskManager off the main thread. Each file becomes a DMTask; a directory also gets a
 * saved DMSubTask for every file FileOperationHelper finds under it. The tasks are saved together,
 * then wrapped as FileDownloadTask objects and queued in one call. The fragment hears of success
 * on the main thread, while errors are only logged.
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
import com.zenribex.nas.ui.fragment.GroupPictureFragment;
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

public class GroupPicturePresent extends SPresent<GroupPictureFragment> {
    /**
     * Passing immediately as false stores each task paused with the Wi-Fi-only error code; true
     * leaves it waiting.
     */
    public void addTask(final Context context, final List<DMFile> files, final boolean immediately) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task start :" + new Date(System.currentTimeMillis()));
                List<DMTask> listTaskSave = new ArrayList<>();
                for (DMFile file : files) {
                    DMFile des = new DMFile();
                    des.mPath = FileOperationHelper.getInstance().getDownloadPath();
                    int taskUser = 1;
                    // Files whose bucket id matches the public uid get taskUser 0; all others get
                    // 1, and the same value goes to the task and its subtasks.
                    if (file.mBucketId == App.getInstance().getPublicUid()) {
                        taskUser = 0;
                    }
                    int taskFileType = 0;
                    if (file.isDir) {
                        taskFileType = 1;
                    }
                    List<DMSubTask> subTasks = new ArrayList<>();
                    if (taskFileType == 1) {
                        // Only directories expand into subtasks, one per file listed beneath them;
                        // a single file's task has no subtasks.
                        List<DMFile> resList = FileOperationHelper.getInstance().getAllSubFiles(file);
                        for (DMFile rfile : resList) {
                            // The destination joins the download path, the directory's name and
                            // FileUtil.pathBelow of the sub-file's parent against the directory
                            // path.
                            String desPath = des.mPath + File.separator + file.mName + File.separator
                                    + FileUtil.pathBelow(rfile.getParent(), file.mPath);
                            XLog.p("srcFile:" + rfile.mPath);
                            XLog.p("desFile:" + desPath);
                            DMSubTask subTask = new DMSubTask(DMTask.DMTask_Download,
                                    taskUser,
                                    DMTask.DMTask_Status_Wait, DMTask.DMTask_CODE_SUCCESS, 0, rfile.mSize, System.currentTimeMillis(), rfile.mPath, desPath);
                            // Each subtask is stored as soon as it is built, before the batch save
                            // of the parent tasks.
                            subTask.save();
                            subTasks.add(subTask);
                        }
                    }
                    DMTask task = new DMTask(DMTask.DMTask_Download, taskFileType,
                            taskUser,
                            DMTask.DMTask_Status_Wait, DMTask.DMTask_CODE_SUCCESS, 0, file.mSize, System.currentTimeMillis(), file.mPath, des.mPath, subTasks);
                    if(immediately){
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    }else{
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }
                    listTaskSave.add(task);
                }
                // The batch save runs before queuing, so every FileDownloadTask wraps an already
                // stored task.
                DataSupport.saveAll(listTaskSave);
                XLog.p("task save end :" + new Date(System.currentTimeMillis()));
                List<FileDownloadTask> downloadTasks = new ArrayList<>();
                for (DMTask task : listTaskSave) {
                    downloadTasks.add(new FileDownloadTask(context, task, false));
                }
                // The whole list goes to the manager in one call, after which the subscriber emits
                // true and completes.
                DownloadTaskManager.getInstance().addTask(downloadTasks);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).compose(getV().<Boolean>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                XLog.p("task end :" + new Date(System.currentTimeMillis()));
                getV().onAddTaskSuccess();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                XLog.p("task error :" + throwable);
            }
        });
    }
}
