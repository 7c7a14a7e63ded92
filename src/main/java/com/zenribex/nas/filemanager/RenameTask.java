/*
 * Lets the user rename one DMFile through a text dialog, then performs the rename on the device
 * storage service off the main thread. execute() splits the current name into an editable part and
 * a kept extension, shows the dialog, and checks the input when confirm is pressed; only input
 * that passes every check reaches doRename(). doRename() runs the storage call on an IO thread.
 * Back on the main thread it dismisses the progress dialog, shows a toast, and reports 0 or -1 to
 * the optional listener, and on success also posts a FileChangeEvent carrying both the old and the
 * new file.
 */
package com.zenribex.nas.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.ui.widget.dialog.ProgressLoadingDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskEditTextDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.FileInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 重命名相关
 */

public class RenameTask {

    /**
     * Editable part of the name shown in the dialog: the whole name for a directory, the name
     * without its extension for a file. Also used to refill the field after an empty entry.
     */
    private String namePart = "";
    /**
     * Extension kept across the rename and re-appended on confirm; stays empty for directories.
     */
    private String extendPart = "";
    private Context mContext;
    /**
     * File being renamed; its parent path and metadata are used to build the renamed file.
     */
    private DMFile mPath;
    private OnRenameFinishListener mListener;

    public RenameTask(Context mContext, DMFile mPath) {
        this.mPath = mPath;
        this.mContext = mContext;
    }

    /**
     * Returns this so the call can be chained after construction; the listener is optional and may
     * be null.
     */
    public RenameTask execute(OnRenameFinishListener listener){
        MobclickAgent.onEvent(mContext, "Click_Rename");
        mListener = listener;
        namePart = mPath.mName; //去除扩展名的文件名
        // Directories keep their full name as editable text, so a dotted folder name is not split.
        if(!mPath.isDir){
            namePart = FileInfoUtils.mainName(mPath.getName());
            extendPart = FileInfoUtils.extension(mPath.getName());
        }

        final UDiskEditTextDialog editTextDialog = new UDiskEditTextDialog(mContext, 2);
        editTextDialog.setTitleContent(mContext.getString(R.string.DM_Task_Rename));
        InputMethodManager imeManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        editTextDialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast requires the task to be built with an Activity context. The keyboard is
                // toggled only while it is showing, since toggleSoftInput would otherwise open it.
                if (AndroidConfig.isSoftShowing((Activity) mContext)){
                    InputMethodManager imeManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imeManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                }
                editTextDialog.releaseDialog();
            }
        });

        editTextDialog.setRightBtn(mContext.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String tmpNamePart = editTextDialog.getEditContent().trim(); //去除扩展名的文件名
                final String tmpName;
                // Example: editing "beach" with extendPart "jpg" gives "beach.jpg"; with no
                // extension, or for a directory, the typed text is used as is.
                if(!mPath.isDir && !extendPart.equals("")){
                    tmpName = tmpNamePart + "." + extendPart;
                }else{
                    tmpName = tmpNamePart;
                }
                // Avoids a doubled separator: parents "/a/b" and "/a/b/" both yield
                // "/a/b/beach.jpg".
                String tmp = mPath.getParent() + (mPath.getParent().endsWith(File.separator) ? ""  : File.separator) + tmpName;
                // Carries over the original file's metadata so listeners of the change event
                // receive a complete record for the new path.
                final DMFile file = new DMFile(tmp, mPath.mBucketId);
                file.mName = tmpName;
                file.mType = mPath.mType;
                file.mUri = mPath.mUri;
                file.mLastModify = mPath.mLastModify;
                file.mLocation = mPath.mLocation;
                file.mSize = mPath.mSize;
                file.isDir = mPath.isDir;
                // Checks run in order: empty name, invalid name, unchanged name, then name already
                // taken on the device. Each failure shows a warning and calls lockDialog() instead
                // of releasing the dialog, and an empty entry also restores the original name in
                // the field.
                if (tmpName == null || tmpName.equals("") || tmpNamePart == null || tmpNamePart.equals("")) {
                    editTextDialog.showWarnText(R.string.DM_More_Rename_No_Enpty);
                    editTextDialog.setEditContent(namePart);
                    editTextDialog.lockDialog();
                } else if (!FileInfoUtils.isValidFileName(tmpName)) {
                    editTextDialog.showWarnText(R.string.DM_More_Rename_Name_Error);
                    editTextDialog.lockDialog();

                } else if (mPath.getName().equals(tmpName)) {
                    editTextDialog.showWarnText(R.string.DM_More_Rename_Placeholder);
                    editTextDialog.lockDialog();

                } else if (App.getInstance().getDeviceUser().getStorageService().isExisted(file)) {
                    editTextDialog.showWarnText(R.string.DM_More_Rename_BeUsed);
                    editTextDialog.lockDialog();
                } else {
                    //检验通过，修改文件
                    editTextDialog.releaseDialog();
                    doRename(file);
                }
            }
        });
        editTextDialog.setEditContent(namePart);
        editTextDialog.show();
        editTextDialog.getEditTextView().setFocusable(true);
        editTextDialog.getEditTextView().setFocusableInTouchMode(true);
        editTextDialog.getEditTextView().requestFocus();
        return this;
    }

    /**
     * Shows a progress dialog, then performs the rename with mPath as source and file as target.
     */
    private void doRename(final DMFile file) {
        final ProgressLoadingDialog dialog = new ProgressLoadingDialog(mContext);
        dialog.setTitleContent(mContext.getString(R.string.DM_Task_Rename));
        dialog.setMessage("");
        dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //暂不支持取消
            }
        });
        dialog.show();

        Observable
                .create(new Observable.OnSubscribe<FileOperationHelper.ProgressResult>() {
                    @Override
                    public void call(Subscriber<? super FileOperationHelper.ProgressResult> subscriber) {

                        // A return code of 0 means success; any other value goes to onError with
                        // the code in its message.
                        int ret = App.getInstance().getDeviceUser().getStorageService().rename(mPath, file);
                        XLog.p("rename ret:" + ret);
                        if(ret == 0) {
                            // Only files get a fresh URI from the service after the move;
                            // directories keep the URI copied from the old entry.
                            if(!file.isDir){
                                file.mUri = App.getInstance().getDeviceUser().getStorageService().getFileUri(file);
                            }
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("code:" + ret));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileOperationHelper.ProgressResult>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                        Toast.makeText(mContext, R.string.DM_More_Rename_Updata_Success, Toast.LENGTH_SHORT).show();
                        BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.UPDATE, mPath, file));
                        if(mListener != null) mListener.OnRenameFinished(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Toast.makeText(mContext, R.string.DM_More_Rename_Updata_Error, Toast.LENGTH_SHORT).show();
                        if(mListener != null) mListener.OnRenameFinished(-1);
                    }

                    @Override
                    public void onNext(FileOperationHelper.ProgressResult progressResult) {
                    }
                });
    }

    /**
     * Receives 0 after a successful rename and -1 after a failed one.
     */
    public interface OnRenameFinishListener {
        void OnRenameFinished(int status);
    }
}
