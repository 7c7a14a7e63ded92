/*
 * Runs one backup job from the local file system to the device, either for a single file or for
 * each sub-file of a folder task. It reports progress on the event bus and stores task state
 * through LitePal. The constructor describes the source from the task, and run reloads the task
 * row, then calls backupFile or autoBackupFiles; the folder path calls backupSubFile once per
 * pending sub-file. Each transfer builds a DMBackup whose listener feeds getSpeed and posts
 * progress events. cancel may come from another thread and works through the mCancel flag and the
 * current backup; the cancel code 11 never writes a pause status.
 */
package com.zenribex.nas.filemanager;

import android.content.ContentValues;
import android.util.Log;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMBackup;
import com.zenribex.dmcsdk.model.DMBackupResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.event.BackFinishEvent;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.SubTaskProgressEvent;
import com.zenribex.nas.event.SubTaskStatusEvent;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.event.TaskProgressEvent;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.util.FileInfoUtils;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.crud.DataSupport;

public class FileBackupTask implements Runnable{

    /**
     * Highest whole percentage already reported for the current transfer, so events for small
     * files fire only when it rises; reset to 0 before each transfer.
     */
    int tmp;

    private int mTaskType = 2;
    private OnProgressListener progressListener;
    /**
     * Volatile because cancel writes it from another thread while run and the backup callbacks
     * read it.
     */
    private volatile boolean mCancel;
    /**
     * Stored as the task error code when a cancel turns into a pause; code 11 skips every pause
     * write and pause event.
     */
    private int mCancelCode;
    /**
     * The transfer now running; backupSubFile replaces it per sub-file, and cancel hands it to the
     * backup service so the live transfer is stopped.
     */
    private DMBackup backup;
    private DMFile mSrcFile;
    private DMTask task;

    /**
     * Speed sampling state: the first callback of a transfer stores the baseline bytes and time,
     * and later callbacks measure against that baseline, so the speed is an average since that
     * first callback.
     */
    private boolean isFirst = true;
    private long lastTime = 0;
    private long lastBytes = 0;

    private int lastValue = -1;
    /**
     * Not cleared by initSpeedAction, so a new transfer's first events carry the previous
     * transfer's speed text until a second callback recomputes it.
     */
    private String speed="";

    /**
     * Percentage of the single-file transfer, kept so a pause records how far it got.
     */
    int backupProgress;
    /**
     * Captured once at construction; every status update and event for the parent task uses it,
     * even after run replaces task with a fresh copy.
     */
    private int taskID;


    /**
     * Size and modification time are read only for a plain file that exists; for a folder or a
     * missing file they keep the DMFile defaults.
     */
    public FileBackupTask(DMTask task){
        super();
        this.mTaskType = task.getTaskType();
        this.task = task;

        DMFile src = new DMFile();
        src.mPath = task.getTaskSourcePath();
        this.mSrcFile = src;
        mSrcFile.mName = Kits.File.getFileName(task.getTaskSourcePath());
        if(task.getTaskFileType()  == DMTask.DMTask_Folder){
            mSrcFile.isDir = true;
        }else {
            File file = new File(mSrcFile.mPath);
            if(file.exists()){
                mSrcFile.mLastModify = file.lastModified();
                mSrcFile.mSize = file.length();
            }
        }
        taskID = task.getId();
    }

    public DMTask getTaskInfo(){
        return task;
    }

    /**
     * The flag is set before the service cancel so the callbacks and the sub-file loop see it. If
     * no transfer has started yet, only the flag acts: backupFile returns at its first check, and
     * the folder loop stops before its next sub-file.
     */
    public void cancel(int errorCode){
        XLog.p("TaskCancel in cancel");
        this.mCancel = true;
        this.mCancelCode = errorCode;
        if(backup != null){
            if(App.getInstance().getDeviceUser() != null
                    && App.getInstance().getDeviceUser().getBackupService() != null){
                App.getInstance().getDeviceUser().getBackupService().cancelTask(backup);
            }
        }
    }

    /**
     * Reloads the row eagerly (the true argument) so getSubFiles has the associated sub-tasks; a
     * deleted row ends the run quietly.
     */
    @Override
    public void run(){
        task = DataSupport.find(DMTask.class,task.getId(),true);
        if(task == null){
            Log.e("FileBackupTask","filebackup task run null");
            return;
        }
        XLog.p("task run:"+task.getTaskFileType());
        if(task.getTaskFileType() == DMTask.DMTask_File){
            backupFile();
        }else {
            autoBackupFiles();
        }
    }


    /**
     * A cancel that arrives before the transfer starts becomes a pause with progress 0, unless the
     * code is 11.
     */
    private void backupFile(){
        if(mCancel){
            if(mCancelCode != 11){
                // A fresh DMTask is used only to carry the fields to write; update(taskID) writes
                // those set fields to the existing row.
                DMTask tas = new DMTask();
                tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                tas.setTaskErrorCode(mCancelCode);
                tas.update(taskID);
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 1,0,"",mCancelCode));
            }
            return;
        }
        tmp = 0;
        initSpeedAction();
        XLog.p("backup mSrcFile:"+mSrcFile.mPath);
        String uuid = FileOperationHelper.getInstance().generateFileId(mSrcFile);
        XLog.p("backup uuid:"+uuid);
        ContentValues values = new ContentValues();
        values.put("taskStatus",DMTask.DMTask_Status_Wait);
        values.put("taskProgress",-1);
        // Marks the task waiting with progress -1 before the transfer begins.
        DataSupport.update(DMTask.class,values,task.getId());
        backup = new DMBackup(uuid,mSrcFile.getParentName(), mSrcFile.mPath, new DMBackup.BackupListener() {
            @Override
            public void onProgressChange(long total, long already) {
                if(mCancel && mCancelCode != 11){
                    //取消任务
                    XLog.p("TaskCancel final ret0000:"+mSrcFile.mPath);
                    return;
                }

                getSpeed(already);
                // already is the bytes done. The 1.0 forces floating division, so total=200 and
                // already=50 give 25 rather than 0.
                backupProgress = (int)((already/(1.0*total))*100);
                // Files under 100 MiB post only when the percentage rises, while larger ones post
                // on every callback. For example, total = 50 MiB gives 50 < 100, so the callbacks
                // at 10.2% and 10.8% (both 10) post once.
                if(total/1024/1024<100){
                    if(backupProgress - tmp > 0){
                        tmp = backupProgress;
                        // Called without a null check, so setProgressListener must be called
                        // before run.
                        progressListener.OnProgressChange(mSrcFile.mName,tmp);
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 0,backupProgress,speed,0));
                    }
                }else {
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 0,backupProgress,speed,0));
                }
            }
        });
        DMBackupResult result = App.getInstance().getDeviceUser().getBackupService().backupFile(backup);

        XLog.p("backkk ret:"+result.getResult());
        XLog.p("TaskCancel final ret11111:"+mSrcFile.mPath+" code : "+result.getResult());
        // The run counts as paused only if the service also reports the cancel; any other result
        // is stored as success or error even when the flag is set.
        if(mCancel && mCancelCode != 11 && result.getResult() == DMErrorCode.DM_ERROR_TASK_CANCELED){
            DMTask tas = new DMTask();
            tas.setTaskStatus(DMTask.DMTask_Status_Pause);
            tas.setTaskProgress(backupProgress);
            tas.setTaskErrorCode(mCancelCode);
            tas.update(taskID);
            BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 1,backupProgress,"",mCancelCode));
        }else {
            DMTask tas = new DMTask();

            if(result.getResult() == 0){
                tas.setTaskStatus(DMTask.DMTask_Status_Success);
                tas.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                // LitePal's update skips fields that hold default values, so setToDefault forces
                // the error code column to be written.
                tas.setToDefault("taskErrorCode");
                tas.update(taskID);
                // The status argument follows the row status written beside it: 0 progress, 1
                // pause, 3 success, 4 error.
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 3,100,"",0));
                BusProvider.getBus().post(new BackFinishEvent(mSrcFile));
                // The destination entry is built from the local metadata, so listeners can add the
                // new device file without reloading.
                if(result.getPath() != null){
                    List<DMFile> addList = new ArrayList<>();
                    DMFile desPath = new DMFile(result.getPath(),result.getUserId());
                    desPath.mName = mSrcFile.mName;
                    desPath.mLocation = DMFile.LOCATION_UDISK;
                    desPath.mType = DMFileTypeUtil.getFileCategoryTypeByName(mSrcFile.mName);
                    desPath.mLastModify = mSrcFile.mLastModify;
                    desPath.mSize = mSrcFile.mSize;
                    addList.add(desPath);
                    BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.ADD,addList));
                }
            }else {
                tas.setTaskStatus(DMTask.DMTask_Status_Error);
                tas.setTaskErrorCode(result.getResult());
                tas.update(taskID);
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 4,0,"",result.getResult()));
            }
            BusProvider.getBus().post(new TaskCountChangeEvent());
            tmp = 0;
        }
    }

    /**
     * finished counts sub-files that were already done or that succeeded now. For example, 5 subs
     * with 2 already done and 3 attempted, one of them failing, give finished = 4, so the task is
     * stored as an error.
     */
    private void autoBackupFiles(){
        XLog.p("autoBackupFiles start");
        int finished = 0,waitTaskSize = 0;
        int currentFinishTaskSize = 0;

        List<DMSubTask> subs = task.getSubFiles();
        XLog.p("autoBackupFiles subs:"+subs.size());
        if(subs != null && subs.size()>0){

            ContentValues values = new ContentValues();
            values.put("taskStatus",DMTask.DMTask_Status_Wait);
            values.put("taskProgress",-1);
            DataSupport.update(DMTask.class,values,task.getId());

            // Every pending sub-task is reset to waiting (asynchronously) and counted, so the
            // manager knows the total before the transfers begin.
            for(DMSubTask subTask:subs){
                if(subTask.getTaskStatus() != DMTask.DMTask_Status_Success){
                    subTask.setTaskStatus(DMTask.DMTask_Status_Wait);
                    subTask.updateAsync(subTask.getId());
                    waitTaskSize ++;
                }
            }
            Logger.d("autoBackupFiles waitTaskSize:"+waitTaskSize);
            BackupTaskManager.getInstance().setWaitBackupSize(waitTaskSize);

            for(DMSubTask sub:subs){
                XLog.p("TaskCancel sub mCancel:"+mCancel);
                if(mCancel){
                    break;
                }

                // Already successful sub-files are not sent again, which lets a paused folder task
                // resume where it stopped.
                if(sub.getTaskStatus() != DMTask.DMTask_Status_Success){
                    XLog.p("TaskCancel sub :"+sub.getId());
                    int ret = backupSubFile(sub);
                    if(ret == 0){
                        finished++;
                    }
                    currentFinishTaskSize ++;
                    Logger.d("currentFinishTaskSize :"+currentFinishTaskSize);
                }else if(sub.getTaskStatus() == DMTask.DMTask_Status_Success){
                    finished++;
                }
                // Called on every pass, including skipped sub-files, with the number attempted so
                // far in this run.
                BackupTaskManager.getInstance().setAlreadyBackupSize(currentFinishTaskSize);
            }
        }

        XLog.p("TaskCancel sub end for");
        // An empty sub-file list gives 0 == 0, so that task is stored as a success.
        if(finished == subs.size()){
            //文件夹里面的文件全部备份完成-备份成功
            DMTask save = new DMTask();
            save.setTaskStatus(DMTask.DMTask_Status_Success);
            save.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
            save.setToDefault("taskErrorCode");
            save.setTaskFinishDate(System.currentTimeMillis());
            save.update(taskID);
            XLog.p("autoBackupFiles finished success");
            BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 3,100,"",0));
        }else {
            // When cancelled, except with code 11, status 1 is written here as well as by the
            // progress callback in backupSubFile.
            if(!mCancel) {
                DMTask save = new DMTask();
                save.setTaskStatus(DMTask.DMTask_Status_Error);
                save.setTaskErrorCode(DMTask.DMTask_CODE_FAIL);
                save.setTaskFinishDate(System.currentTimeMillis());
                save.update(taskID);
                XLog.p("autoBackupFiles finished time:" + System.currentTimeMillis());
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 4, 0, "", -1));
            } else if (mCancelCode != 11) {
                DMTask save = new DMTask();
                save.setTaskStatus(DMTask.DMTask_Status_Pause);
                save.setTaskErrorCode(mCancelCode);
                save.update(taskID);
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 1, 0, "", mCancelCode));
            }
        }
        BusProvider.getBus().post(new TaskCountChangeEvent());
    }

    /**
     * Returns the service's result code, and 0 means success. The size comes from the stored
     * sub-task while the modification time is read from disk.
     */
    private int backupSubFile(DMSubTask sub){
        tmp = 0;
        initSpeedAction();

        File srcFile = new File(sub.getTaskSourcePath());
        DMFile src = new DMFile();
        src.mName = srcFile.getName();
        src.mPath  = sub.getTaskSourcePath();
        src.mSize = sub.getTaskSize();
        src.mLastModify = srcFile.lastModified();

        String uuid = FileOperationHelper.getInstance().generateFileId(src);
        XLog.p("backupSubFile:"+uuid);
        backup = new DMBackup(uuid,src.getParentName(), src.mPath, new DMBackup.BackupListener() {
            @Override
            public void onProgressChange(long total, long already) {
                getSpeed(already);
                int pro = (int) ((already / (1.0 * total)) * 100);
                // Large files notify the listener only when the percentage rises, but post the bus
                // events on every callback.
                if (total / 1024 / 1024 < 100) {
                    if (pro - tmp > 0) {
                        tmp = pro;
                        progressListener.OnProgressChange(src.mName, tmp);
                        BusProvider.getBus().post(new SubTaskProgressEvent(sub.getId(), 2, pro));
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 0,pro,speed,0));
                    }
                } else {
                    if (pro - tmp > 0) {
                        tmp = pro;
                        progressListener.OnProgressChange(src.mName,tmp);
                    }
                    BusProvider.getBus().post(new SubTaskProgressEvent(sub.getId(), 2, pro));
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 0, pro,speed,0));
                }

                // While the cancel flag is set, each later callback writes the pause status and
                // progress again.
                if (mCancel && mCancelCode != 11) {
                    XLog.p("TaskCancel in cancel2");
                    DMTask tas = new DMTask();
                    tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                    tas.setTaskProgress(pro);
                    tas.setTaskErrorCode(mCancelCode);
                    tas.update(taskID);
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 1, pro,"",mCancelCode));
                }
            }
        });
        DMBackupResult result = App.getInstance().getDeviceUser().getBackupService().backupFile(backup);
        XLog.p("backkk ret:"+result.getResult());

        Logger.d("sub upload:"+result.getResult()+",task:"+sub.getTaskSourcePath()+",id:"+sub.getId());
        // The fresh instance only carries the fields to write into the row sub.getId().
        DMSubTask subTask = new DMSubTask();
        if(subTask != null) {
            if (result.getResult() == 0) {
                subTask.setTaskStatus(DMTask.DMTask_Status_Success);
                subTask.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                subTask.setToDefault("taskErrorCode");
                subTask.update(sub.getId());
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 0, 100, "",0));
                BusProvider.getBus().post(new SubTaskStatusEvent(sub.getId(), 2, 3));
                if(result.getPath() != null){
                    List<DMFile> addList = new ArrayList<>();
                    DMFile desPath = new DMFile(result.getPath(),result.getUserId());
                    desPath.mName = src.mName;
                    desPath.mLocation = DMFile.LOCATION_UDISK;
                    desPath.mType = DMFileTypeUtil.getFileCategoryTypeByName(src.mName);
                    desPath.mLastModify = src.mLastModify;
                    desPath.mSize = src.mSize;
                    addList.add(desPath);
                    BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.ADD,addList));
                }

            } else {
                // After a cancel nothing is written for the failed sub-file, so it keeps the
                // waiting status set in autoBackupFiles and is retried on the next run.
                if (!mCancel) {
                    subTask.setTaskStatus(DMTask.DMTask_Status_Error);
                    subTask.setTaskErrorCode(result.getResult());
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 2, 0, 0,"",0));
                    BusProvider.getBus().post(new SubTaskStatusEvent(sub.getId(), 2, 4));
                    subTask.update(sub.getId());
                }
            }
        }
        BusProvider.getBus().post(new TaskCountChangeEvent());
        return result.getResult();
    }

    /**
     * Resets the sampling so the next transfer's first callback becomes its own baseline.
     */
    private void initSpeedAction(){
        lastBytes = 0;
        lastTime = 0;
        isFirst = true;
        lastValue = -1;
    }

    private void getSpeed(long already){
        // 文件传输进度发生变化
        if (isFirst) {
            isFirst = false;
            lastBytes = already;
            lastTime = System.currentTimeMillis();
        } else {
            long tmp_time = System.currentTimeMillis() - lastTime;
            long tmp_bytes = already - lastBytes;
            if (tmp_time > 0) {
                // Integer division runs first: 5,500 bytes over 2,000 ms gives 5500/2000 = 2, then
                // 2 × 1000 = 2000 bytes per second.
                long bytePerSencond = tmp_bytes / tmp_time * 1000;
                speed = FileInfoUtils.getLegibilityFileSize(bytePerSencond) + "/s";
            }
        }
    }

    public void setProgressListener(OnProgressListener listener){
        this.progressListener = listener;
    }

    /**
     * Receives the file name and the whole percentage, and is called only when that percentage
     * rises within a transfer.
     */
    public interface OnProgressListener{
        void OnProgressChange(String fileName,int progress);
    }
}
