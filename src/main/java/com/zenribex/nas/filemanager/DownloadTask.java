/*
 * Downloads a list of remote files and folders from the device storage service into the local
 * download folder, showing a progress dialog and reporting the outcome to a listener. execute
 * stores the listener and starts doDownload, which first sums the total size and then walks each
 * entry on an io thread: folders recurse through downloadFile and downloadFolderFromUdisk, and
 * files go to downLoadFromUdisk. Download callbacks push ProgressResult values to the subscriber,
 * which the main thread turns into dialog percentages. When a target name already exists, the
 * worker blocks on a one-permit semaphore while a Handler shows a choice dialog whose buttons set
 * mSameRet and release the permit.
 */
package com.zenribex.nas.filemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenribex.dmcsdk.model.DMDownload;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownloadTask {

    private Context mContext;
    private List<DMFile> files;
    /**
     * Count of top-level entries skipped because the user chose to skip a same-named target.
     */
    private int mSkipNum;
    /**
     * Sum of all file sizes to download, computed once before the loop and used as the progress
     * denominator.
     */
    private long mTotalSize;
    private DMDownload download;
    /**
     * Bytes of files already finished; each transfer's progress is added on top of it to get the
     * overall progress.
     */
    private int mDownloaded;
    /**
     * Volatile because the dialog's cancel button sets it on the UI thread while the io thread
     * polls it between files and folders.
     */
    private volatile boolean mCancel;

    /**
     * Kept so the download listener can emit progress from inside the storage service callback.
     */
    private Subscriber<? super FileOperationHelper.ProgressResult> mSubscriber;
    /**
     * Highest whole percent emitted so far; progress is only emitted when it rises, so there is at
     * most about one update per percent.
     */
    private int temp;

    public final static int OP_SKIP = 1;
    public final static int OP_OVERWRITE = 2;
    /**
     * Remembered answer to the same-name dialog: once it becomes OP_OVERWRITE no further dialogs
     * are shown for the rest of this task, while OP_SKIP asks again on the next conflict.
     */
    private int mSameRet = OP_SKIP;
    /**
     * One-permit semaphore used as a handshake between the io thread and the same-name dialog.
     */
    private Semaphore semp;
    private String mSameFile;


    /**
     * Result codes returned by the download helpers and compared by the loop in doDownload.
     */
    final int RET_AFTER_SUCCESS = 0;
    final int RET_AFTER_SKIP = 1;
    final int RET_AFTER_FAIL = -1;

    private String newName = null;//上层文件夹名字
    private String headFolderName = null;//头文件夹名字
    /**
     * Length of the head folder's parent path, used as the start index when locating the head
     * folder name inside a child's parent path.
     */
    private int headFolderStart = 0;


    public DownloadTask(Context context, List<DMFile> fileList) {
        files = fileList;
        mContext = context;
    }

    private OnDownloadFinishListener mListener;

    //下载回调
    public interface OnDownloadFinishListener {
        void onDownloadFinish(int result);
    }


    /**
     * Returns at once while the work runs asynchronously; the listener later receives 0 on success
     * or -1 on error, on the main thread.
     */
    public DownloadTask execute(OnDownloadFinishListener listener) {
        mListener = listener;
        doDownload();

        return this;
    }

    private void doDownload() {

        // Created before the worker starts, since both the worker and the dialog buttons use it.
        semp = new Semaphore(1);
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgress(0);
        dialog.setTitleContent(mContext.getString(R.string.DM_Task_Download_Mobile));
        dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface p1, int p2) {
                // The flag stops further files and folders; cancelling the current DMDownload
                // interrupts the file in flight, which then counts as failed because mCancel is
                // checked after download returns.
                mCancel = true;
                Logger.d("手动取消下载");
                if (download != null) {
                    App.getInstance().getDeviceUser().getStorageService().cancelTask(download);
                }
            }
        });
        dialog.show();

        // Work runs on an io thread and results arrive on the Android main thread, so the dialog
        // and toasts can be touched; onBackpressureLatest keeps only the newest progress when the
        // UI falls behind.
        Observable.create(new Observable.OnSubscribe<FileOperationHelper.ProgressResult>() {
            @Override
            public void call(Subscriber<? super FileOperationHelper.ProgressResult> subscriber) {

                mSubscriber = subscriber;

                // Must run before the loop because every progress percentage divides by
                // mTotalSize.
                getFileTotalSize(files);

                List<DMFile> errFiles = new ArrayList<>();

                for (DMFile u : files) {

                    // Top-level entries get no relative folder, so they land directly in the
                    // download path.
                    int result = downloadFile(u, null);
                    if (result == RET_AFTER_SKIP) {
                        mSkipNum++;
                    } else if (result == RET_AFTER_SUCCESS) {
                        //成功就累加
                        errFiles.add(u);
                    } else {
                        Logger.d("copy file err. " + u.mPath);
                    }
                    // Cleared so the next top-level folder becomes its own head folder instead of
                    // reusing this one's name.
                    headFolderName = null;
                }

                newName = null;
                headFolderName = null;

                // Completes only when every top-level entry succeeded or was skipped; for example
                // 3 entries with 2 successes and 1 skip complete, while one failure, including a
                // cancelled file, turns the run into an error.
                if (errFiles.size() + mSkipNum == files.size()) {
                    Logger.d("download ret ss");
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable());
                }
            }

        }).subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileOperationHelper.ProgressResult>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                        Toast.makeText(mContext, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                        if (mListener != null) {
                            mListener.onDownloadFinish(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                        if (mListener != null) {
                            mListener.onDownloadFinish(-1);
                        }
                    }

                    @Override
                    public void onNext(FileOperationHelper.ProgressResult progressResult) {
                        // 计算百分比
                        double percent = (progressResult.already * 100.0) / progressResult.total;
                        // For example already 150 of total 600 bytes gives 25.0 percent.
                        dialog.setProgress(percent);
                    }
                });


    }

    /**
     * Builds the local target directory from the download path plus the optional relative folder,
     * then sends folders to downloadFolderFromUdisk and files to downLoadFromUdisk, returning one
     * of the RET codes.
     */
    private int downloadFile(DMFile entry, String folder) {
        int success = 0;

        String path = FileOperationHelper.getInstance().getDownloadPath();

        if (folder != null) {
            path = path + "/" + folder;
        }

        if (entry.isDir()) {
            // Only the first folder reached from a top-level entry sets the head; nested folders
            // reached by recursion keep it, so every child path is computed relative to that top
            // folder.
            if (headFolderName == null) {
                headFolderName = entry.getName();
                headFolderStart = entry.mPath.contains("/") ? entry.getParent().length() : 0;
            }
            success = downloadFolderFromUdisk(entry, path);
        } else {
            Logger.d("loc folder pa:" + path);
            success = downLoadFromUdisk(entry, path);
        }
        Logger.d("downloadFile:" + success);
        return success;
    }

    //递归下载文件夹
    private int downloadFolderFromUdisk(DMFile entry, String path) {
        int success = RET_AFTER_SUCCESS;
        // Checked before each folder so a cancel stops the walk without visiting further children.
        if (mCancel) return RET_AFTER_FAIL;

        File f = new File(path + File.separator + entry.mName);
        // Rejects a target whose canonical path leaves the download folder, for example a name
        // containing .. segments.
        if (!isInDownloadPath(f)) {
            Logger.d("invalid folder path:" + entry.mPath);
            return RET_AFTER_FAIL;
        }
        if (f.exists()) {
            if (mSameRet != OP_OVERWRITE) {
                try {
                    // The first acquire takes the only permit; the second blocks until a dialog
                    // button releases it, and the final release restores the permit for the next
                    // conflict.
                    semp.acquire();
                    mSameFile = entry.mName;
                    mHandler.sendEmptyMessage(1000);//通知同名显示
                    semp.acquire();
                    semp.release();
                } catch (Exception e) {
                }
                Logger.d("msameret fol:" + mSameRet);
                // Skipping an existing folder skips its whole contents.
                if (mSameRet == OP_SKIP) {
                    return RET_AFTER_SKIP;
                }
            }
        } else {
            // An existing folder that is overwritten is reused as is, and its children are
            // downloaded into it.
            f.mkdir();
        }

        // A null listing is treated as empty, leaving the result at success.
        List<DMFile> list = App.getInstance().getDeviceUser().getStorageService().getFileList(entry, App.getInstance().getSortType());
        if (list != null) {
            for (DMFile xlFile : list) {

                Logger.d("loc folder pa2:" + xlFile.getParent());
                String parentPath = xlFile.getParent();
                String foldererName = null;
                if (headFolderName != null) {
                    // Relative folder starts at the head folder name after its own parent path, e.g.
                    // parent "/usb/a/Photos/2020" with head "Photos" gives "Photos/2020" under the
                    // download path.
                    foldererName = parentPath.substring(parentPath.indexOf(headFolderName, headFolderStart));
                    Logger.d("loc folder pa3:" + foldererName);
                    if (newName != null) {
                        String tmp = foldererName.substring(foldererName.indexOf("/"));
                        foldererName = newName + tmp;
                    }
                }
                Logger.d("downloadFile:" + xlFile.mPath + ",fod:" + foldererName);
                int childRet = downloadFile(xlFile, foldererName);
                if (success != RET_AFTER_FAIL) {
                    success = childRet;
                }
            }
        }
        Logger.d("downloadFolderFromUdisk:" + success);
        // Reports failure if any child failed, else the last child's result; an empty folder
        // reports success.
        return success;
    }

    /**
     * Downloads one file into savePa; fails when cancelled, when the target is outside the
     * download path, when the directory cannot be created, or when the service reports a non-zero
     * result.
     */
    private int downLoadFromUdisk(DMFile xlFile, String savePa) {

        // -1 equals RET_AFTER_FAIL, so every early return of result is a failure.
        int result = -1;

        Logger.d("downLoadFromUdisk " + xlFile.mPath + ", savePath = " + savePa);
        if (mCancel) return result;

        File f = new File(savePa + File.separator + xlFile.mName);

        if (!isInDownloadPath(f)) {
            Logger.d("invalid file path:" + xlFile.mPath);
            return RET_AFTER_FAIL;
        }

        if (f.exists()) {
            if (mSameRet != OP_OVERWRITE) {
                try {
                    semp.acquire();
                    mSameFile = xlFile.mName;
                    mHandler.sendEmptyMessage(1000);//通知同名显示
                    semp.acquire();
                    semp.release();
                } catch (Exception e) {
                }
                Logger.d("msameret:" + mSameRet);
                if (mSameRet == OP_SKIP) {
                    return RET_AFTER_SKIP;
                }
            }
        } else {

            if (!f.exists()) {

                File temp = new File(savePa);

                if (!temp.exists()) {
                    // Creates every missing parent, since the relative folder of a deeply nested
                    // file may not exist yet.
                    boolean ret = temp.mkdirs();
                    if (!ret) return result;
                }
            }
        }

        // Stored in the field so the dialog's cancel button can cancel the transfer in flight.
        download = new DMDownload(xlFile, savePa, new DMDownload.DownloadListener() {
            @Override
            public void onProgressChange(long total, long progress) {
                long already = mDownloaded + progress;
                // For example mTotalSize 1000, mDownloaded 400 and progress 150 give already 550
                // and percent 55.
                int percent = (int) ((already / (mTotalSize * 1.0)) * 100);
                Logger.d("pro a:" + percent);
                if (percent > temp) {
                    temp = percent;
                    mSubscriber.onNext(new FileOperationHelper.ProgressResult(mTotalSize, already));
                }
                // Once this file reaches its total, its size is folded into mDownloaded so the
                // next file's progress starts from there.
                if (progress >= total) {
                    //拷贝完成
                    mDownloaded += total;
                }
            }
        });
        // Blocks the io thread until the service returns; 0 means success.
        int ret = App.getInstance().getDeviceUser().getStorageService().download(download);

        Logger.d("downloadtask ret:" + ret);
        Logger.d("downloadtask cancel:" + mCancel);

        // A cancelled download leaves result at -1 whatever the service returned.
        if (!mCancel) {
            if (ret == 0) {
                // Only successful files are handed to the media scanner.
                refreshSytemDataBase(f.getAbsolutePath());
                result = RET_AFTER_SUCCESS;
            } else {
                result = RET_AFTER_FAIL;
            }
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links; the trailing separator keeps
     * a sibling such as /dl2/x from matching base /dl. Any IOException counts as outside.
     */
    private boolean isInDownloadPath(File f) {
        try {
            String base = new File(FileOperationHelper.getInstance().getDownloadPath()).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void refreshSytemDataBase(String destFilePath) {
        // Before KitKat a media-mounted broadcast rescans all external storage; newer versions
        // scan only the new file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            MediaScannerConnection.scanFile(mContext, new String[]{destFilePath},
                    null, null);
        }

    }


    /**
     * Adds to mTotalSize rather than resetting it, and stops early when cancelled.
     */
    private void getFileTotalSize(List<DMFile> fileList) {
        for (int i = 0; i < fileList.size() && mCancel == false; i++) {
            DMFile xlFile = fileList.get(i);
            if (!xlFile.isDir()) {
                mTotalSize += xlFile.mSize;
            } else {
                mTotalSize += getFolderSize(xlFile);
            }
        }
    }

    /**
     * Recursively sums file sizes under a folder; returns 0 for a file or when cancelled, and a
     * null listing counts as empty.
     */
    private long getFolderSize(DMFile src) {

        long size = 0;

        if (mCancel) return size;

        if (!src.isDir()) return size;

        List<DMFile> fileList = App.getInstance().getDeviceUser().getStorageService().getFileList(src, App.getInstance().getSortType());
        if (fileList != null) {
            for (DMFile f : fileList) {
                if (f.isDir()) {
                    size += getFolderSize(f);
                } else {
                    size += f.mSize;
                }
            }
        }
        return size;
    }

    /**
     * The no-argument constructor binds it to the Looper of the thread that constructs the task,
     * where the dialog is then shown; any message opens the same-name dialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onSameFileDialog();
        }
    };

    /**
     * The left button chooses OP_OVERWRITE and the right OP_SKIP; each sets mSameRet before
     * releasing the permit, so the waiting worker reads the choice once it wakes.
     */
    public void onSameFileDialog() {

        MessageDialog dialog = new MessageDialog(mContext);
        dialog.setMessage(String.format(mContext.getString(R.string.DM_Remind_Operate_SameFile), mSameFile));
        dialog.setTitleContent(mContext.getString(R.string.DM_Remind_Tips));
        dialog.setLeftBtn(mContext.getString(R.string.DM_Task_Confirm_Rename), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSameRet = OP_OVERWRITE;
                semp.release();
            }
        });
        dialog.setRightBtn(mContext.getString(R.string.DM_Task_Confirm_Jump), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSameRet = OP_SKIP;
                semp.release();
            }
        });
        dialog.show();
    }
}
