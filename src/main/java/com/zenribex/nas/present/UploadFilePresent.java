/*
 * Turns local files chosen by the user into upload tasks aimed at one remote folder and queues
 * them on UploadTaskManager. On an io thread, addTask saves one DMTask per file, plus one
 * DMSubTask per local file inside a chosen folder, then wraps each task in a FileUploadTask. On
 * the main thread it records UPLOAD as the last transfer type in shared preferences and calls the
 * view's onAddTaskSuccess.
 */
package com.zenribex.nas.present;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileUploadTask;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.fragment.UploadFileFragment;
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

public class UploadFilePresent extends SPresent<UploadFileFragment>{
    /**
     * des is the single remote destination for every file, and tags travel with each task. With
     * immediately false, tasks are stored paused with the Wi-Fi-only code. Errors are only logged.
     */
    public void addTask(final Context context, final List<DMFile> files, final DMFile des, final List<String> tags, final boolean immediately) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task upload start :" + new Date(System.currentTimeMillis()));
                List<DMTask> tasks = new ArrayList<>();

                for (DMFile file : files) {
                    int taskUser = 0;
                    // The user flag comes from the destination's bucket, not the source file: 0
                    // for the public bucket and 1 otherwise. The task and its sub-tasks share it.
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
                    DMTask task = new DMTask(DMTask.DMTask_Upload, taskFileType, taskUser
                            ,DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,file.mSize
                            ,System.currentTimeMillis(),file.mPath,des.mPath,subTasks,tags);
                    if (immediately){
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    } else {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }
                    // The task is saved before its sub-tasks are built, so setDmTask below links
                    // them to a stored row. Tasks join the list only after their sub-tasks are
                    // saved.
                    task.save();

                    if (taskFileType == 1){     //保存所有要上传的文件
                        // Folders are walked on the local disk. Each file found becomes a sub-task
                        // whose target is the remote folder, then the chosen folder's name, then
                        // the file's path below that folder.
                        List<DMFile> srcFiles = FileOperationHelper.getInstance().getLocalAllSubFiles(file.mPath);
                        for (DMFile srcFile : srcFiles) {
                            String desFile = des.mPath + File.separator + file.mName + FileUtil.pathBelow(srcFile.mPath, file.mPath);        //保存目的地是绝对路径
                            // Collapses doubled slashes, which appear when the destination is the
                            // root: with des.mPath "/" and a folder named Photos, the start "/" +
                            // "/" + "Photos" becomes "/Photos".
                            desFile = desFile.replace("//","/");
                            DMSubTask subTask = new DMSubTask(DMTask.DMTask_Upload, taskUser
                                    ,DMTask.DMTask_Status_Wait,DMTask.DMTask_CODE_SUCCESS,0,srcFile.mSize
                                    ,System.currentTimeMillis(),srcFile.mPath,desFile);
                            subTask.setDmTask(task);
                            subTasks.add(subTask);
                        }
                    }

                    DataSupport.saveAll(subTasks);
                    tasks.add(task);
                }

                XLog.p("task upload save end :" + new Date(System.currentTimeMillis()));

                List<FileUploadTask> mUploadTasks = new ArrayList<>();
                for (DMTask task : tasks) {
                    FileUploadTask uploadTask = new FileUploadTask(context, task, false);

                    mUploadTasks.add(uploadTask);
                }

                UploadTaskManager.getInstance().addTask(mUploadTasks);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(getV().<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        XLog.p("task upload end :" + new Date(System.currentTimeMillis()));

                        //保存传输文件类型到本地缓存
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TRANSMISSION_TYPE","UPLOAD").apply();
                        // UPLOAD is stored as the transfer type just before this call, on the main
                        // thread, after the tasks are queued.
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
