/*
 * Runs one upload task from the local task database, sending either a single local file or a local
 * folder with its recorded sub-files to the device's storage service. Each outcome is written back
 * to the task rows, and progress, status and count events are posted on the bus. run reloads the
 * task, then uploadFile or uploadFolder builds the target path, settles a name clash, tries
 * relaxUpload for files over 10 MiB on a fresh run, and otherwise transfers through a DMUpload. A
 * name clash blocks the worker thread on a semaphore until the main-thread handler applies a saved
 * choice or a dialog button releases it. cancel may be called from another thread and sets a flag
 * that the progress listener and the steps around each transfer check.
 */
package com.zenribex.nas.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMUpload;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileChangeEvent;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Codec;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.crud.DataSupport;

/**
 * Each instance is built from one DMTask and reuses its progress, speed, semaphore and
 * current-upload fields for every file it sends in that run.
 */
public class FileUploadTask implements Runnable {
    private Context mContext;
    private DMFile mSrcFile;
    private DMFile mDesPath;
    /**
     * Written by cancel on a caller thread and read by the uploading thread and the progress
     * listener; volatile makes the write visible without locking.
     */
    private volatile boolean mCancel;
    /**
     * Any code other than 11 makes the task be recorded as paused with this code as its error
     * code; 11 leaves the task row untouched.
     */
    private int mCancelCode;
    private int mTaskType = 1;
    private DMTask task;
    /**
     * Filled from the reloaded task in run and passed to tagUpload for single files; sub-files of
     * a folder go through upload without tags.
     */
    private List<String> mTags = new ArrayList<>();
    private int taskID;

    /**
     * When false, an existing target makes the task fail with the exist code; when true, the user
     * is asked, or a saved choice is used, to skip or rename.
     */
    private boolean showExist;

    private Handler mHandler;
    /**
     * Values held in mSameRet and in the saved preference. OP_SKIP drops the task, while any other
     * value makes the upload pick a new free name, so OP_OVERWRITE leads to a rename rather than
     * replacing the existing file.
     */
    public static final int OP_SKIP = 1;
    public static final int OP_OVERWRITE = 2;
    // 避免同名文件似的传输线程没有在同名文件弹窗操作完成前就继续传输后续文件
    private Semaphore semp;
    // 重复文件文件名
    private String mSameFile;
    // 重复文件处理操作，默认跳过
    private int mSameRet = 1;

    /**
     * Builds source and target descriptors from the task paths. The target carries the public or
     * client uid as its bucket, chosen by the task's user type. The semaphore starts with one
     * permit, so the first acquire during a clash returns at once.
     */
    public FileUploadTask(Context context, DMTask task, boolean showExist) {
        this.mContext = context;
        this.task = task;
        this.showExist = showExist;
        semp = new Semaphore(1);
        mTaskType = task.getTaskType();
        long userid;
        if (task.getTaskUserType() == DMTask.DMTask_Public) {
            userid = App.getInstance().getPublicUid();
        } else {
            userid = App.getInstance().getClientUid();
        }
        mSrcFile = new DMFile();
        mSrcFile.mPath = task.getTaskSourcePath();
        mSrcFile.mName = Kits.File.getFileName(task.getTaskSourcePath());
        if (task.getTaskFileType() == DMTask.DMTask_Folder) {
            mSrcFile.isDir = true;
        }
        mDesPath = new DMFile(task.getTaskTargetPath(), userid);
        mDesPath.mName = Kits.File.getFileName(task.getTaskTargetPath());
        this.taskID = task.getId();
        // Runs on the main thread, so the dialog is built there even though the clash is found on
        // the worker thread. A saved value of 1 or 2 is applied by releasing the semaphore
        // directly; any other value, such as the -1 saved when the box was unchecked, shows the
        // dialog, which releases it on a button press.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mSameRet = SpUtil.getInt("TRANSMISSION_OPERATION", "UPLOAD_WITH_SAME_OPERATION");
                Logger.d("mSameRet : " + mSameRet);
                if (mSameRet == 1 || mSameRet == 2) {
                    semp.release();
                } else {
                    onSameFileDialog();
                }
            }
        };

    }

    public DMTask getTaskInfo() {
        return task;
    }

    /**
     * The flag is set before the service call so the listener and the checks after a transfer see
     * it. Only an existing upload is cancelled on the storage service, and only when a device user
     * and storage service are present.
     */
    public void cancel(int code) {
        mCancel = true;
        mCancelCode = code;
        if (upload != null) {
            if (App.getInstance().getDeviceUser() != null && App.getInstance().getDeviceUser().getStorageService() != null) {
                App.getInstance().getDeviceUser().getStorageService().cancelTask(upload);
            }
        }
    }

    @Override
    public void run() {
        // Reloads the row with eager loading so the sub-file list and the latest progress are
        // present. If the row has been deleted, nothing is uploaded.
        task = DataSupport.find(DMTask.class, task.getId(), true);
        if (task != null) {
            mTags = task.getTag();
            if (!mSrcFile.isDir) {
                uploadFile(mSrcFile, mDesPath.mPath);
            } else {
                uploadFolder(mSrcFile, mDesPath);
            }
        }
    }


    /**
     * The transfer most recently created, kept so cancel can stop it; it is replaced for every
     * file and sub-file.
     */
    private DMUpload upload;
    int temp;
    /**
     * Uploads one file into saveFolder and writes the final state to the task row. Early returns
     * cover four cases: a clash that is not allowed (error with the exist code), a skipped clash
     * (row deleted), a cancel before the transfer starts, and a cancel reported by tagUpload.
     */
    private void uploadFile(DMFile srcFile, String saveFolder) {
        XLog.p("uploadFile:" + saveFolder);
        XLog.p("uploadFile:" + srcFile.mPath);
        long startTime = System.currentTimeMillis();
        XLog.p("uploadFile start time:" + new Date(startTime));
        temp = 0;
        initSpeedAction();
        String newName = srcFile.mName;
        String desUrl;
        // Joins folder and name with a single slash: both /docs/ and /docs with a.txt give
        // /docs/a.txt.
        if (saveFolder != null && saveFolder.length() > 0 && saveFolder.endsWith("/")) {
            desUrl = saveFolder + srcFile.mName;
        } else {
            desUrl = saveFolder + File.separator + srcFile.mName;
        }
        XLog.p("ddddd:" + desUrl);
        startTime = System.currentTimeMillis();
        XLog.p("uploadFile exist start time:" + new Date(startTime));
        DMFile test = new DMFile(desUrl, mDesPath.mBucketId);
        test.mName = srcFile.mName;
        if (App.getInstance().getDeviceUser().getStorageService().isExisted(test)) {
            // 如果不需要重复处理，提示文件重复为失败状态
            if (!showExist) {
                // A fresh DMTask holding only status and error code is written with
                // update(taskID). LitePal writes only non-default fields this way, so the row's
                // other columns keep their values.
                DMTask task = new DMTask();
                task.setTaskStatus(DMTask.DMTask_Status_Error);
                task.setTaskErrorCode(DMTask.DMTask_CODE_EXIST);
                task.update(taskID);
                // State 4 is the error state used throughout this class, with -2 as the code for
                // an existing target.
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 4, 0, "", -2));
                BusProvider.getBus().post(new TaskCountChangeEvent());
                return;
            }
            XLog.p("TASK PROGRESS:" + task.getTaskProgress());
            // Only a task with no progress (0, or the -1 written below before a transfer) asks
            // about the clash. A resumed task with progress above 0 writes to the same target path
            // without asking.
            if (task.getTaskProgress() == 0 || task.getTaskProgress() == -1) {
                try {
                    // The first acquire takes the single permit. The second blocks this worker
                    // until the handler or a dialog button releases it, and by then mSameRet holds
                    // the choice.
                    semp.acquire();
                    mSameFile = srcFile.mName;
                    mHandler.sendEmptyMessage(1000);
                    semp.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mSameRet == OP_SKIP) {
                    // Skipping deletes the task row outright and reports it as finished at 100
                    // percent.
                    DataSupport.delete(DMTask.class, taskID);
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 3, 100, "", 0));
                    BusProvider.getBus().post(new TaskCountChangeEvent());
                    return;
                } else {
                    String dir = test.getParent();
                    // Any choice other than skip asks FileOperationHelper for a name that the
                    // callback reports as absent on the device. The callback joins dir and name
                    // without doubling a slash.
                    newName =  FileOperationHelper.getInstance().getFileName(dir, test.getName(),
                            new FileOperationHelper.FileExistsTest() {
                                @Override
                                public boolean test(String dir, String name) {
                                    String url = dir + "/" + name;
                                    if (dir.endsWith("/")) {
                                        url = dir + name;
                                    }
                                    return App.getInstance().getDeviceUser().getStorageService().isExisted(new DMFile(url, mDesPath.mBucketId));
                                }
                            });
                    if (saveFolder != null && saveFolder.length() > 0 && saveFolder.endsWith("/")) {
                        desUrl = saveFolder + newName;
                    } else {
                        desUrl = saveFolder + File.separator + newName;
                    }
                }
            }
        }
        startTime = System.currentTimeMillis();
        XLog.p("uploadFile exist end time:" + new Date(startTime));
        ContentValues values = new ContentValues();
        values.put("taskStatus", DMTask.DMTask_Status_Wait);
        // Marks the task waiting with progress -1 (shown as processing) before the transfer, so a
        // rerun before any progress still counts as unstarted.
        values.put("taskProgress", -1);
        DataSupport.update(DMTask.class, values, taskID);
        startTime = System.currentTimeMillis();
        XLog.p("uploadFile save end time:" + new Date(startTime));
        File file = new File(srcFile.mPath);
        // Carries the local file's modification time and size and a category taken from the name.
        // It is also the entry posted in the FileChangeEvent on success.
        DMFile desPath = new DMFile(desUrl, mDesPath.mBucketId);
        desPath.mName = newName;
        desPath.mLocation = DMFile.LOCATION_UDISK;
        desPath.mType = DMFileTypeUtil.getFileCategoryTypeByName(newName);
        desPath.mLastModify = file.lastModified();
        desPath.mSize = file.length();
        int ret = -1;
        XLog.p("uploadFile size:" + file.length());
        // 大文件先按MD5尝试relaxUpload，失败再走普通上传
        if (file.length() > RELAX_UPLOAD_SIZE && task.getTaskProgress() <= 0) {
            // Key is the Codec MD5 result for the source path, an underscore, then the byte
            // length.
            String md5 = Codec.MD5.getMD5(srcFile.getPath()) + "_" + file.length();
            System.out.println("upload md5:" + md5);
            ret = App.getInstance().getDeviceUser().getStorageService().relaxUpload(md5, file.length(), file.lastModified(), desPath);
        }
        // Any non-zero relaxUpload result falls back to a full transfer.
        if (ret != 0) {
            upload = new DMUpload(srcFile.mPath, desPath, new DMUpload.UploadListener() {
                @Override
                public void onProgressChange(long total, long already) {
                    // The percent is truncated: 333 of 1000 bytes gives 33.
                    uploadProgress = (int) ((already / (double) total) * 100);
                    XLog.p("getSpeed total:" + total);
                    XLog.p("getSpeed already:" + already);
                    if (total == already) {
                        XLog.p("getSpeed +++++++++++++++++++++++++++++");
                    }
                    getSpeed(already);
                    // For totals below 100 MiB, an event is posted only when the whole percent
                    // rises above tmp, so at most 100 events are sent. Larger files post an event
                    // on every callback.
                    if (total / 1024 / 1024 < 100) {
                        if (uploadProgress - tmp > 0) {
                            tmp = uploadProgress;
                            BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 0, uploadProgress, speed, 0));
                        }
                    } else {
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 0, uploadProgress, speed, 0));
                    }
                    // A cancel seen during the transfer records the pause together with the
                    // progress reached; code 11 records nothing.
                    if (mCancel && mCancelCode != 11) {
                        DMTask tas = new DMTask();
                        tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                        tas.setTaskProgress(uploadProgress);
                        tas.setTaskErrorCode(mCancelCode);
                        tas.update(taskID);
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 1, uploadProgress, "", mCancelCode));
                    }
                }
            });
            // Checked after the upload is built but before it starts, so a cancel that arrived
            // during the clash prompt or relaxUpload stops here. The pause is recorded without
            // changing the stored progress.
            if (mCancel) {
                if (mCancelCode != 11) {
                    DMTask tas = new DMTask();
                    tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                    tas.setTaskErrorCode(mCancelCode);
                    tas.update(taskID);
                    BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 1, 0, "", mCancelCode));
                }
                BusProvider.getBus().post(new TaskCountChangeEvent());
                return;
            }
            // A result of 0 counts as success below. DM_ERROR_TASK_CANCELED after a cancel with a
            // code other than 11 records the pause and returns without a count event.
            ret = App.getInstance().getDeviceUser().getStorageService().tagUpload(mTags, upload);
            Logger.d("uploadFile ret1111111:" + ret + " name : " + desUrl);
            if (mCancel && mCancelCode != 11 && ret == DMErrorCode.DM_ERROR_TASK_CANCELED) {
                DMTask tas = new DMTask();
                tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                tas.setTaskProgress(uploadProgress);
                tas.setTaskErrorCode(mCancelCode);
                tas.update(taskID);
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 1, uploadProgress, "", mCancelCode));
                return;
            }
        }
        DMTask tas = new DMTask();
        if (ret == 0) {
            tas.setTaskStatus(DMTask.DMTask_Status_Success);
            tas.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
            // setToDefault is needed because LitePal's update skips fields that hold default
            // values; without it, an old error code would stay in the row.
            tas.setToDefault("taskErrorCode");
            tas.setTaskFinishDate(System.currentTimeMillis());
            tas.update(taskID);
            // State 3 at 100 percent marks completion and carries the last measured speed.
            BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 3, 100, speed, 0));
            List<DMFile> addList = new ArrayList<>();
            addList.add(desPath);
            BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.ADD, addList));
        } else {
            tas.setTaskStatus(DMTask.DMTask_Status_Error);
            tas.setTaskErrorCode(ret);
            tas.update(taskID);
            BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 4, 0, "", ret));
        }
        BusProvider.getBus().post(new TaskCountChangeEvent());
        // Resets the throttle so the next file's events start again from 0 percent.
        tmp = 0;
        startTime = System.currentTimeMillis();
        XLog.p("uploadFile end time:" + new Date(startTime));
    }

    /**
     * 10 * 1024 * 1024 = 10485760 bytes; only files strictly larger than this try relaxUpload.
     */
    private static final int RELAX_UPLOAD_SIZE = 10 * 1024 * 1024;

    /**
     * Makes sure the target folder and its subfolders exist and settles a name clash. It then
     * uploads the recorded sub-files one at a time and writes the folder task's final state.
     */
    private void uploadFolder(DMFile srcFile, DMFile desFolder) {
        XLog.p("uploadFolder:" + desFolder.mPath);
        String desFilePath;
        if (desFolder.mPath.endsWith("/")) {
            desFilePath = desFolder.mPath + srcFile.mName;
        } else {
            desFilePath = desFolder.mPath + File.separator + srcFile.mName;
        }
        DMFile test = new DMFile(desFilePath, mDesPath.mBucketId);
        test.mName = srcFile.mName;
        if (App.getInstance().getDeviceUser().getStorageService().isExisted(test)) {
            // 如果不需要重复处理，提示文件重复为失败状态
            if (showExist) {
                // 检查创建子任务状态
                if (task.getTaskProgress() == 0 && task.getSubFiles() != null && task.getSubFiles().size() > 0) {
                    // The prompt appears only on a fresh run, with progress 0 and the first
                    // sub-file still waiting. A resumed run reuses the existing folder without
                    // asking.
                    if (task.getSubFiles().get(0).getTaskStatus() == DMTask.DMTask_Status_Wait) {
                        try {
                            semp.acquire();
                            mSameFile = srcFile.mName;
                            mHandler.sendEmptyMessage(1000);
                            semp.acquire();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mSameRet == OP_SKIP) {
                            // Skipping deletes the folder task row and reports it as done at 0
                            // percent.
                            DataSupport.delete(DMTask.class, taskID);
                            BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 3, 0, "", 0));
                            BusProvider.getBus().post(new TaskCountChangeEvent());
                            return;
                        } else {
                            String dir = test.getParent();
                            final String newName =  FileOperationHelper.getInstance().getFileName(dir, test.getName(),
                                    new FileOperationHelper.FileExistsTest() {
                                        @Override
                                        public boolean test(String dir, String name) {
                                            String url = dir + "/" + name;
                                            if (dir.endsWith("/")) {
                                                url = dir + name;
                                            }
                                            return App.getInstance().getDeviceUser().getStorageService().isExisted(new DMFile(url, mDesPath.mBucketId));
                                        }
                                    });
                            // Only waiting sub-files are re-pointed, and each is saved at once so
                            // they upload into the renamed folder.
                            for (DMSubTask subTask : task.getSubFiles()) {
                                if (subTask.getTaskStatus() == DMTask.DMTask_Status_Wait) {
                                    String path = subTask.getTaskTargetPath();
                                    // Only the uploaded folder's segment, searched from the end of
                                    // the target folder path, is replaced with the new name.
                                    int idx = path.indexOf(srcFile.mName, desFolder.mPath.length());
                                    // For target folder /docs, source name A and new name A2,
                                    // /docs/A/b/x.txt becomes /docs/A2/b/x.txt. A path that does
                                    // not contain the name after the folder is left unchanged.
                                    if (idx >= 0) {
                                        path = path.substring(0, idx) + newName + path.substring(idx + srcFile.mName.length());
                                    }
                                    subTask.setTaskTargetPath(path);
                                    subTask.update(subTask.getId());
                                }
                            }
                            // The renamed top folder is created first, then createAllDirs creates
                            // each local subfolder below it.
                            String newDir = dir.endsWith("/") ? dir + newName : dir + "/" + newName;
                            App.getInstance().getDeviceUser().getStorageService().createDir(new DMFile(newDir, mDesPath.mBucketId));
                            createAllDirs(newName);
                        }
                    }
                }
            } else {
                // 检查创建子任务状态
                if (task.getTaskProgress() == 0 && task.getSubFiles() != null && task.getSubFiles().size() > 0) {
                    if (task.getSubFiles().get(0).getTaskStatus() == DMTask.DMTask_Status_Wait) {
                        // Same exist-error handling as for a single file, but only on a fresh run;
                        // a resumed run continues into the existing folder.
                        DMTask task = new DMTask();
                        task.setTaskStatus(DMTask.DMTask_Status_Error);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_EXIST);
                        task.update(taskID);
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 4, 0, "", -2));
                        BusProvider.getBus().post(new TaskCountChangeEvent());
                        return;
                    }
                }
            }
        } else {
            // No clash: the folder is created, and on a fresh run its whole local subfolder tree
            // is created under the original name.
            App.getInstance().getDeviceUser().getStorageService().createDir(test);
            if (task.getTaskProgress() == 0 && task.getSubFiles() != null && task.getSubFiles().size() > 0) {
                // 创建所有子目录
                if (task.getSubFiles().get(0).getTaskStatus() == DMTask.DMTask_Status_Wait) {
                    createAllDirs(new File(task.getTaskSourcePath()).getName());
                }
            }
        }
        // After progress is set to -1, a rerun no longer counts as fresh for the clash and
        // subfolder checks above, because they require progress 0.
        ContentValues values = new ContentValues();
        values.put("taskStatus", DMTask.DMTask_Status_Wait);
        values.put("taskProgress", -1);
        DataSupport.update(DMTask.class, values, taskID);
        boolean ret = startUploadFolderSubTasks(task.getSubFiles());
        DMTask tas = new DMTask();
        if (ret) {
            tas.setTaskStatus(DMTask.DMTask_Status_Success);
            tas.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
            tas.setToDefault("taskErrorCode");
            tas.setTaskFinishDate(System.currentTimeMillis());
            tas.update(taskID);
            BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 3, 100, "", 0));
        } else {
            // On a cancel, the row keeps whatever the listener's pause wrote, and only the count
            // event is posted.
            if (!mCancel) {
                tas.setTaskStatus(DMTask.DMTask_Status_Error);
                tas.setTaskErrorCode(DMTask.DMTask_CODE_FAIL);
                tas.update(taskID);
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 4, 0, "", -1));
            }
        }
        XLog.p("uploadFolder end");
        temp = 0;
        BusProvider.getBus().post(new TaskCountChangeEvent());
    }

    /**
     * 上传文件夹子文件
     */
    private boolean startUploadFolderSubTasks(List<DMSubTask> subTasks) {
        // 把未完成的子文件设置为等待状态
        for (DMSubTask subTask : subTasks) {
            // Status is also set on the in-memory objects, so the loop below sees every unfinished
            // sub-file as waiting; the database write runs asynchronously.
            if (subTask.getTaskStatus() != DMTask.DMTask_Status_Success) {
                subTask.setTaskStatus(DMTask.DMTask_Status_Wait);
                subTask.updateAsync(subTask.getId());
            }
        }
        int finished = 0;
        XLog.p("startUploadFolderSubTasks:" + subTasks.size());
        // Sub-files are handled strictly one after another, and ones already successful are only
        // counted. A cancel ends the loop at once and leaves the later sub-files waiting.
        for (DMSubTask subTask : subTasks) {
            if (subTask.getTaskStatus() == DMTask.DMTask_Status_Success) {
                if (subTask.getTaskStatus() == DMTask.DMTask_Status_Success) {
                    finished++;
                }
                continue;
            }
            int ret = uploadSubFile(subTask);
            if (mCancel) {
                return false;
            }
            if (ret == 0) {
                finished++;
            }
        }
        // One failed sub-file makes the whole folder fail, although the others stay uploaded. An
        // empty list counts as success because 0 equals 0.
        if (finished == subTasks.size()) {
            return true;
        }
        return false;
    }


    /**
     * Sends one sub-file to its own recorded target path and writes the sub-task row. Returns the
     * service result, where 0 means success.
     */
    private int uploadSubFile(final DMSubTask subTask) {
        temp = 0;
        initSpeedAction();
        long userid;
        // The bucket uid is chosen from the sub-task's own user type.
        if (subTask.getTaskUserType() == DMTask.DMTask_Public) {
            userid = App.getInstance().getPublicUid();
        } else {
            userid = App.getInstance().getClientUid();
        }

        String srcPath = subTask.getTaskSourcePath();

        DMFile savePath = new DMFile(subTask.getTaskTargetPath(), userid);
        savePath.mName = FileUtil.getFileNameFromPath(srcPath);
        savePath.mLocation = DMFile.LOCATION_UDISK;
        savePath.mType = DMFileTypeUtil.getFileCategoryTypeByName(savePath.mName);
        // Modification time is the current time here, not the local file time used for a single
        // file.
        savePath.mLastModify = System.currentTimeMillis();
        File file = new File(srcPath);
        // Size is set only when the local file exists. For a missing file, file.length() below
        // reads 0, so relaxUpload is not tried.
        if (file != null && file.exists()) {
            savePath.mSize = file.length();
        }
        XLog.p("uploadSubFile srcPath:" + srcPath);
        XLog.p("uploadSubFile savePath:" + savePath.mPath);

        int ret = -1;
        if (file.length() > RELAX_UPLOAD_SIZE && subTask.getTaskProgress() <= 0) {
            String md5 = Codec.MD5.getMD5(srcPath) + "_" + file.length();
            System.out.println("upload sub md5:" + md5);
            ret = App.getInstance().getDeviceUser().getStorageService().relaxUpload(md5, file.length(), file.lastModified(), savePath);
        }
        if (ret != 0) {
            upload = new DMUpload(srcPath, savePath, new DMUpload.UploadListener() {
                @Override
                public void onProgressChange(long total, long already) {
                    getSpeed(already);
                    // The percent covers this sub-file only, so the folder task's progress events
                    // restart from 0 for each sub-file.
                    int percent = (int) ((already / (double) total) * 100);
                    // Same throttle as for single files, but using temp, which is reset before and
                    // after each sub-file.
                    if (total / 1024 / 1024 < 100) {
                        if (percent - temp > 0) {
                            temp = percent;
                            BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 0, percent, speed, 0));
                            BusProvider.getBus().post(new SubTaskProgressEvent(subTask.getId(), 1, percent));
                        }
                    } else {
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 0, percent, speed, 0));
                        BusProvider.getBus().post(new SubTaskProgressEvent(subTask.getId(), 1, percent));
                    }
                    if (mCancel && mCancelCode != 11) {
                        DMTask tas = new DMTask();
                        tas.setTaskStatus(DMTask.DMTask_Status_Pause);
                        tas.setTaskProgress(percent);
                        tas.setTaskErrorCode(mCancelCode);
                        tas.update(taskID);
                        BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 1, percent, "", mCancelCode));
                    }
                }
            });
            // Plain upload, without the task tags.
            ret = App.getInstance().getDeviceUser().getStorageService().upload(upload);
            Logger.d("sub upload:" + ret + ",task:" + subTask.getTaskSourcePath() + ",id:" + subTask.getId());
        }
        DMSubTask sub = new DMSubTask();
        if (ret == 0) {
            sub.setTaskStatus(DMTask.DMTask_Status_Success);
            sub.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
            sub.setToDefault("taskErrorCode");
            sub.setTaskFinishDate(System.currentTimeMillis());
            sub.update(subTask.getId());
            // After each sub-file the folder task's event stays in state 0 (transferring); the
            // sub-task gets state 3 on success or 4 on failure.
            BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 0, 100, "", 0));
            BusProvider.getBus().post(new SubTaskStatusEvent(subTask.getId(), 1, 3));
            List<DMFile> list = new ArrayList<>();
            list.add(savePath);
            BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.ADD, list));
        } else {
            // A cancel leaves the sub-task row unchanged, so the next run marks it waiting and
            // tries it again.
            if (!mCancel) {
                sub.setTaskStatus(DMTask.DMTask_Status_Error);
                sub.setTaskErrorCode(DMTask.DMTask_CODE_FAIL);
                sub.update(subTask.getId());
                BusProvider.getBus().post(new TaskProgressEvent(taskID, 1, 0, 0, "", 0));
                BusProvider.getBus().post(new SubTaskStatusEvent(subTask.getId(), 1, 4));
            }
        }
        temp = 0;
        return ret;
    }

    /**
     * 创建所有子目录
     */
    private void createAllDirs(String name) {
        // Source and target come from the folder task itself, so name only sets the top segment
        // under the target.
        String srcPath = task.getTaskSourcePath();
        String desPath = task.getTaskTargetPath();
        long userid;
        if (task.getTaskUserType() == DMTask.DMTask_Public) {
            userid = App.getInstance().getPublicUid();
        } else {
            userid = App.getInstance().getClientUid();
        }
        // A trailing slash is added so name can be appended directly.
        if (!desPath.endsWith("/")) {
            desPath += "/";
        }
        List<DMFile> subFolders = FileOperationHelper.getInstance().getLocalAllSubFolders(srcPath);
        // A null list creates nothing.
        if (subFolders != null) {
            for (DMFile folder : subFolders) {
                // Target is the task target, then name (the source folder's, or the one it was
                // renamed to), then the subfolder's path relative to the source. For example, /sdcard/A into /docs with subfolder
                // /sdcard/A/b/c gives /docs/A/b/c.
                String des = desPath + name + FileUtil.pathBelow(folder.mPath, srcPath);
                App.getInstance().getDeviceUser().getStorageService().createDir(new DMFile(des, userid));
            }
        }
    }

    /**
     * Runs on the main thread from the handler. Both buttons set mSameRet before releasing the
     * semaphore, so the waiting worker reads the choice after its second acquire. With the box
     * checked the choice is saved and later clashes skip the dialog; unchecked saves -1, so the
     * next clash asks again.
     */
    public void onSameFileDialog() {
        XLog.p("onSameFileDialog");
        final MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(mContext);
        dialog.setMessage(String.format(mContext.getString(R.string.DM_Remind_Operate_SameFile), mSameFile));
        dialog.setTitleContent(mContext.getString(R.string.DM_Remind_Tips));
        dialog.setCheckText(mContext.getString(R.string.DM_Task_Confirm_Operate));
        dialog.setLeftBtn(mContext.getString(R.string.DM_Task_Confirm_Rename), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialog.getChecked()) {
                    SpUtil.put("TRANSMISSION_OPERATION", "UPLOAD_WITH_SAME_OPERATION", OP_OVERWRITE);
                } else {
                    SpUtil.put("TRANSMISSION_OPERATION", "UPLOAD_WITH_SAME_OPERATION", -1);
                }
                mSameRet = OP_OVERWRITE;
                semp.release();
            }
        });
        dialog.setRightBtn(mContext.getString(R.string.DM_Task_Confirm_Jump), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialog.getChecked()) {
                    SpUtil.put("TRANSMISSION_OPERATION", "UPLOAD_WITH_SAME_OPERATION", OP_SKIP);
                } else {
                    SpUtil.put("TRANSMISSION_OPERATION", "UPLOAD_WITH_SAME_OPERATION", -1);
                }
                mSameRet = OP_SKIP;
                semp.release();
            }
        });
        dialog.show();
    }

    /**
     * Speed state shared by every file in this run and reset by initSpeedAction before each one.
     */
    private long lastTime = 0;
    private boolean isFirst = true;
    private long lastBytes = 0;
    /**
     * Stays empty until a second progress callback, then holds the last formatted rate posted with
     * progress events.
     */
    private String speed = "";

    /**
     * Resets the baseline so the next file's first callback starts a new measurement.
     */
    private void initSpeedAction() {
        lastBytes = 0;
        lastTime = 0;
        isFirst = true;
    }

    /**
     * The first call only records the byte count and the time. lastBytes and lastTime are not
     * moved afterwards, so every later call gives the average rate since that first callback.
     * Example: 5,000,000 more bytes after 2,000,000,000 ns gives 5,000,000 * 1e9 / 2e9 = 2,500,000
     * bytes per second. Synchronized so that concurrent callbacks update the fields one at a time.
     */
    private synchronized void getSpeed(long bytes) {
        if (isFirst) {
            isFirst = false;
            lastBytes = bytes;
            lastTime = System.nanoTime();
            XLog.p("getSpeed speed:" + speed);
        } else {
            long currentTime = System.nanoTime();
            long tmp_time = currentTime - lastTime;
            long tmp_bytes = bytes - lastBytes;
            // A zero interval keeps the previous speed text.
            if (tmp_time > 0) {
                // 算出每秒的上传字节数,再转成相应的字符串
                long bytePerSencond = (tmp_bytes * 1000 * 1000 * 1000) / tmp_time;
                speed = FileInfoUtils.getLegibilityFileSize(bytePerSencond) + "/s";
            }
            XLog.p("getSpeed currentTime:" + currentTime);
            XLog.p("getSpeed tmp_time:" + tmp_time);
            XLog.p("getSpeed tmp_bytes:" + tmp_bytes);
            XLog.p("getSpeed speed:" + speed);
        }
        XLog.p("getSpeed lastBytes:" + lastBytes);
        XLog.p("getSpeed lastTime:" + lastTime);
        XLog.p("getSpeed -----------------------------");
    }

    /**
     * tmp holds the last percent posted for a single file; uploadProgress holds the latest
     * percent, which the cancel paths store as the paused progress.
     */
    int tmp;
    int uploadProgress;
}
