/*
 * Shows the files held in App's shared list, lets the user choose a destination folder and tags,
 * and queues the files as upload tasks. initData sets the default destination and calls init,
 * which reads and then clears the shared list. The tag dialog and PathSelectFragment replace mTags
 * and mPath, and updateUploadPath redraws the destination label after each change. startUpload
 * checks the network before calling addTask, which builds and saves DMTask records off the main
 * thread and hands them to UploadTaskManager. onAddTaskSuccess then notifies listeners and closes
 * the screen.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileUploadTask;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.PassingTagList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.tagview.Tag;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OpenInCBFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.show_files_icon)
    ImageView icon_file;

    @BindView(R.id.tx_file_name)
    TextView tx_file_name;

    @BindView(R.id.tx_file_size)
    TextView tx_file_size;

    @BindView(R.id.upload_path_text)
    TextView text_path;

    @BindView(R.id.upload_select_num)
    TextView text_num;

    @BindView(R.id.text_tag_count)
    TextView text_tag_count;
    @BindView(R.id.upload_tag)
    RelativeLayout upload_tag;



    /**
     * Shown while addTask builds and saves tasks; it is dismissed on both the success and the
     * error path.
     */
    CircularProgressDialog loadingDialog;
    /**
     * init replaces this empty list with App's shared list, which may be null. If initData skips
     * init, it stays empty and startUpload stops at its guard.
     */
    private List<DMFile> mSelectedFiles = new ArrayList<>();
    /**
     * Upload destination. Its mBucketId is compared with App's public uid to choose between the
     * public and the personal space, both for the label and for each task's target.
     */
    private DMFile mPath;
    /**
     * Stays null until the tag dialog reports a selection; getTags turns null into an empty list.
     */
    private List<Tag> mTags;

    public static OpenInCBFragment newInstance() {
        Bundle args = new Bundle();
        OpenInCBFragment fragment = new OpenInCBFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.DM_Open_To_AirDisk))
                .setUploadLayoutVisible(View.GONE)
                .hideBackLayout()
                .hideTaskLayout()
                .hideEditLayout();

        loadingDialog = new CircularProgressDialog(_mActivity);

        // Without a host, mPath stays null and no files are read, so the labels keep their layout
        // defaults.
        if(App.getInstance().getHost() != null) {
            // The default is the root "/" in the client's bucket, so updateUploadPath takes its
            // root branch.
            mPath = new DMFile("/", App.getInstance().getClientUid());
            updateUploadPath();
            init();
        }
    }

    private void init() {
        // The list is read once and the shared slot is cleared at the end of init, so a later
        // instance does not see the same files again.
        mSelectedFiles = App.getInstance().getSharedFiles();
        // A single file shows its own name, a count of "(1)" and a readable size. A null or empty
        // list changes no views.
        if(mSelectedFiles != null && mSelectedFiles.size() == 1){
            DMFile dmFile = mSelectedFiles.get(0);
            tx_file_name.setText(dmFile.mName);
            text_num.setText("(" + mSelectedFiles.size() + ")");
            tx_file_size.setText(FileInfoUtils.getLegibilityFileSize(dmFile.mSize));

            if(dmFile.mType == DMFileCategoryType.E_PICTURE_CATEGORY ) {
                Glide.with(App.getInstance())
                        .load("file://" + dmFile.mPath)
                        .asBitmap()
                        .fitCenter()
                        .dontAnimate()
                        .error(R.drawable.icon_pic)
                        .placeholder(R.drawable.ready_to_loading_image)
                        .into(icon_file);
            }else if(dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY){
                // Videos load through a file Uri, without the placeholder or error drawables used
                // for pictures.
                Glide.with(App.getInstance())
                        .load(Uri.fromFile(new File(dmFile.mPath)))
                        .into(icon_file);
            } else{
                // Any other type gets a static icon resource chosen from the file name.
                int localResId = FileUtil.getFileLogo(dmFile.mName);
                Glide.with(App.getInstance())
                        .load(localResId)
                        .fitCenter()
                        .dontAnimate()
                        .into(icon_file);
            }
        }else if(mSelectedFiles != null && mSelectedFiles.size() > 1){
            // For several files, the first name goes into the formatted title and the size is
            // hidden. INVISIBLE keeps its space in the layout.
            String pre = mSelectedFiles.get(0).mName;
            String formatName = String.format(getString(R.string.DM_Open_To_AirDisk_Files), pre);
            tx_file_name.setText(formatName);
            text_num.setText("(" + mSelectedFiles.size() + ")");
            tx_file_size.setVisibility(View.INVISIBLE);
            Glide.with(App.getInstance())
                    .load(R.drawable.icon_multifile_big)
                    .fitCenter()
                    .dontAnimate()
                    .into(icon_file);
        }
        // Clears the shared slot only; mSelectedFiles keeps its own reference to the list.
        App.getInstance().setSharedFiles(null);
    }

    /**
     * Returns only the tag titles, in the dialog's order, for storage on each DMTask.
     */
    private List<String> getTags(){
        List<String> data = new ArrayList<>();
        if(mTags != null) {
            for (Tag tag : mTags) {
                data.add(tag.getTitle());
            }
        }
        return data;
    }

    @OnClick(R.id.upload_tag)
    public void onClickTag(){
        // Passes the current selection, possibly null, so the dialog can preselect it. The
        // listener replaces the whole list and shows its size.
        TagFragmentDialog dialog = TagFragmentDialog.newInstance(new PassingTagList(mTags));
        dialog.show(getFragmentManager(), "SortFragmentDialog");
        dialog.setTagChangerListener(new TagFragmentDialog.OnTagSelectChangeListener() {
            @Override
            public void onTagSelectChange(List<Tag> data) {
                mTags = data;
                text_tag_count.setText(""+data.size());
            }
        });
    }


    @OnClick(R.id.upload_path)
    public void selectPath(){
        // Request code 1000. The chosen folder comes back in onFragmentResult as a serializable
        // "PATH" extra.
        startForResult(PathSelectFragment.newInstance(mPath), 1000);
    }


    @OnClick(R.id.upload_to_dir)
    public void startUpload(){
        if(mSelectedFiles == null || mSelectedFiles.size() == 0) {
            Toast.makeText(_mActivity, "请先选择要上传的文件", Toast.LENGTH_SHORT).show();
            return;
        }

        // On Wi-Fi the tasks start immediately. On any other network the user chooses between now
        // and later.
        if ( Kits.NetWork.isWifiNetWork(App.getInstance()) ) {
            loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
            loadingDialog.show();
            addTask(_mActivity, mSelectedFiles, mPath, getTags(), true);
        }else {
            showMobileNetworkWarnDialog();
        }


    }



    /**
     * Both buttons call addTask with the same files, destination and tags; only the immediately
     * flag differs.
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog messageDialog = new MessageDialog(_mActivity);
        messageDialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        messageDialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));

        DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                // Later: addTask stores the tasks paused with the Wi-Fi-only error code.
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                addTask(_mActivity, mSelectedFiles, mPath, getTags(), false);
            }
        };
        messageDialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), leftListener);

        DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {

                // Now: the tasks start in the waiting state despite the non-Wi-Fi network.
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                addTask(_mActivity, mSelectedFiles, mPath, getTags(), true);
            }
        };
        messageDialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), rightListener);

        messageDialog.show();

    }



    /**
     * Builds the destination label from the space name and folder. For example, a public bucket
     * with mPath "/photos" gives "AirDisk/" + label + "/" + "/photos". Replacing "//" then yields
     * "AirDisk/<label>/photos".
     */
    private void updateUploadPath() {
        if (mPath != null && !mPath.mPath.equals("/")) {
            if(mPath.mBucketId == App.getInstance().getPublicUid()) {
                String path = ("AirDisk/"
                        + _mActivity.getString(R.string.DM_Backup_USB_To_Public)
                        + File.separator
                        + mPath.mPath)
                        .replace("//", "/");
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), path));
            }else{
                String path = ("AirDisk/"
                        + _mActivity.getString(R.string.DM_Backup_USB_To_Myspace)
                        + File.separator
                        + mPath.mPath)
                        .replace("//", "/");
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), path));
            }
        } else {
            // At the root, only the space name is shown, with no folder part.
            if(mPath.mBucketId == App.getInstance().getPublicUid()) {
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Public)));
            }else{
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Myspace)));
            }
        }
    }



    /**
     * The work runs on the io scheduler and the result is delivered on the main thread. The chain
     * is bound to the fragment's lifecycle, so the UI callbacks stop once the fragment ends. Each
     * file in files becomes one DMTask.
     */
    public void addTask(Context context, List<DMFile> files, DMFile des, List<String> tags, boolean immediately) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task upload start :" + new Date(System.currentTimeMillis()));
                List<DMTask> tasks = new ArrayList<>();
                for (DMFile file : files) {

                    // 0 targets the public space and 1 any other bucket.
                    int taskUploadToUser = 0;
                    if (des.mBucketId == App.getInstance().getPublicUid()) {
                        taskUploadToUser = 0;
                    } else {
                        taskUploadToUser = 1;
                    }
                    int taskErrorCode = 0;

                    // 1 marks a folder, which gets one subtask per local file under it. A plain
                    // file gets an empty subtask list.
                    int taskFileType = 0;
                    if (file.isDir) {
                        taskFileType = 1;
                    }

                    List<DMSubTask> subTasks = new ArrayList<>();

                    if (taskFileType == 1) {
                        List<DMFile> localSubFiles = FileOperationHelper.getInstance().getLocalAllSubFiles(file.mPath);
                        for (DMFile sub : localSubFiles) {
                            // Each target is des.mPath, the folder name and the part of the
                            // sub-file path below the folder. Any "//" is collapsed, so with des
                            // "/" the start "//" becomes "/".
                            String subTaskDesFile = (des.mPath + File.separator + file.mName + FileUtil.pathBelow(sub.mPath, file.mPath)).replace("//", "/");
                            XLog.p("uploadFolder srcFile:" + sub.mPath);
                            XLog.p("uploadFolder desFile:" + subTaskDesFile);
                            DMSubTask subTask = new DMSubTask(DMTask.DMTask_Upload,
                                    taskUploadToUser,
                                    DMTask.DMTask_Status_Wait,
                                    DMTask.DMTask_CODE_SUCCESS,         //taskErrorCode
                                    0,
                                    sub.mSize,
                                    System.currentTimeMillis(),
                                    sub.mPath,
                                    subTaskDesFile);
                            subTasks.add(subTask);
                        }
                    }
                    // The subtasks are saved before the parent task that references them is built.
                    DataSupport.saveAll(subTasks);

                    // The task is first created as waiting with error code 0; the immediately flag
                    // below then sets the final status.
                    DMTask uploadTask = new DMTask(DMTask.DMTask_Upload,
                            taskFileType,
                            taskUploadToUser,
                            DMTask.DMTask_Status_Wait,
                            taskErrorCode,         //taskErrorCode
                            0,
                            file.mSize,
                            System.currentTimeMillis(),
                            file.mPath,
                            des.mPath,
                            subTasks,
                            tags);

                    if (immediately) {
                        uploadTask.setTaskStatus(DMTask.DMTask_Status_Wait);
                    } else {
                        uploadTask.setTaskStatus(DMTask.DMTask_Status_Pause);
                        uploadTask.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }
                    tasks.add(uploadTask);
                }
                // All parent tasks are saved in one batch after the loop, before any upload task
                // wraps them.
                DataSupport.saveAll(tasks);
                XLog.p("task upload save end :" + new Date(System.currentTimeMillis()));

                List<FileUploadTask> ayncTasks = new ArrayList<>();
                for (DMTask task : tasks) {
                    FileUploadTask asyncTask = new FileUploadTask(context, task, false);
                    ayncTasks.add(asyncTask);
                }
                // All upload tasks go to the manager in one call, after every record is saved.
                UploadTaskManager.getInstance().addTask(ayncTasks);

                // Emits a single true so the success action runs once.
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        XLog.p("task upload end :" + new Date(System.currentTimeMillis()));
                        onAddTaskSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // On failure only the progress dialog closes; the screen stays open and no
                        // toast is shown.
                        XLog.p("task upload error :" + e);
                        loadingDialog.dismiss();
                    }
                });


    }

    /**
     * Posts TaskCountChangeEvent so subscribers can refresh task counts, then confirms with a
     * toast and leaves the screen.
     */
    public void onAddTaskSuccess(){
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Uploadlist, Toast.LENGTH_SHORT).show();
        _mActivity.onBackPressedSupport();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK keeps the previous destination.
        if(resultCode == RESULT_OK){
            // The returned DMFile replaces the destination, and the label is redrawn.
            mPath = (DMFile) data.getSerializable("PATH");
            updateUploadPath();
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_openin;
    }

    @Override
    public Object newP() {
        return null;
    }
}
