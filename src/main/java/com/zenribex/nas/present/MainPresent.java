/*
 * Manages transfer tasks for the main screen. It stores download, upload and backup work as DMTask
 * rows, with DMSubTask rows for folder contents, through LitePal, and hands runnable tasks to the
 * upload, download and backup task managers. Each public method does its database and device work
 * on the io scheduler, bound to the fragment's lifecycle, and then calls back into MainFragment on
 * the main thread. Task status and error code are the shared state: initTask and pauseAllTasks
 * move tasks between waiting and paused according to Wi-Fi, and checkAutoBackup keeps one
 * folder-type backup task that gathers new local media as subtasks.
 */
package com.zenribex.nas.present;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.zenribex.nas.event.TaskRefreshEvent;
import com.zenribex.nas.filemanager.BackupTaskManager;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.FileBackupTask;
import com.zenribex.nas.filemanager.FileDownloadTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileUploadTask;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.PhonePower;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.util.FileUtil;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainPresent extends SPresent<MainFragment> {

    /**
     * Builds and saves one download task for each selected file, then queues them all with
     * DownloadTaskManager in a single call. When immediately is false, the tasks are saved paused
     * with the Wi-Fi-only error code and are not set to waiting. On success, the transmission type
     * preference is set to DOWNLOAD and the fragment is notified. Errors are only logged.
     */
    public void addTask(final Context context,final List<DMFile> files,final boolean immediately){
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task save start :"+new Date(System.currentTimeMillis()));
                XLog.p("task size :"+files.size());
                List<DMTask> tasks = new ArrayList<>();
                for (DMFile file : files){
                    DMFile des = new DMFile();
                    // Every task targets the same local download directory. des only carries that
                    // path; it is never saved.
                    des.mPath = FileOperationHelper.getInstance().getDownloadPath();
                    int taskUser;
                    // Files whose bucket id equals the app's public uid get task user 0, and all
                    // others get 1. Subtasks inherit the same value.
                    if(file.mBucketId == App.getInstance().getPublicUid()){
                        taskUser = 0;
                    }else {
                        taskUser = 1;
                    }
                    int taskFileType = 0;
                    if (file.isDir) {
                        taskFileType = 1;
                    }
                    List<DMSubTask> subTasks = new ArrayList<>();
                    int taskErrorCode = 0;
                    long taskSize = file.mSize;
                    long createDate = System.currentTimeMillis();
                    String taskSourcePath = file.mPath;
                    String taskTargetPath = des.mPath;
                    int taskType = 0;
                    // This initial status of 2 is replaced just below, depending on immediately.
                    int taskStatus = 2;
                    DMTask task = new DMTask(taskType, taskFileType, taskUser, taskStatus,
                            taskErrorCode, 0, taskSize, createDate, taskSourcePath, taskTargetPath, subTasks);
                    if(immediately){
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    }else {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }
                    // The parent row is saved first, so it has an id when the subtasks linked to
                    // it through setDmTask are batch-saved.
                    task.save();
                    if (taskFileType == 1) {
                        // A folder becomes one subtask per file returned by getAllSubFiles. All of
                        // them are stored in one saveAll, while files get no subtasks.
                        List<DMFile> subFiles = FileOperationHelper.getInstance().getAllSubFiles(file);
                        for (DMFile sub : subFiles) {
                            int subtask_status = 2;
                            int error = 0;
                            int process = 0;
                            long subtask_size = sub.mSize;
                            long subtask_createdate = System.currentTimeMillis();
                            String subtask_sourcePath = sub.mPath;
                            // The target keeps the folder's own name under the download directory,
                            // followed by the sub-file's parent path relative to the folder, as
                            // FileUtil.pathBelow computes it.
                            String subtask_targetPath = des.mPath+File.separator + file.mName + File.separator + FileUtil.pathBelow(sub.getParent(), file.mPath);
                            // Removes doubled separators that appear when one joined part already
                            // ends or begins with "/". For example, "/dl//Photos" becomes
                            // "/dl/Photos".
                            subtask_targetPath = subtask_targetPath.replace("//","/");
                            DMSubTask subTask = new DMSubTask(taskType, taskUser, subtask_status, error, process, subtask_size,
                                    subtask_createdate, subtask_sourcePath, subtask_targetPath);
                            subTask.setDmTask(task);
                            subTasks.add(subTask);
                        }
                        DataSupport.saveAll(subTasks);
                    }

                    tasks.add(task);
                }
                XLog.p("task save end :"+new Date(System.currentTimeMillis()));
                // Queueing starts only after every task and subtask has been stored, so the
                // managers receive persisted rows.
                List<FileDownloadTask> downloadTasks = new ArrayList<>();
                for (DMTask task : tasks){
                    downloadTasks.add(new FileDownloadTask(context,task,false));
                }
                DownloadTaskManager.getInstance().addTask(downloadTasks);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(getV().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        XLog.p("task end :"+new Date(System.currentTimeMillis()));
                        // Records that the most recently started transfer was a download.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TRANSMISSION_TYPE", "DOWNLOAD").apply();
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
     * Re-queues unfinished work. It runs three passes over tasks whose status is 2 or 0: type 1
     * tasks go to the upload manager, type 0 to the download manager, and type 2 with file type 0
     * to the backup manager. It then handles tasks with status 1. Without Wi-Fi, each task found
     * is saved paused with the Wi-Fi-only code instead of being queued. When the work finishes,
     * the fragment receives onTaskInited. No error callback is attached.
     */
    public void initTask(final Context context){
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<DMTask> uploadTasks = FileOperationHelper.getInstance()
                        .getTasksBySql("select * from DMTask where taskstatus in (?,?) and tasktype =?",
                                "2", "0", "1");
                if(uploadTasks != null && uploadTasks.size() >0){
                    for (DMTask task : uploadTasks) {
                        // Wi-Fi is checked per task, so a connectivity change partway through the
                        // loop can leave some tasks of one batch paused and others queued.
                        if(!Kits.NetWork.isWifiNetWork(App.getInstance())){
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                            task.update(task.getId());
                            continue;
                        }
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                        // LitePal's update skips fields holding Java default values, so
                        // setToDefault is what makes the reset error code actually reach the row.
                        task.setToDefault("taskErrorCode");
                        task.update(task.getId());
                        UploadTaskManager.getInstance().addTask(new FileUploadTask(context, task, false));
                    }
                }
                List<DMTask> downloadTasks = FileOperationHelper.getInstance()
                        .getTasksBySql("select * from DMTask where taskstatus in (?,?) and tasktype =?",
                                "2", "0", "0");
                if(downloadTasks != null && downloadTasks.size() >0){
                    for (DMTask task : downloadTasks) {
                        if(!Kits.NetWork.isWifiNetWork(App.getInstance())){
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                            task.update(task.getId());
                            continue;
                        }
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                        task.setToDefault("taskErrorCode");
                        task.update(task.getId());
                        DownloadTaskManager.getInstance().addTask(new FileDownloadTask(context, task, false));
                    }
                }

                List<DMTask> backupTasks = FileOperationHelper.getInstance()
                        .getTasksBySql("select * from DMTask where taskstatus in (?,?) and tasktype =? and taskfiletype = ?",
                                "2", "0", "2", "0");
                if(backupTasks != null && backupTasks.size() >0){
                    XLog.p("mainpresent addbackupTask :"+backupTasks.size());
                    for (DMTask task : backupTasks) {
                        if(!Kits.NetWork.isWifiNetWork(App.getInstance())){
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                            task.update(task.getId());
                            continue;
                        }
                        // Only tasks whose file type is DMTask_File are reset and queued here.
                        if(task.getTaskFileType() == DMTask.DMTask_File){
                            task.setTaskStatus(DMTask.DMTask_Status_Wait);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                            task.setToDefault("taskErrorCode");
                            task.update(task.getId());
                            FileBackupTask backupTask = new FileBackupTask(task);
                            BackupTaskManager.getInstance().addTask(backupTask);
                        }
                    }
                    XLog.p("mainpresent addbackupTask finish");
                }else {
                    XLog.p("mainpresent addbackupTask null");
                }

                // Status-1 tasks are resumed only on Wi-Fi, and only when their error code is the
                // network-change or Wi-Fi-only code. Tasks with any other code are left as they
                // are.
                List<DMTask> pauseTasks = FileOperationHelper.getInstance()
                        .getTasksBySql("select * from DMTask where taskstatus = ? ", "1");
                if(pauseTasks != null && pauseTasks.size() >0){
                    if(Kits.NetWork.isWifiNetWork(App.getInstance())){
                        for (DMTask task : pauseTasks) {
                            if ((task.getTaskErrorCode() == DMTask.DMTask_CODE_NET_CHANGE ||task.getTaskErrorCode() == DMTask.DMTask_CODE_WIFI_ONLY)){
                                // Backup tasks that are not folders stay paused in this pass.
                                if(task.getTaskType() == DMTask.DMTask_Backup && task.getTaskFileType() != DMTask.DMTask_Folder){
                                    continue;
                                }
                                task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                                task.setToDefault("taskErrorCode");
                                task.update(task.getId());
                                // Each resumed task is routed to the manager that matches its
                                // type. Status is written to the row before queueing, so the
                                // managers see it as waiting.
                                if(task.getTaskType() == DMTask.DMTask_Upload){
                                    UploadTaskManager.getInstance().addTask(new FileUploadTask(context, task, false));
                                }else if(task.getTaskType() == DMTask.DMTask_Download){
                                    DownloadTaskManager.getInstance().addTask(new FileDownloadTask(context, task, false));
                                }else if(task.getTaskType() == DMTask.DMTask_Backup){
                                    if(task.getTaskFileType() != DMTask.DMTask_Folder){
                                        BackupTaskManager.getInstance().addTask(new FileBackupTask(task));
                                    }
                                }
                            }
                        }
                    }else {
                        // Without Wi-Fi, every status-1 task is rewritten with the Wi-Fi-only
                        // code, replacing its earlier reason. A later Wi-Fi pass of this method
                        // will then pick it up.
                        for (DMTask task : pauseTasks) {
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                            task.update(task.getId());
                        }
                    }
                }

                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).compose(getV().bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        getV().onTaskInited();
                    }
                });
    }

    /**
     * When the auto-backup setting equals 1, refreshes the single auto-backup task (task type 2,
     * file type 1). It skips this only while that task is already started or waiting, and creates
     * the task if none exists. The stream always emits 0 on success, so the fragment receives
     * onAutoBackupChecked whether or not anything was added. Failures are only logged.
     */
    public void checkAutoBackup(final Context context){
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                boolean auto_media = App.getInstance().getTaskSetting().getAutoBackup() == 1;
                System.out.println("auto_media:" + auto_media);
                if(auto_media){
                    List<DMTask> tasks = DataSupport
                            .where("tasktype = ? and taskfiletype = ?", "2", "1")
                            .find(DMTask.class,true);
                    if(tasks != null && tasks.size()>0){
                        // Only the first matching row is considered, even if several exist.
                        DMTask task = tasks.get(0);
                        if(!(task.getTaskStatus() == DMTask.DMTask_Status_Start || task.getTaskStatus() == DMTask.DMTask_Status_Wait)){
                            addAutoBackupTask();
                        }
                    }else {
                        addAutoBackupTask();
                    }
                }
                subscriber.onNext(0);
                subscriber.onCompleted();
            }
        }).compose(getV().bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        getV().onAutoBackupChecked();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLog.p("checkAutoBackup error :" + throwable);
                    }
                });


    }

    /**
     * Reuses or creates the folder-type backup task, attaches newly found media as subtasks, and
     * sets its status from the settings. It becomes paused Wi-Fi-only when Wi-Fi is required and
     * absent. Otherwise it becomes paused power-low when low-power mode is on, the phone is not
     * charging and the battery is at or below 15. In all other cases it waits. For example, at 15
     * and unplugged it pauses, and at 16 it waits.
     */
    private void addAutoBackupTask(){
        boolean wifi_only = App.getInstance().getTaskSetting().getWifiOnly() == 1;
        boolean powerLow = App.getInstance().getTaskSetting().getPowerLow() == 1;

        List<DMSubTask> subs;
        DMTask task;
        List<DMSubTask> subTasks;
        List<DMTask> tasks = DataSupport
                .where("tasktype = ? and taskfiletype = ?", "2", "1")
                .find(DMTask.class,true);
        if (tasks != null && tasks.size() > 0) {
            XLog.p("FileBackupTask auto 11");
            task = tasks.get(0);
            subs = task.getSubFiles();
            XLog.p("FileBackupTask auto 11:" + subs.size());
            //已经存在autobackup 任务 如果有新增备份文件 就归类到这个任务里面
            if(subs !=null){
                //保留备份成功文件
                DataSupport.deleteAll(DMSubTask.class,"taskstatus != ? and dmtask_id = ?","3",(task.getId()+""));
            }
            // getAutoBackupFiles saves the new subtasks itself, already linked to this task.
            subTasks = getAutoBackupFiles(task);
            XLog.p("FileBackupTask auto subTasks:" + subTasks.size());
            if(subTasks != null && subTasks.size() > 0){
                XLog.p("FileBackupTask auto id:" + task.getId());
                XLog.p("FileBackupTask auto sub:" + subTasks.size());
                subs.addAll(subTasks);
                // Reloads the task with its associations after the deletes and inserts above,
                // before the status is changed and written back.
                task = DataSupport.find(DMTask.class, task.getId(),true);
                if(wifi_only && !Kits.NetWork.isWifiNetWork(App.getInstance())){
                    task.setTaskStatus(DMTask.DMTask_Status_Pause);
                    task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                }else {
                    PhonePower power= App.getInstance().getPower();
                    if(powerLow && !power.isCharge() &&power.getPower()<=15){
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                    }else {
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    }
                }
                task.setSubFiles(subs);
                task.update(task.getId());
            }


        } else {
            XLog.p("FileBackupTask auto 22");
            subTasks = new ArrayList<>();
            // The new task is a public folder backup. Its source path holds the localized
            // auto-backup label, its target is empty and its size is zero.
            task = new DMTask(DMTask.DMTask_Backup, DMTask.DMTask_Folder, DMTask.DMTask_Public, DMTask.DMTask_Status_Wait,
                    DMTask.DMTask_CODE_SUCCESS, 0,0, System.currentTimeMillis(),
                    App.getInstance().getString(R.string.DM_Backup_Select_Auto),"", subTasks);
            if(wifi_only && !Kits.NetWork.isWifiNetWork(App.getInstance())){
                task.setTaskStatus(DMTask.DMTask_Status_Pause);
                task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
            }else {
                PhonePower power= App.getInstance().getPower();
                if(powerLow && !power.isCharge() &&power.getPower()<=15){
                    task.setTaskStatus(DMTask.DMTask_Status_Pause);
                    task.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                }else {
                    task.setTaskStatus(DMTask.DMTask_Status_Wait);
                }
            }
            // The task is saved before the scan, so the subtasks that getAutoBackupFiles stores
            // can link to its id.
            task.save();
            subTasks = getAutoBackupFiles(task);

        }
        // Only new subtasks count. Subtasks kept from earlier runs do not cause the task to be
        // queued.
        if(task.getTaskStatus() == DMTask.DMTask_Status_Wait &&subTasks != null && subTasks.size() >0){
            FileBackupTask backupTask = new FileBackupTask(task);
            BackupTaskManager.getInstance().addTask(backupTask);
            XLog.p("add auto tasks ");
        }else {
            // Reached when the status is not waiting or no new subtasks were found. The task is
            // then stored as succeeded with the success code.
            task.setTaskStatus(DMTask.DMTask_Status_Success);
            task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
            task.save();
            XLog.p("not add auto tasks ");
        }
    }

    /**
     * Scans only the top level of each configured folder for pictures and videos that the settings
     * allow. It drops files already recorded as the source of a type-2 task or subtask, then asks
     * the device's backup service which of the remaining file ids to back up. It saves one waiting
     * private subtask per selected file, linked to task. Because the method is synchronized,
     * concurrent calls on this presenter run one after another.
     */
    private synchronized List<DMSubTask> getAutoBackupFiles(DMTask task) {
        List<DMSubTask> subTasks = new ArrayList<>();
        List<DMFile> files;
        files = new ArrayList<>();
        List<String> mFolders = App.getInstance().getTaskSetting().getDirPaths();
        if(mFolders ==null){
            mFolders =new ArrayList<>();
        }
        boolean bakImage = App.getInstance().getTaskSetting().getBackPic() == 1;
        boolean bakVideo = App.getInstance().getTaskSetting().getBackVideo() == 1;


        for (String folder : mFolders) {
            // listFiles returns null for a missing or unreadable path, and such folders are
            // skipped.
            File[] lists = new File(folder).listFiles();
            if(lists != null && lists.length >0){
                for (File file : lists) {
                    if (!file.isDirectory()) {
                        DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByName(file.getName());
                        if(type == DMFileCategoryType.E_PICTURE_CATEGORY){
                            if(bakImage){
                                DMFile back = new DMFile();
                                back.mName = file.getName();
                                back.mPath = file.getPath();
                                back.mLocation = DMFile.LOCATION_LOCAL;
                                back.mLastModify = file.lastModified();
                                back.mSize = file.length();
                                back.mType = type;
                                // Pictures of 1024 bytes or less are skipped, while videos have no
                                // size floor. For example, a 1024-byte picture is dropped and a
                                // 1025-byte picture is kept.
                                if(back.mSize >1024){
                                    files.add(back);
                                }
                            }
                        }else if(type == DMFileCategoryType.E_VIDEO_CATEGORY){
                            if(bakVideo){
                                DMFile back = new DMFile();
                                back.mName = file.getName();
                                back.mPath = file.getPath();
                                back.mLocation = DMFile.LOCATION_LOCAL;
                                back.mLastModify = file.lastModified();
                                back.mSize = file.length();
                                back.mType = type;
                                files.add(back);
                            }

                        }

                    }

                }
            }
        }
        List<String> infos = new ArrayList<>();
        // The database lookups make repeated runs skip files that were already turned into backup
        // work.
        for (DMFile file : files) {
            List<DMTask> tasks = DataSupport
                    .where("tasktype = ? and tasksourcepath = ?", "2", file.mPath)
                    .find(DMTask.class);
            if(tasks != null && tasks.size() >0){
                continue;
            }
            List<DMSubTask> subtasks = DataSupport
                    .where("tasktype = ? and tasksourcepath = ?", "2", file.mPath)
                    .find(DMSubTask.class);
            if (subtasks != null && subtasks.size() > 0) {
                continue;
            }
            // Only ids of files not yet recorded locally are sent to the backup service.
            String uuid = FileOperationHelper.getInstance().generateFileId(file);
            infos.add(uuid);
        }

        List<DMFile> backupFiles = new ArrayList<>();
        if (infos.size() > 0) {
            Logger.d("filterBackupFiles start!!!");
            DMBackupFilesResult result = App.getInstance().getDeviceUser().getBackupService().filterBackupFiles(infos);
            if (result != null) {
                Logger.d("filterBackupFiles result : " + result.getErrorCode() + " backupList size : " + result.getBackupList());
            }
            // A null result, a non-zero error code or a null list yields no subtasks.
            if (result != null && result.getErrorCode() == 0 && result.getBackupList() != null) {
                List<String> uuids = result.getBackupList();
                // Each file's id is regenerated here and kept only if it appears in the list
                // returned by the service.
                for (DMFile file : files) {
                    String id = FileOperationHelper.getInstance().generateFileId(file);
                    if (uuids.contains(id)) {
                        backupFiles.add(file);
                    }
                }
            }
        }

        if (backupFiles.size() > 0) {
            for (DMFile backupFile : backupFiles) {
                // The destination is the phone's model name followed by a pictures folder, or by a
                // videos folder for video files.
                String desPath = Build.MODEL+File.separator + "我的图片";
                if(backupFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    desPath = Build.MODEL+File.separator + "我的视频";
                }
                // The file's last-modified time is passed where addTask passes the current time as
                // the creation date.
                DMSubTask subTask = new DMSubTask(DMTask.DMTask_Backup, DMTask.DMTask_Private, DMTask.DMTask_Status_Wait, DMTask.DMTask_CODE_SUCCESS, 0, backupFile.mSize,
                        backupFile.mLastModify, backupFile.mPath, desPath);
                subTask.setDmTask(task);
                subTasks.add(subTask);
            }
            DataSupport.saveAll(subTasks);
        }
        XLog.p("mainpresent subfiles:"+subTasks.size());
        return subTasks;
    }

    /**
     * Empties all three managers' queues and posts a cancel event for each task type value used
     * here. It then, on the io scheduler, marks every task with status 2 or 0 as paused with the
     * network-change code, and posts TaskRefreshEvent when done. That code is one that initTask's
     * Wi-Fi pass resumes.
     */
    public void pauseAllTasks(){
        XLog.d("pauseAllTasks","pausetask");
        // The queues are cleared before the cancel events are posted and before the rows are
        // rewritten.
        UploadTaskManager.getInstance().clear();
        DownloadTaskManager.getInstance().clear();
        BackupTaskManager.getInstance().clear();
        BusProvider.getBus().post(new TaskCancelCurrentEvent(2,-5));
        BusProvider.getBus().post(new TaskCancelCurrentEvent(0,-5));
        BusProvider.getBus().post(new TaskCancelCurrentEvent(1,-5));
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<DMTask> tasks = FileOperationHelper.getInstance()
                        .getTasksBySql("select * from DMTask where taskstatus in (?,?)",
                                "2", "0");
                if(tasks != null && tasks.size()>0){
                    for(DMTask task :tasks){
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_NET_CHANGE);
                        task.update(task.getId());
                    }
                }
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).compose(getV().bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        BusProvider.getBus().post(new TaskRefreshEvent());
                    }
                });
    }
}
