/*
 * Runs one copy or move of a list of DMFiles into a destination folder through the device storage
 * service, showing a progress dialog with a cancel button. doCopy builds the dialog on the calling
 * thread. An Observable then runs the blocking storage call on an IO thread and forwards progress
 * from the DMCopy listener, and every result comes back on the main thread to update the dialog,
 * show a toast and call the listener with 0 on success or -1 on failure. Errors travel as
 * Throwables whose message is the numeric return code. For a move, each source file is paired with
 * a built destination DMFile, and both lists are posted in a FileChangeEvent.
 */
package com.zenribex.nas.filemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMCopy;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;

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

public class CopyTask {

    private List<DMFile> files;
    private boolean move;
    private DMFile desPath;
    private Context mContext;

    private Subscriber<? super FileOperationHelper.ProgressResult> mSubscriber;
    /**
     * Set by the dialog's cancel button on the main thread and read on the IO thread, hence
     * volatile.
     */
    private volatile boolean mCancel;
    private long mTotalCount;
    private long mAlreadCount;

    /**
     * Assigned on the IO thread and read by the cancel handler on the main thread; it stays null
     * until the Observable body runs.
     */
    private volatile DMCopy task;

    private OnCopyFinishListener mListener;

    /**
     * srcList and desList are created only for a move and stay null for a copy; index i in each
     * list describes the same file before and after the move.
     */
    private List<DMFile> srcList;

    private List<DMFile> desList;
    //从开始传得已完成的场景个数
    private long tempDirAlread;

    public CopyTask(Context context, boolean move, List<DMFile> files, DMFile desPath) {
        this.files = files;
        this.move = move;
        this.desPath = desPath;
        this.mContext = context;
    }

    /**
     * Must be called on a thread that can show a dialog, since doCopy builds and shows one before
     * any background work starts.
     */
    public CopyTask execute(OnCopyFinishListener listener) {
        mListener = listener;
        doCopy();
        return this;
    }

    private void doCopy() {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgress(0);
        if (move) {
            dialog.setTitleContent(mContext.getText(R.string.DM_Task_Cut).toString());

            srcList =new ArrayList<>();
            desList = new ArrayList<>();
        } else {
            dialog.setTitleContent(mContext.getString(R.string.DM_Task_Copy));
        }
        dialog.setMessage("");
        // The click can come before or after task is assigned. Before, only the flag is set, and
        // the IO thread checks it. After, cancelTask is also sent to the storage service for the
        // running copy.
        dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancel = true;
                if (task != null) {
                    App.getInstance().getDeviceUser().getStorageService().cancelTask(task);
                }
            }
        });
        dialog.show();

        // subscribeOn puts this body on an IO thread. onBackpressureLatest keeps only the newest
        // progress value when the main thread falls behind. observeOn delivers every callback on
        // the main thread.
        Observable.create(new Observable.OnSubscribe<FileOperationHelper.ProgressResult>() {
            @Override
            public void call(Subscriber<? super FileOperationHelper.ProgressResult> subscriber) {
                mSubscriber = subscriber;
                tempDirAlread = 0;
                // task is assigned before the mCancel check, so a cancel click after this point
                // reaches the running copy through cancelTask, while an earlier click is caught by
                // the check below.
                task = new DMCopy(files, desPath,new DMCopy.CopyListener(){

                    @Override
                    public void onProgressChange(long total, long already) {
                        // The listener reports a cumulative already count, so the difference from
                        // the previous report is added to mAlreadCount. Example: reports of 3 and
                        // then 7 add 3 and then 4, leaving tempDirAlread at 7.
                        mAlreadCount+=already-tempDirAlread;
                        tempDirAlread=already;
                        mSubscriber.onNext(new FileOperationHelper.ProgressResult(total,already));
                    }

                });
                // Checked only once; a cancel after this line depends on cancelTask interrupting
                // the blocking call below.
                if (mCancel) {
                    subscriber.onError(new Throwable("20008"));
                    return;
                }
                int ret;
                // Blocks this IO thread until the storage service returns. 0 means success, and
                // any other value becomes an error whose message is that code.
                if (move) {
                    ret = App.getInstance().getDeviceUser().getStorageService().move(task);
                } else {
                    ret = App.getInstance().getDeviceUser().getStorageService().copy(task);
                }
                XLog.p("copytask ret:" + ret);
                if (ret != 0){
                    subscriber.onError(new Throwable(ret+""));
                } else {
                    // Runs only after success, and for a copy the loop body does nothing.
                    for (DMFile file : files){


                        if (move){

                        // A separator is added only when missing, so a desPath of "/a" or "/a/"
                        // with the name "b.txt" both give "/a/b.txt".
                        String tmp = (desPath.mPath.endsWith("/")?desPath.mPath:desPath.mPath+File.separator)+file.mName;
                        DMFile desFile = new DMFile(tmp,desPath.mBucketId);
                        desFile.mName = file.mName;

                            desFile.mType = file.mType;
                            desFile.mLastModify = file.mLastModify;
                            desFile.mLocation = file.mLocation;
                            desFile.mSize = file.mSize;
                            // The destination entry copies the source's type, date, location and
                            // size, but its URI is asked from the storage service for the new
                            // path.
                            desFile.mUri =App.getInstance().getDeviceUser().getStorageService().getFileUri(desFile);
                            srcList.add(file);
                            desList.add(desFile);
                        }

                    }
                    subscriber.onCompleted();

                }
            }
        }).
                subscribeOn(Schedulers.io()).onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileOperationHelper.ProgressResult>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                        if (move) {
                            Toast.makeText(mContext, "移动成功", Toast.LENGTH_SHORT).show();

                            // The event is posted only after a move succeeds, so subscribers never
                            // see a partial list.
                            BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.MOVE, srcList, desList));
                        } else {
                            Toast.makeText(mContext, R.string.DM_Remind_Operate_Copy_Success, Toast.LENGTH_SHORT).show();
                        }
                        if (mListener != null) {
                            mListener.onCopyFinish(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        // Stays 0 when the message is not a number, which falls through to the
                        // generic failure toast.
                        int code = 0;
                        try {
                            code = Integer.parseInt(e.getMessage());
                            XLog.p("copytask onError:" + code);
                        } catch (Exception e1) {

                        }
                        if (code == DMErrorCode.DM_ERROR_USER_SPACE_NOT_ENOUGH) {
                            Toast.makeText(mContext, R.string.DM_Remind_NO_Userspace, Toast.LENGTH_SHORT).show();
                        } else if (code == DMErrorCode.DM_ERROR_TASK_CANCELED) {
                            Toast.makeText(mContext, "任务已取消", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                        }
                        if (mListener != null) {
                            mListener.onCopyFinish(-1);
                        }
                    }

                    @Override
                    public void onNext(FileOperationHelper.ProgressResult ret) {
                        // Reports whose already exceeds total are skipped. Example: total 120 with
                        // already 30 sets 25.0 percent and a remaining count of 90, while already
                        // 0 shows the processing text with the total instead.
                        if(ret.already<=ret.total){

                        double progress =(ret.already * 100.0) / ret.total;

                            dialog .setProgress(progress);
                            if (ret.already == 0) {

                                String message = String.format(mContext.getString(R.string.DM_Tips_Processing), ret.total + "");

                                dialog.setMessage(message);
                            } else {
                                String message = String.format(mContext.getString(R.string.DM_PTP_Remain), ret.total - ret.already + "");

                                dialog.setMessage(message);


                            }

                    }

                    }
                });

    }

    private void scanFiles() {
        for (DMFile file : files) {
            if (file.isDir) {
                DMFileAttrInfoResult result = App.getInstance().getDeviceUser().getStorageService().getFileAttr(file);
                if (result != null && result.getAttrInfo() != null) {
                    mTotalCount += result.getAttrInfo().getFileCount();
                }
            } else {
                mTotalCount++;
            }

            mSubscriber.onNext(new FileOperationHelper.ProgressResult(mTotalCount, 0));
        }
    }

    /**
     * Called on the main thread with 0 after success and -1 after any error, cancellation
     * included.
     */
    public interface OnCopyFinishListener {
        void onCopyFinish(int code);
    }
}
