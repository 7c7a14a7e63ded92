/*
 * Creates a new folder under a given device directory. execute opens a name-entry dialog and
 * forces the soft keyboard up. Its confirm button checks that the name is not empty, is valid per
 * FileInfoUtils and is not already taken; if all pass, it builds a DMFile for the child path and
 * passes it to doCreateDir. doCreateDir shows a loading dialog and runs the blocking createDir on
 * an IO thread. On the main thread it then reports 0 or -1, together with the new DMFile, to the
 * listener.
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
import com.zenribex.nas.ui.widget.dialog.ProgressLoadingDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskEditTextDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.FileInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewDirTask {

    /**
     * Parent directory; its mPath and mBucketId become the basis of the new folder's path and
     * bucket.
     */
    private DMFile mPath;

    private Context mContext;

    private OnCreateDirFinishListener mListener;

    public interface OnCreateDirFinishListener{
        void OnCreateDirFinished(int result, DMFile newDir);
    }

    public NewDirTask(Context context, DMFile path){
        mPath = path;
        mContext = context;
    }

    /**
     * Returns at once; the listener is called only after a valid name is confirmed and createDir
     * finishes, never on Cancel.
     */
    public NewDirTask execute(OnCreateDirFinishListener listener){
        MobclickAgent.onEvent(mContext,"Click_New_Folder");
        mListener = listener;
        final UDiskEditTextDialog builder = new UDiskEditTextDialog(mContext, 2);
        builder.setTitleContent(mContext.getString(R.string.DM_Task_Build_NewFolder));
        builder.getEditTextView().setFocusable(true);
        builder.getEditTextView().setFocusableInTouchMode(true);
        builder.getEditTextView().requestFocus();

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open as the dialog appears, so the user can type straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        builder.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Toggling while the keyboard is showing hides it, so it does not stay up after
                // the dialog closes; the cast requires mContext to be an Activity.
                if (AndroidConfig.isSoftShowing(((Activity) mContext))) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                builder.releaseDialog();
            }
        });
        builder.setRightBtn(mContext.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                // Leading and trailing spaces are removed before the checks, so a name of only
                // spaces is rejected as empty.
                String dirname = builder.getEditContent().trim();

                if(dirname == null || dirname.equals("")){
                    builder.showWarnText(R.string.DM_More_Rename_No_Enpty);
                    // Every failed check shows a warning and calls lockDialog, while only the
                    // success branch calls releaseDialog.
                    builder.lockDialog();
                }else if(!FileInfoUtils.isValidFileName(dirname)){
                    builder.showWarnText(R.string.DM_More_Rename_Name_Error);
                    builder.lockDialog();
                }else if(App.getInstance().getDeviceUser().getStorageService()
                        .isExisted(new DMFile(mPath.mPath+(mPath.mPath.endsWith("/") ? "":File.separator)+dirname,mPath.mBucketId))){
                    builder.showWarnText(R.string.DM_More_Rename_BeUsed);
                    builder.lockDialog();
                }else{
                    builder.releaseDialog();
                    DMFile newdir = new DMFile();
                    newdir.isDir = true;
                    newdir.mName = dirname;
                    newdir.mLocation = DMFile.LOCATION_UDISK;
                    // Builds the path with the same separator rule as the existence check, so the
                    // folder created is the one whose name was checked.
                    if (mPath.mPath.endsWith("/")){
                        newdir.mPath = mPath.mPath + dirname;
                    }else {
                        newdir.mPath = mPath.mPath + File.separator + dirname;
                    }
                    newdir.mBucketId = mPath.mBucketId;
                    doCreateDir(newdir);
                }
            }
        });
        builder.show();
        // Focus is requested again after show, once the dialog is on screen.
        builder.getEditTextView().setFocusable(true);
        builder.getEditTextView().setFocusableInTouchMode(true);
        builder.getEditTextView().requestFocus();
        return this;
    }
    
    private void doCreateDir(final DMFile path){
        final ProgressLoadingDialog dialog = new ProgressLoadingDialog(mContext);
        dialog.setTitleContent(mContext.getString(R.string.DM_Task_Build_NewFolder));
        dialog.setMessage("");
        dialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
        Observable.create(new Observable.OnSubscribe<FileOperationHelper.ProgressResult>() {
            @Override
            public void call(Subscriber<? super FileOperationHelper.ProgressResult> subscriber) {
                int ret = App.getInstance().getDeviceUser().getStorageService().createDir(path);
                XLog.p("create ret:" + ret);
                // 0 means the folder was created; any other code becomes an error with a "code:"
                // prefix, and onError reports it as -1 without reading the code.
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
                        dialog.dismiss();
                        Toast.makeText(mContext, R.string.DM_SetUI_Success_Operation,Toast.LENGTH_SHORT).show();
                        if (mListener != null){
                            // Hands back the DMFile built in execute rather than one read back
                            // from the device.
                            mListener.OnCreateDirFinished(0,path);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Toast.makeText(mContext, R.string.DM_Task_Build_Failed,Toast.LENGTH_SHORT).show();
                        if (mListener != null){
                            mListener.OnCreateDirFinished(-1,path);
                        }
                    }

                    @Override
                    public void onNext(FileOperationHelper.ProgressResult result) {

                    }
                });
    }

}
