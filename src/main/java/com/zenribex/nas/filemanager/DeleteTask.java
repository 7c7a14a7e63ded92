/*
 * Asks the user to confirm deleting a list of files, then deletes them off the main thread while a
 * cancellable progress or loading dialog is shown. The location of the first file decides the path
 * for the whole list: device (USB disk) files go through the storage service as a DMDelete task
 * with throttled progress, and others are deleted recursively from the local file system. Results
 * come back on the main thread, where the dialog is dismissed, a toast is shown and the listener
 * receives 0 or -1. Cancellation is shared between the UI and worker threads through the volatile
 * task and mCancel fields.
 */
package com.zenribex.nas.filemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenribex.dmcsdk.model.DMDelete;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;
import com.zenribex.nas.ui.widget.dialog.ProgressLoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 展示删除任务对话框
 */
public class DeleteTask {

    private List<DMFile> files;
    private Context mContext;
    /**
     * When true, the recycle-bin reminder is left out of the confirmation dialog.
     */
    private boolean shareGroupDelete = false;
    /**
     * Written on the io thread and read by the cancel button on the main thread, hence volatile.
     */
    private volatile DMDelete task;
    /**
     * Set by either cancel button; checked before the device delete starts and before each local
     * file or directory is touched.
     */
    private volatile boolean mCancel;

    private OnDeleteFinishListener mListener;

    private ProgressLoadingDialog dialog_loading;

    private ProgressDialog dialog_progress;

    /**
     * The already value at the last emitted progress event, used to throttle updates; reset to 0
     * just before the device delete runs.
     */
    private double mProgress;

    public DeleteTask(Context context, List<DMFile> files) {
        this.files = files;
        mContext = context;
    }

    public DeleteTask(Context context, List<DMFile> files, boolean shareGroupDelete) {
        this.files = files;
        mContext = context;
        this.shareGroupDelete = shareGroupDelete;
    }


    /**
     * Only shows the confirmation dialog; nothing is deleted until the right button calls
     * doDelete. Requires a non-empty list, because files.get(0) is read here and later.
     */
    public DeleteTask execute(OnDeleteFinishListener listener) {
        MobclickAgent.onEvent(mContext, "Click_Delete");
        mListener = listener;
        MessageDialog builder = new MessageDialog(mContext);
        builder.setTitleContent(mContext.getString(R.string.DM_Remind_Tips));
        String message = String.format(mContext.getString(R.string.DM_Remind_Operate_Delete_File),
                "" + files.size());
        builder.setMessage(message);

        // The second reminder appears only when the recycle bin is supported, the first file is on
        // the device disk and this is not a share-group delete.
        if (App.getInstance().isSupportRecycleBin() && files.get(0).mLocation == DMFile.LOCATION_UDISK) {
            String secondMessage = String.format(mContext.getString(R.string.DM_Remind_Operate_Delete_Remind), "15");
            if (!shareGroupDelete) {
                builder.setSecondMessage(secondMessage);
            }
        }
        builder.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setRightBtn(mContext.getString(R.string.DM_Control_Definite),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelete();
                    }
                });
        builder.show();

        return this;
    }
    /**
     * Device deletes get a dialog with a progress bar fed by onNext, and local deletes get a plain
     * loading dialog; only one of the two fields is set per call, so the callbacks null-check
     * both.
     */
    private void doDelete() {
        if (files.get(0).mLocation == DMFile.LOCATION_UDISK) {
            dialog_progress = new ProgressDialog(mContext);
            dialog_progress.setTitleContent(mContext.getString(R.string.DM_Task_Delete));
            dialog_progress.setMessage(mContext.getString(R.string.DM_Remind_Operate_Delete_Wait));
            dialog_progress.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // task is assigned on the io thread once deletion begins, so it can
                            // still be null here; the flag then stops the delete before it starts.
                            mCancel = true;
                            if (task != null) {
                                App.getInstance().getDeviceUser().getStorageService().cancelTask(task);
                            }
                        }
                    });
            dialog_progress.show();
        } else {
            dialog_loading = new ProgressLoadingDialog(mContext);
            dialog_loading.setTitleContent(mContext.getString(R.string.DM_Task_Delete));
            dialog_loading.setMessage(mContext.getString(R.string.DM_Remind_Operate_Delete_Wait));
            dialog_loading.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCancel = true;
                            if (task != null) {
                                App.getInstance().getDeviceUser().getStorageService().cancelTask(task);
                            }
                        }
                    });
            dialog_loading.show();
        }
        // The block runs on an io thread (subscribeOn), while onNext, onCompleted and onError run
        // on the main thread (observeOn), so dialogs and toasts are touched only on the main
        // thread.
        Observable.create(new Observable.OnSubscribe<FileOperationHelper.ProgressResult>() {
            @Override
            public void call(final Subscriber<? super FileOperationHelper.ProgressResult> subscriber) {
                int ret;
                XLog.p("delete files.get(0).path:" + files.get(0).mPath);
                if (files.get(0).mLocation == DMFile.LOCATION_UDISK) {
                    task = new DMDelete(files, new DMDelete.DeleteListener() {
                        @Override
                        public void onProgressChange(long total, long already) {
                            // Emits only when progress has grown by more than 2% of total since
                            // the last emission. Example: total 10,000 gives per 100, so an event
                            // is sent once already exceeds mProgress by more than 200. Below a
                            // total of 100, per is 0 and any increase emits.
                            int per = (int) (total / 100);
                            if (already - mProgress > per * 2) {
                                XLog.p("cache total:" + total + ",already:" + already);
                                mProgress = already;
                                subscriber.onNext(new FileOperationHelper.ProgressResult(total, already));
                            }
                        }
                    });
                    // Checked after task is assigned, so a cancel pressed before this point is
                    // caught here, and one pressed after it can reach the task through cancelTask.
                    if (mCancel) {
                        subscriber.onError(new Throwable("code:20008"));
                        return;
                    }
                    mProgress = 0;
                    ret = App.getInstance().getDeviceUser().getStorageService().delete(task);
                    XLog.p("delete udisk ret:" + ret);
                } else {
                    XLog.p("deleteLocalFiles");
                    ret = deleteLocalFiles(files);
                }
                // Any non-zero return becomes an error whose message carries the code, which
                // onError parses back out.
                if (ret == 0) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable("code:" + ret));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileOperationHelper.ProgressResult>() {
                    @Override
                    public void onCompleted() {
                        if (dialog_loading != null) {
                            dialog_loading.dismiss();
                        }
                        if (dialog_progress != null) {
                            dialog_progress.dismiss();
                        }
                        Toast.makeText(mContext, R.string.DM_Remind_Operate_Delete_Success,
                                Toast.LENGTH_SHORT).show();
                        // The change event is posted only for device deletes, not for local ones.
                        if (files.get(0).mLocation == DMFile.LOCATION_UDISK) {
                            BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.DELETE, files));
                        }
                        if (mListener != null) {
                            mListener.onDeleteFinish(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog_loading != null) {
                            dialog_loading.dismiss();
                        }
                        if (dialog_progress != null) {
                            dialog_progress.dismiss();
                        }
                        e.printStackTrace();
                        // If the message is missing or not numeric, parsing throws, code stays 0
                        // and the generic failure toast is shown.
                        int code = 0;
                        try {
                            // the error message has the form "code:<n>"
                            code = Integer.parseInt(e.getMessage().replace("code:", ""));
                            XLog.p("copytask onError:" + code);
                        } catch (Exception ee) {

                        }
                        // This code selects the share-group permission-changed message instead of
                        // the generic failure message.
                        if (code == 10116) {
                            Toast.makeText(mContext, R.string.DM_shareGroup_Permission_Change, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.DM_Remind_Operate_Delete_Failed, Toast.LENGTH_SHORT).show();
                        }
                        if (mListener != null) {
                            mListener.onDeleteFinish(-1);
                        }
                    }

                    @Override
                    public void onNext(FileOperationHelper.ProgressResult ret) {
                        if (dialog_progress != null) {
                            // Converts to a percentage, for example already 2,500 of total 10,000
                            // gives 25.
                            int progress = (int) (ret.already * 100 / ret.total);
                            dialog_progress.setProgress(progress);
                        }
                    }
                });
    }

    /**
     * Tries every file even after one fails, and returns 0 only when all of them were deleted,
     * otherwise -1.
     */
    private int deleteLocalFiles(List<DMFile> files) {
        List<DMFile> finishedList = new ArrayList<>();
        for (DMFile file : files) {
            File rawFile = new File(file.getPath());
            boolean bOK = deleteLocalFile(rawFile);
            if (bOK) {
                finishedList.add(file);
            }
        }
        return finishedList.size() == files.size() ? 0 : -1;
    }

    /**
     * Deletes depth-first: children are removed before their directory, because the directory
     * delete fails while entries remain. A path that is neither a file nor a directory counts as
     * deleted. Once mCancel is set, every remaining entry reports false.
     */
    private boolean deleteLocalFile(File file) {
        boolean deleted = true;
        if (mCancel) {
            deleted = false;
        } else if (file.isFile()) {
            deleted = file.delete();
        } else if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null when the directory cannot be listed; the delete is then
            // attempted directly.
            if (childFile == null || childFile.length == 0) {
                deleted = file.delete();
            } else {
                boolean ret = true;
                // Every child is attempted even after one fails, so as much as possible is removed
                // before the result is reported.
                for (File f : childFile) {
                    if (!deleteLocalFile(f)) {
                        ret = false;
                    }
                }
                if (!file.delete() || !ret) {
                    deleted = false;
                }
            }
        }
        return deleted;
    }

    /**
     * Receives 0 after a full success and -1 after any failure or cancellation.
     */
    public interface OnDeleteFinishListener {
        void onDeleteFinish(int result);
    }
}
