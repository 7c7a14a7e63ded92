/*
 * Runs one queued download from the device to local storage on a worker thread via run(), either a
 * single file or a folder whose subtasks are stored with the task. Each transfer goes to the
 * device user's storage service through a DMDownload whose listener turns byte counts into
 * percentage and speed, posted as bus events; outcomes are written back to the task rows with
 * LitePal and announced with TaskProgressEvent and TaskCountChangeEvent. When the local target
 * already exists and the task has not started, the worker blocks on a one-permit semaphore until
 * the main-thread handler applies a remembered choice or a dialog answer, then skips or goes on.
 * cancel() sets a flag checked before the transfer, inside the listeners and between folder
 * subtasks.
 */
package com.zenribex.nas.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zenribex.dmcsdk.model.DMDownload;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.SubTaskProgressEvent;
import com.zenribex.nas.event.SubTaskStatusEvent;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.event.TaskProgressEvent;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.widget.dialog.MsgWidthCheckBoxDialog;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.SpUtil;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.crud.DataSupport;

/**
 * 下载任务
 */

public class FileDownloadTask implements Runnable {
    private Context mContext;
    private DMTask task;
    /**
     * Volatile because cancel() may run on another thread while the worker reads this flag in the
     * progress listeners and in the subtask loop.
     */
    private volatile boolean mCancel;//是否主动取消
    private DMFile mSrcFile;
    private DMFile mDesPath;
    private int taskID;
    private int mCancelCode;  //取消的错误码
    /**
     * When false, an existing local target fails the task with DMTask_CODE_EXIST instead of asking
     * what to do.
     */
    private boolean showExist;
    private int mTaskType = 0;
    private String mSameFile;
    /**
     * Highest percentage already posted for the current single file; used to post only rising
     * values for files under 100 MiB.
     */
    private int tmp;
    public static final int OP_SKIP = 1;
    public static final int OP_OVERWRITE = 2;
    /**
     * Same-name choice the worker reads after the semaphore handshake; set by the main-thread
     * handler or by a dialog button.
     */
    private int mSameRet = OP_SKIP;
    /**
     * Holds the transfer currently running so cancel() can pass it to the storage service; folder
     * downloads replace it for each subtask.
     */
    private DMDownload downloadTask;
    /**
     * Bound to the main looper so the same-name dialog is shown on the UI thread while the worker
     * thread waits.
     */
    private Handler mHandler;
    /**
     * One permit: the worker takes it, then blocks on a second acquire until the handler or a
     * dialog button releases it.
     */
    private Semaphore semp;

    public FileDownloadTask(Context context, DMTask task, boolean show){
        this.mContext = context;
        this.task = task;
        this.showExist = show;
        semp = new Semaphore(1);

        mTaskType = task.getTaskType();

        // Type 2 selects the hide-space uid, DMTask_Private the client uid, and anything else
        // keeps the public uid; downloadSubFile and createAllDirs pick the uid the same way.
        long userid = App.getInstance().getPublicUid();
        if (task.getTaskUserType() == 2){
            userid = App.getInstance().getHideSpaceUid();
        } else if (task.getTaskUserType() == DMTask.DMTask_Private){
            userid = App.getInstance().getClientUid();
        }
        mSrcFile = new DMFile(task.getTaskSourcePath(), userid);
        mSrcFile.mName = Kits.File.getFileName(task.getTaskSourcePath());
        // run() chooses between file and folder download on this flag alone.
        if (task.getTaskFileType() == DMTask.DMTask_Folder){
            mSrcFile.isDir = true;
        }
        DMFile des = new DMFile();
        des.mPath = task.getTaskTargetPath();
        mDesPath = des;
        taskID = task.getId();

        mHandler = new Handler(mContext.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A remembered choice of OP_SKIP or OP_OVERWRITE is applied at once and wakes the
                // worker; any other stored value, such as the -1 the dialog writes when its box is
                // unchecked, leads to the dialog.
                mSameRet = SpUtil.getInt("TRANSMISSION_OPERATION","DOWNLOAD_WITH_SAME_OPERATION");
                if(mSameRet == OP_SKIP || mSameRet == OP_OVERWRITE){
                    semp.release();
                }else{
                    onSameFileDialog();
                }
            }
        };
    }

    public DMTask getTaskInfo() {
        return task;
    }

    /**
     * Only sets the flag and the code before a transfer exists; once downloadTask is set and the
     * device user and its storage service are present, it also asks that service to stop the
     * running transfer.
     */
    public void cancel(int errorCode) {
        mCancel = true;
        mCancelCode = errorCode;
        Logger.d(" download cancel:" + task.getId());
        if (downloadTask != null && App.getInstance().getDeviceUser() != null && App.getInstance().getDeviceUser().getStorageService() != null){
            App.getInstance().getDeviceUser().getStorageService().cancelTask(downloadTask);
        }
    }

    @Override
    public void run() {
        if (!mSrcFile.isDir) {
            downloadFile(mSrcFile, mDesPath.mPath);
        } else {
            downloadFolder(mSrcFile, mDesPath.mPath);
        }
    }

    /**
     * Checks for an existing local file, records the task as waiting, runs the transfer through
     * the storage service and writes the result to the task row before posting the final events.
     */
    private void downloadFile(final DMFile srcFile, String savePath) {
        XLog.p("downloadFile");
        // Resets the rising-progress counter and the speed baseline so values from a previous
        // transfer do not filter or skew this one.
        tmp = 0;
        initSpeedAction();

        File localFile = new File(savePath + File.separator + srcFile.mName);

        if(localFile.exists()){
            XLog.p("downloadFile showExist");
            if(showExist == false){//不显示已存在提示
                DMTask task = new DMTask();
                task.setTaskStatus(DMTask.DMTask_Status_Error);//标记任务失败，因为文件已存在
                task.setTaskErrorCode(DMTask.DMTask_CODE_EXIST);
                // LitePal update on a fresh model writes only the fields set here to the row with
                // taskID; the local variable hides the task field.
                task.update(taskID);

                BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 4, 0, "", -2));
                BusProvider.getBus().post(new TaskCountChangeEvent());
                return;
            }
            // Only a task that has not started (progress 0 or -1) asks; a resumed task with other
            // progress goes on and downloads over the existing file.
            if(task.getTaskProgress() == 0 || task.getTaskProgress() == -1){//此文件下载还未开始或正在等待状态,下载开始前询问同名处理
                try {
                    XLog.p("downloadFile showExist11");
                    // Takes the single permit so the second acquire below blocks until the main
                    // thread releases it from the handler or the dialog.
                    semp.acquire();

                    mSameFile = srcFile.mName;
                    mHandler.sendEmptyMessage(1000);//在主线程询问同名处理方式

                    semp.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                XLog.p("downloadFile showExist22");
                // OP_SKIP deletes the task row and reports it done at 100 with code 0;
                // OP_OVERWRITE falls through to the normal download.
                if(mSameRet == OP_SKIP){//直接跳过此文件
                    XLog.p("downloadFile showExist33");
                    DataSupport.delete(DMTask.class, taskID);
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 3, 100, "", 0));
                    BusProvider.getBus().post(new TaskCountChangeEvent());
                    return;
                }
            }
        }else{
            if (!localFile.exists()) {//创建文件夹
                File dirFile = new File(savePath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
            }
        }


        // Marks the row waiting with progress -1, the same state the same-name check treats as not
        // started.
        ContentValues values = new ContentValues();//更新本条下载为进行中状态
        values.put("taskStatus", DMTask.DMTask_Status_Wait);
        values.put("taskProgress", -1);
        DataSupport.update(DMTask.class, values, taskID);

        downloadTask = new DMDownload(srcFile, savePath, new DMDownload.DownloadListener() {
            @Override
            public void onProgressChange(long max, long current) {
                getSpeed(current);
                // Example: 512 of 2048 bytes gives 0.25 * 100 = 25 after the cast.
                int progress = (int)(current/(max*1.0)*100);
                // Integer division: a file of 104857599 bytes gives 99 and is filtered, so it
                // posts only when the percentage rises, e.g. 52 after 51; files of 100 MiB or more
                // post on every callback.
                if (max/1024 /1024 < 100) { // 过滤回调较快的情况
                    if (progress - tmp > 0)            //保证progress在增长状态
                    {
                        tmp = progress;
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 0, progress, speed, 0));
                    }
                } else {            //大于100M文件
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 0, progress, speed, 0));
                }


                // Each callback after a cancel writes the paused state with the current
                // percentage; the third event argument takes 0 for progress, 1 for pause, 3 for
                // done and 4 for error in this class.
                if (mCancel&&mCancelCode!= 11){//主动点击取消操作,同名取消不更新数据库
                    DMTask tas = new DMTask();
                    tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                    tas.setTaskProgress(progress);
                    tas.setTaskErrorCode(mCancelCode);
                    tas.update(taskID);
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 1, progress, "", mCancelCode));
                }
            }
        });
        Logger.d(" nativeCancelFileTask getUid:" + downloadTask.getUid());
        // Checked after downloadTask is assigned, so a cancel that came earlier stops the task
        // here and one that comes later can reach the service through cancelTask.
        if (mCancel) {//已被取消,不再开始下载
            if (mCancelCode != 11) {
                DMTask tas = new DMTask();
                tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                tas.setTaskErrorCode(mCancelCode);
                tas.update(taskID);
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 1, 0, "", mCancelCode));
            }
            BusProvider.getBus().post(new TaskCountChangeEvent());
            return;
        }
        // The returned value is taken as the final outcome: 0 is success, any other value is
        // stored as the error code.
        int ret = App.getInstance().getDeviceUser().getStorageService().download(downloadTask);//开始下载
        Logger.d("download ret:" + ret);
        DMTask tas = new DMTask();
        if (ret == 0) {
            tas.setTaskStatus(DMTask.DMTask_Status_Success);
            tas.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
            // LitePal skips default-valued fields on update, so setToDefault is what actually
            // writes the error-code column back to its default.
            tas.setToDefault("taskErrorCode");
            tas.setTaskFinishDate(System.currentTimeMillis());
            tas.update(taskID);
            refreshSytemDataBase(localFile.getAbsolutePath());
            BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 3, 100, "", ret));
        } else {
            // After a cancel the paused state written by the listener stays; no error is recorded.
            if(!mCancel){
                tas.setTaskStatus(DMTask.DMTask_Status_Error);
                tas.setTaskErrorCode(ret);
                tas.update(taskID);
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 4, 0, "", ret));
            }
        }
        BusProvider.getBus().post(new TaskCountChangeEvent());
        tmp = 0;
    }

    /**
     * Reloads the folder task with its subtasks, handles an existing local folder, creates the
     * local directory tree on a fresh start and then downloads the subtasks one after another.
     */
    private void downloadFolder(DMFile srcFile, String desFolder) {
        XLog.p("downloadFolder des:" + desFolder);

        XLog.p("downloadFolder start:" + new Date(System.currentTimeMillis()));

        // Passing true loads the associated subtasks eagerly, which the checks below and
        // startDownloadFolderSubTasks read.
        task = DataSupport.find(DMTask.class, taskID, true);//从数据库加载，包括子任务

        XLog.p("downloadFolder start1:" + new Date(System.currentTimeMillis()));

        int i = 0;
        String newFolderName = null;

        File localFile = new File(desFolder + File.separator + srcFile.mName);//本次下载文件

        if(localFile.exists()){//本地文件/文件夹已存在
            if(showExist == false){//不显示已存在提示
                // The folder counts as not started only when progress is 0 and the first subtask
                // still waits; a resumed folder, or one without subtasks, skips the existence
                // check.
                if(task.getTaskProgress() == 0 && task.getSubFiles() != null && task.getSubFiles().size() > 0 //此文件夹下载还未开始或正在等待状态
                        && task.getSubFiles().get(0).getTaskStatus() == DMTask.DMTask_Status_Wait){//第一个子任务仍在等待
                    DMTask task = new DMTask();
                    task.setTaskStatus(DMTask.DMTask_Status_Error);//标记任务失败，因为文件夹已存在
                    task.setTaskErrorCode(DMTask.DMTask_CODE_EXIST);
                    task.update(taskID);

                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 4, 0, "", -2));
                    BusProvider.getBus().post(new TaskCountChangeEvent());
                    return;
                }
            }else{
                if(task.getTaskProgress() == 0 && task.getSubFiles() != null && task.getSubFiles().size() > 0 //此文件夹下载还未开始或正在等待状态
                        && task.getSubFiles().get(0).getTaskStatus() == DMTask.DMTask_Status_Wait){//第一个子任务仍在等待，下载开始前询问同名处理
                    try {
                        XLog.p("downloadFolder showExist11");
                        semp.acquire();

                        mSameFile = srcFile.mName;
                        mHandler.sendEmptyMessage(1000);//在主线程询问同名处理方式

                        semp.acquire();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // OP_SKIP removes the row and reports done with progress 0; OP_OVERWRITE
                    // continues into the existing folder.
                    if(mSameRet == OP_SKIP){//直接跳过，也不需要重命名
                        DataSupport.delete(DMTask.class, taskID);
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 3, 0, "", 0));
                        BusProvider.getBus().post(new TaskCountChangeEvent());
                        return;
                    }
                }
            }
        }else{//文件夹不存在则创建
            // mkdir creates only the last level, so desFolder itself must already exist for this
            // to succeed.
            localFile.mkdir();
        }

        for (DMSubTask subTask : task.getSubFiles() ) {
            if(i != 0) {
                String desPath = desFolder + File.separator + newFolderName;
                XLog.p("ssssave:" + desPath);
                if (subTask != null) {
                    subTask.setTaskTargetPath(desPath);
                }
            }
        }

        XLog.p("downloadFolder start2:" + new Date(System.currentTimeMillis()));
        // Same not-started test as above, so the remote folder tree is mirrored locally only on a
        // fresh start.
        if(task.getTaskProgress() == 0 && task.getSubFiles() != null && task.getSubFiles().size() > 0 //此文件夹下载还未开始或正在等待状态
                && task.getSubFiles().get(0).getTaskStatus() == DMTask.DMTask_Status_Wait){
            createAllDirs();
        }


        XLog.p("downloadFolder start3:" + new Date(System.currentTimeMillis()));


        ContentValues values = new ContentValues();//更新本条任务下载为进行中状态
        values.put("taskStatus", DMTask.DMTask_Status_Wait);
        values.put("taskProgress", -1);
        DataSupport.update(DMTask.class, values, taskID);


        // Returns true only if every subtask is in the success state at the end; a cancel returns
        // false.
        boolean ret = startDownloadFolderSubTasks(task.getSubFiles());//开始下载所有子任务
        DMTask tas = new DMTask();
        if (ret) {
            tas.setTaskStatus(DMTask.DMTask_Status_Success);
            tas.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
            tas.setToDefault("taskErrorCode");
            tas.setTaskFinishDate(System.currentTimeMillis());
            tas.update(taskID);
            BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 3, 100, "", 0));
        } else {
            // A cancelled folder keeps the paused state written by the listener; otherwise it is
            // marked DMTask_CODE_FAIL and -1 is posted as the code.
            if(!mCancel){
                tas.setTaskStatus(DMTask.DMTask_Status_Error);
                tas.setTaskErrorCode(DMTask.DMTask_CODE_FAIL);
                tas.update(taskID);
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 4, 0, "", -1));
            }
        }
        BusProvider.getBus().post(new TaskCountChangeEvent());
        tmp = 0;
    }


    /**
     * Downloads subtasks one by one in list order and counts successes; an empty list gives 0 == 0
     * and returns true.
     */
    private boolean startDownloadFolderSubTasks(List<DMSubTask> allSubTasks) {
        XLog.p("downloadFolder start 4:" + new Date(System.currentTimeMillis()));
        // Resets every unfinished subtask to waiting; the writes are asynchronous, while the loop
        // below reads the in-memory status.
        for (DMSubTask subTask : allSubTasks ) {//先把所有子任务都刷新为排队中状态
            if (subTask.getTaskStatus() != DMTask.DMTask_Status_Success) {
                subTask.setTaskStatus(DMTask.DMTask_Status_Wait);
                subTask.updateAsync(subTask.getId());
            }
        }
        int successCount = 0;
        XLog.p("downloadFolder start 5:" + new Date(System.currentTimeMillis()));
        XLog.p("startDownloadFolderSubTasks:" + allSubTasks.size());
        for(DMSubTask subTask : allSubTasks) {
            if(subTask.getTaskStatus() == DMTask.DMTask_Status_Success){//此前可能已经下载成功,直接计数加一
                if(subTask.getTaskStatus() == DMTask.DMTask_Status_Success) {
                    successCount++;
                }
            }else{
                int ret = downloadSubFile(subTask);//开始主动下载
                // Checked after each transfer, so a cancel leaves the remaining subtasks untouched
                // and stops the folder at once.
                if(mCancel){//已被取消
                    return false;
                }
                if (ret == 0) {
                    successCount++;
                }
            }
        }
        // Example: 5 subtasks, 2 done before and 3 returning 0 gives 5 == 5; one nonzero return
        // gives 4 and false.
        return (successCount == allSubTasks.size());
    }

    /**
     * Rising-progress counter for the current subtask, separate from tmp used by single-file
     * downloads.
     */
    private int temp;

    //主动下载子任务方法
    private int downloadSubFile(final DMSubTask subTask) {
        temp = 0;
        initSpeedAction();

        long taskUser = App.getInstance().getPublicUid();
        if (subTask.getTaskUserType() == 2){
            taskUser = App.getInstance().getHideSpaceUid();
        } else if (subTask.getTaskUserType() == DMTask.DMTask_Private){
            taskUser = App.getInstance().getClientUid();
        }

        DMFile srcFile = new DMFile(subTask.getTaskSourcePath(), taskUser);
        String savePath = subTask.getTaskTargetPath();

        // The target path is the directory passed to DMDownload as the save location, so it is
        // created first.
        File localFile = new File(savePath);
        if (!localFile.exists()) {//创建文件夹
            localFile.mkdirs();
        }


        downloadTask = new DMDownload( srcFile, savePath, new DMDownload.DownloadListener() {
            @Override
            public void onProgressChange(long max, long current) {
                getSpeed(current);
                int progress = (int)(current/(max*1.0)*100);
                if (max/1024/1024 < 100) { // 过滤回调较快的情况
                    if (progress - temp > 0)            //保证progress在增长状态
                    {
                        temp = progress;
                        // The folder's progress event carries the current subtask's percentage,
                        // not a share of the whole folder.
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 0, progress, speed, 0));
                        BusProvider.getBus().post(new SubTaskProgressEvent(subTask.getId(), 0, progress));
                    }
                } else {            //大于100M文件
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 0, progress, speed, 0));
                    BusProvider.getBus().post(new SubTaskProgressEvent(subTask.getId(), 0, progress));
                }

                // A cancel updates the parent folder row with taskID, not the subtask row.
                if (mCancel&&mCancelCode!= 11) {//主动点击取消操作,同名取消不更新数据库
                    DMTask tas = new DMTask();
                    tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                    tas.setTaskProgress(progress);
                    tas.setTaskErrorCode(mCancelCode);
                    tas.update(taskID);
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 1, progress, "", mCancelCode));
                }
            }
        } );
        int ret = App.getInstance().getDeviceUser().getStorageService().download(downloadTask);//开始下载
        Logger.d("sub download:" + ret + ",task:" + subTask.getTaskSourcePath() + ",id:" + subTask.getId());
        DMSubTask sub = new DMSubTask();
        if (sub != null) {
            if (ret == 0) {  //下载成功
                sub.setTaskStatus(DMTask.DMTask_Status_Success);
                sub.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                sub.setToDefault("taskErrorCode");
                sub.setTaskFinishDate(System.currentTimeMillis());
                sub.update(subTask.getId());
                // Status 0 with progress 100 keeps the folder shown as running; the subtask alone
                // is reported done with status 3.
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 0, 100, "", 0));
                BusProvider.getBus().post(new SubTaskStatusEvent(subTask.getId(), 0, 3));
            } else { //下载失败
                // On cancel the subtask row keeps the waiting status set before the loop.
                if(!mCancel) {
                    sub.setTaskStatus(DMTask.DMTask_Status_Error);
                    sub.setTaskErrorCode(ret);
                    sub.update(subTask.getId());
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 0, 0, 0, "", 0));
                    BusProvider.getBus().post(new SubTaskStatusEvent(subTask.getId(), 0, 4));
                }
            }
        }
        temp = 0;
        return ret;
    }

    /**
     * Mirrors the remote folder tree under the local target: each subfolder path below srcPath, as
     * FileUtil.pathBelow gives it, is appended to the target path plus the folder name and created
     * if missing.
     */
    private void createAllDirs() {
        String srcPath = task.getTaskSourcePath();
        String desPath = task.getTaskTargetPath();

        long userid = App.getInstance().getPublicUid();
        if (task.getTaskUserType() == 2){
            userid = App.getInstance().getHideSpaceUid();
        } else if (task.getTaskUserType() == DMTask.DMTask_Private){
            userid = App.getInstance().getClientUid();
        }
        DMFile file = new DMFile(srcPath, userid);
        String name = FileUtil.getFileNameFromPath(srcPath);
        // Ensures a separator so the folder name does not run into the target path.
        if(!desPath.endsWith("/")){
            desPath = desPath + "/";
        }

        //create all dirs
        List<DMFile> subFolders = FileOperationHelper.getInstance().getAllSubFolders(file);
        if (subFolders != null) {
            for (DMFile folder : subFolders) {
                String des = desPath + name + FileUtil.pathBelow(folder.mPath, srcPath);
                XLog.p("create dir:" + des);
                File dir = new File(des);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }

    }

    /**
     * Shows the same-name prompt on the main thread; either button sets mSameRet and releases the
     * semaphore, which lets the waiting worker go on.
     */
    public void onSameFileDialog() {
        XLog.p("onSameFileDialog");
        final MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(mContext);
        dialog.setMessage(String.format(mContext.getString(R.string.DM_Remind_Operate_SameFile),mSameFile));
        dialog.setTitleContent(mContext.getString(R.string.DM_Remind_Tips));
        dialog.setCheckText(mContext.getString(R.string.DM_Task_Confirm_Operate));
        dialog.setLeftBtn(mContext.getString(R.string.DM_Task_Confirm_Rename),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                // A checked box stores the choice so later conflicts apply it without asking;
                // unchecked stores -1, which makes the handler ask again.
                if(dialog.getChecked()){
                    SpUtil.put("TRANSMISSION_OPERATION","DOWNLOAD_WITH_SAME_OPERATION", OP_OVERWRITE);
                } else {
                    SpUtil.put("TRANSMISSION_OPERATION","DOWNLOAD_WITH_SAME_OPERATION",-1);
                }
                mSameRet = OP_OVERWRITE;
                semp.release();
            }
        });
        dialog.setRightBtn(mContext.getString(R.string.DM_Task_Confirm_Jump),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                if(dialog.getChecked()){
                    SpUtil.put("TRANSMISSION_OPERATION","DOWNLOAD_WITH_SAME_OPERATION",OP_SKIP);
                } else {
                    SpUtil.put("TRANSMISSION_OPERATION","DOWNLOAD_WITH_SAME_OPERATION",-1);
                }
                mSameRet = OP_SKIP;
                semp.release();
            }
        });
        dialog.show();
    }

    /**
     * Makes the finished file visible to the system media store: from KitKat on it scans the
     * single path, before it broadcasts ACTION_MEDIA_MOUNTED for all external storage.
     */
    private void refreshSytemDataBase(String path)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
        } else {
            MediaScannerConnection.scanFile(mContext, new String[] { path }, null, null);
        }
    }

    /**
     * Speed state reset by initSpeedAction at the start of each transfer; speed keeps its last
     * text until a new value is computed.
     */
    private long lastTime = 0;
    private boolean isFirst = true;
    private long lastBytes = 0;
    private String speed = "";
    private void initSpeedAction() {
        lastTime = 0;
        isFirst = true;
        lastBytes = 0;
    }

    /**
     * The first callback only records the baseline; lastBytes and lastTime are never moved after
     * that, so later calls give the average rate since that first callback.
     */
    private void getSpeed(long current) {
        if(isFirst) {
            isFirst = false;
            lastBytes = current;
            lastTime = System.currentTimeMillis();
        }else{
            long tmp_time = System.currentTimeMillis() - lastTime;
            long tmp_bytes = current - lastBytes;
            if(tmp_time > 0) {
                // Integer bytes per millisecond times 1000: 5000 bytes over 2000 ms gives 2 * 1000
                // = 2000 bytes per second; no time elapsed leaves the old speed.
                long bytePerSencond = (tmp_bytes / tmp_time) * 1000;
                speed = FileInfoUtils.getLegibilityFileSize(bytePerSencond) + "/s";
            }
        }
    }
}
