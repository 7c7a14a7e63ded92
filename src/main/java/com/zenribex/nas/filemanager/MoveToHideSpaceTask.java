/*
 * Moves a list of device files into the hidden space, but only after a chain of asynchronous
 * checks. execute records an analytics event and first asks whether the space is enabled. If it is
 * disabled, a confirmation dialog leads to an enable call; if no password is set, a password
 * dialog leads to a set call. Both paths end by fetching the hidden-space bucket, whose root
 * becomes the destination. doMove then runs the blocking move on an IO thread through an Rx
 * Observable and shows progress in a dialog on the main thread. A failed query in the chain logs,
 * shows a toast and stops there.
 */
package com.zenribex.nas.filemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.model.DMCopy;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;
import com.zenribex.nas.ui.widget.dialog.SetPasswordDialog;
import com.umeng.analytics.MobclickAgent;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MoveToHideSpaceTask {

    /**
     * Move sources handed to the constructor; after a successful move they are also posted as a
     * DELETE change.
     */
    private List<DMFile> files;

    private Context mContext;
    /**
     * Running total built from the per-callback deltas of currentAlreadySize; doMove does not
     * reset it, so it carries over if the same instance moves again.
     */
    private long mAlreadCount;
    /**
     * Filled only by scanFiles: it adds one per plain file plus the device-reported file count of
     * each directory.
     */
    private long mTotalCount;

    /**
     * Current copy job, kept in a field so the progress dialog's Cancel can pass it to cancelTask;
     * it stays null until the Observable's subscribe callback runs on the IO thread, so a tap
     * before that does nothing.
     */
    private DMCopy task;

    /**
     * Subscriber of the running move, stored so the copy listener and scanFiles can push progress
     * into the same stream.
     */
    private Subscriber<? super FileOperationHelper.ProgressResult> mSubscriber;
    /**
     * Last cumulative reading from the copy listener; it is reset to 0 at the start of each move
     * so the first delta counts in full.
     */
    private long tempDirAlread;
    private List<DMFile> srcList;
    private DMFile desPath;

    /**
     * Receives 0 after a successful move or -1 after a failed one, and nothing when a step before
     * the move stops the chain.
     */
    private OnCopyFinishListener mListener;

    public interface OnCopyFinishListener {
        void onCopyFinish(int result);
    }

    public MoveToHideSpaceTask(Context context, List<DMFile> files) {
        this.files = files;
        mContext = context;
    }

    /**
     * Returns at once; the move happens later in callbacks, so the listener is the only signal
     * that the move has finished.
     */
    public MoveToHideSpaceTask execute(OnCopyFinishListener listener) {
        MobclickAgent.onEvent(mContext,"Click_Move_Private");
        mListener = listener;
        checkHideSpaceEnable();
        return this;
    }

    private void checkHideSpaceEnable(){
        App.getInstance().getDeviceUser().getStorageService().getHideSpace().getEnableState(new IHideSpace.HideSpaceEnableStateListener() {
            @Override
            public void onGetSuccess(boolean isEnable) {
                // An enabled space goes straight to the password check; a disabled one needs the
                // user's consent first.
                if(isEnable){
                    getHideSpacePwdState();
                }else{
                    showEnableDialog();
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("检查藏空间是否开启失败："+errorCode);
                Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showEnableDialog(){
        MessageDialog builder = new MessageDialog(mContext);
        builder.setTitleContent(mContext.getString(R.string.DM_Remind_Tips));
        builder.setMessage(mContext.getString(R.string.DM_Private_Remind_Open));
        // Cancel adds no action of its own, so the chain ends here and the listener is never
        // called.
        builder.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setRightBtn(mContext.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Enabling is started only after the user confirms, and once it succeeds the flow
                // goes directly to choosing a password instead of querying the password state.
                enableHideSpace();
            }
        });
        builder.show();
    }

    private void getHideSpacePwdState(){
        App.getInstance().getDeviceUser().getStorageService().getHideSpace().getPasswordState(new IHideSpace.HideSpacePasswordStateListener() {
            @Override
            public void onGetSuccess(boolean isSet) {
                // With a password already set the flow skips the dialog and fetches the bucket
                // used as the destination.
                if(isSet){
                    getHideSpaceBucketInfo();
                }else{
                    showPwdSetDialog();
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("查询隐藏空间密码状态失败："+errorCode);
                Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void enableHideSpace(){
        App.getInstance().getDeviceUser().getStorageService().getHideSpace().setEnable(new IHideSpace.HideSpaceSetListener() {
            @Override
            public void onSetSuccess() {
                showPwdSetDialog();
            }

            @Override
            public void onSetFailed(int errorCode) {
                Logger.d("开启隐藏空间失败："+errorCode);
                Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPwdSetDialog(){
        // The dialog is not cancelable and does not close when its buttons are tapped, so invalid
        // input leaves it open for another try; only a valid pair or Cancel closes it.
        final SetPasswordDialog builder = new SetPasswordDialog(mContext, 2);
        builder.setCancelable(false);
        builder.setClickButtonDismiss(false);
        builder.setTitleContent(mContext.getString(R.string.DM_Private_Remind_Set_Password));
        builder.setRightBtn(mContext.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String password = builder.getPasswordView().getText().toString().trim();
                String passwordConfirm = builder.getPasswordConfirmView().getText().toString().trim();

                // Both trimmed entries must be 6 to 32 characters; for example a matching pair of
                // 5-character passwords is rejected here before the equality check runs.
                if(password.length() > 32 || passwordConfirm.length() > 32 || password.length() < 6 || passwordConfirm.length() < 6){
                    Toast.makeText(mContext, R.string.DM_Private_Password_Length_Error,Toast.LENGTH_SHORT).show();
                }else if (!password.equals(passwordConfirm)) {
                    Toast.makeText(mContext, R.string.DM_Login_Prompt_Password_Not_Match,Toast.LENGTH_SHORT).show();
                }else {
                    // The dialog closes before the asynchronous set call, so a failure there ends
                    // the chain with a toast rather than reopening the dialog.
                    builder.dismiss();
                    setHideSpacePwd(password);
                }

            }
        });
        builder.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the password ends the chain without calling the listener.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void setHideSpacePwd(String password){
        App.getInstance().getDeviceUser().getStorageService().getHideSpace().setPassword(password, new IHideSpace.HideSpaceSetListener() {
            @Override
            public void onSetSuccess() {
                getHideSpaceBucketInfo();
            }

            @Override
            public void onSetFailed(int errorCode) {
                Logger.d("隐藏空间设置密码失败："+errorCode);
                Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getHideSpaceBucketInfo(){
        App.getInstance().getDeviceUser().getStorageService().getHideSpace().getHideSpaceBucketInfo(new IHideSpace.HideSpaceBucketInfoListener() {
            @Override
            public void onGetSuccess(DMHideSpaceInfo info) {
                // Stores the bucket id app-wide and makes the root "/" of that bucket the move
                // destination.
                App.getInstance().setHideSpaceBucket(info.getBucketId());
                desPath = new DMFile("/",info.getBucketId());
                doMove();
            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("开启隐藏空间信息失败："+errorCode);
                Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a progress dialog and runs the blocking move on an IO thread. onBackpressureLatest
     * keeps only the newest progress value if the main thread falls behind, and observeOn delivers
     * every callback to the dialog on the main thread.
     */
    private void doMove(){

        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgress(0);
        progressDialog.setTitleContent(mContext.getText(R.string.DM_Private_Tip_In).toString());
        srcList = new ArrayList<>();
        progressDialog.setMessage("");
        progressDialog.setLeftBtn(mContext.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (task != null){
                    App.getInstance().getDeviceUser().getStorageService().cancelTask(task);
                }
            }
        });
        progressDialog.show();

        Observable.create(new Observable.OnSubscribe<FileOperationHelper.ProgressResult>() {
            @Override
            public void call(Subscriber<? super FileOperationHelper.ProgressResult> subscriber) {

                // Kept so the copy listener, which is created inside this callback, can emit into
                // the same subscriber.
                mSubscriber = subscriber;
                tempDirAlread = 0;

                task = new DMCopy(files, desPath, new DMCopy.CopyListener() {
                    @Override
                    public void onProgressChange(long takeProcessSize, long currentAlreadySize) {
                        // Turns the cumulative currentAlreadySize into a delta: with tempDirAlread
                        // at 40 and a new reading of 100, 60 is added to mAlreadCount.
                        mAlreadCount = mAlreadCount + currentAlreadySize - tempDirAlread;

                        tempDirAlread = currentAlreadySize;


                        // Emits the callback's two values unchanged; the accumulated mAlreadCount
                        // is not passed to the UI.
                        mSubscriber.onNext(new FileOperationHelper.ProgressResult(takeProcessSize,currentAlreadySize));
                    }
                });

                // move blocks until the job ends; a non-zero return becomes an error whose message
                // is the code as text, which onError parses back into an int.
                int ret = App.getInstance().getDeviceUser().getStorageService().move(task);
                XLog.p("copytask ret:" + ret);
                if(ret != 0){
                    subscriber.onError(new Throwable(ret + ""));
                }else{
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).onBackpressureLatest().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileOperationHelper.ProgressResult>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                        showSuccessDailog();
                        // Posts the sources as a DELETE change so listeners on the bus can drop
                        // them from their old location.
                        BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.DELETE, files));
                        if (mListener != null){
                            mListener.onCopyFinish(0);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // If the message does not parse as an integer, ret stays 0 and the generic
                        // failure toast is shown.
                        int ret = 0;
                        try{
                            ret = Integer.parseInt(e.getMessage());
                            XLog.p("copytask onError:" + ret);
                        }catch (Exception e1){

                        }
                        if (ret == DMErrorCode.DM_ERROR_USER_SPACE_NOT_ENOUGH){
                            Toast.makeText(mContext, R.string.DM_Remind_NO_Userspace,Toast.LENGTH_SHORT).show();
                        }else if (ret == DMErrorCode.DM_ERROR_TASK_CANCELED){
                            Toast.makeText(mContext, "任务已取消",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, R.string.DM_SetUI_Failed_Operation,Toast.LENGTH_SHORT).show();
                        }

                        if (mListener != null){
                            mListener.onCopyFinish(-1);
                        }
                    }

                    @Override
                    public void onNext(FileOperationHelper.ProgressResult result) {
                        // A reading whose done value exceeds the total is skipped, so the
                        // percentage shown never goes above 100.
                        if (result.already > result.total){
                            return;
                        }
                        // For example, 30 done out of 120 gives 30 * 100.0 / 120 = 25.0.
                        double pro = result.already * 100.0 / result.total;
                        progressDialog.setProgress(pro);
                        // Before anything is done, the message shows the total; after that it
                        // shows total minus done, for example 120 - 30 = 90 remaining.
                        if (result.already == 0){
                            String message = String.format(mContext.getString(R.string.DM_Tips_Processing),result.total +"");
                            progressDialog.setMessage(message);
                        }else{
                            Long remain = result.total - result.already;
                            String message = String.format(mContext.getString(R.string.DM_PTP_Remain),remain +"");
                            progressDialog.setMessage(message);
                        }
                    }
                });
    }

    private void showSuccessDailog(){

        MessageDialog dialog = new MessageDialog(mContext, 1);
        dialog.setTitleContent(mContext.getString(R.string.DM_Private_Tip_Done));
        dialog.setMessage(mContext.getString(R.string.DM_Private_Tip_View));
        dialog.setLeftBtnMessage(mContext.getString(R.string.DM_Control_Definite));
        dialog.show();
    }

    /**
     * Counts the items in the sources: a plain file counts as one, and a directory counts as the
     * file count from getFileAttr, which adds nothing when the lookup or its attribute info is
     * null. It emits the running total after each source, so mSubscriber must already be set.
     */
    private void scanFiles(){
        for (DMFile path : files){
            if (path.isDir){
                DMFileAttrInfoResult ret = App.getInstance().getDeviceUser().getStorageService().getFileAttr(path);
                if (ret != null && ret.getAttrInfo() != null)
                    mTotalCount += ret.getAttrInfo().getFileCount();
            }else{
                mTotalCount++;
            }
            mSubscriber.onNext(new FileOperationHelper.ProgressResult(mTotalCount, 0));

        }
    }
}
