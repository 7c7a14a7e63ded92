/*
 * Shows one kind of transfer task list (download, upload or backup) in a sticky-header
 * RecyclerView and lets the user pause, resume, open, remove and clear tasks. A list handed to
 * onGetDataFinish is kept in mDatas, and the code treats it as two sections: index 0 for tasks not
 * yet finished and index 1 for finished ones. mDatas is null until that first delivery, so the
 * status, progress and wifi-only handlers check it first. Bus events for progress, wifi-only
 * changes and refresh requests are observed on the main thread and either patch that list in place
 * or ask the presenter to reload it. Bulk start, pause and clear steps write to the LitePal
 * database on an io thread and fill or empty the matching task manager. They then refresh the
 * adapter back on the main thread while a loading dialog is shown.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.TaskAdapter;
import com.zenribex.nas.event.AutoBackupWifiOnlyEvent;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.event.TaskProgressEvent;
import com.zenribex.nas.event.TaskRefreshEvent;
import com.zenribex.nas.filemanager.BackupTaskManager;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.FileAutoBackupService;
import com.zenribex.nas.filemanager.FileBackupTask;
import com.zenribex.nas.filemanager.FileDownloadTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileUploadTask;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.DMTaskSticky;
import com.zenribex.nas.present.TaskPresent;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskTextViewDialog;
import com.zenribex.nas.ui.widget.stickheader.StickyHeaderLayoutManager;
import com.zenribex.nas.util.SpUtil;
import com.zenribex.nas.util.ViewUtil;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fragment holding one task list. The list type is fixed at creation through newInstance and
 * drives which task manager receives restarted tasks and which empty-state text is shown.
 */
public class TaskFragment extends SupportFragment<TaskPresent> {
    /**
     * Set to true each time onGetDataFinish receives a list; nothing in this class reads it.
     */
    private boolean             mReady;
    @BindView(R.id.recyclerView)
    RecyclerView                mRecyclerView;
    /**
     * 0 download
     * 1 upload
     * 2 backup
     */
    private int                 mTaskType;
    /**
     * Empty-state views, shown by onGetDataFinish only when both sections hold no tasks.
     */
    @BindView(R.id.emptyRl)
    LinearLayout layout_empty;
    @BindView(R.id.emptyImageView)
    ImageView emptyImageView;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    /**
     * Stores the list type under the "TYPE" key that initData reads back. Build the fragment
     * through this method, because initData calls getArguments() without a null check.
     */
    public static TaskFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created lazily by showLoadingDialog and reused for every bulk operation afterwards.
     */
    private CircularProgressDialog  loadingDialog;
    private TaskAdapter mTaskAdapter;
    /**
     * Sticky sections from the last load. Index 0 holds unfinished tasks and index 1 holds
     * finished ones, and that same list object is passed to the adapter.
     */
    private List<DMTaskSticky>      mDatas;

    @Override
    public void initData(Bundle savedInstanceState) {

        // Read before the adapter is built, because the item callbacks and the bus filters below
        // compare against mTaskType.
        mTaskType = getArguments().getInt("TYPE");
        mRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        // Item animations are switched off, so the frequent per-item progress notifications redraw
        // rows in place instead of running change animations.
        mRecyclerView.setItemAnimator(null);
        mTaskAdapter = new TaskAdapter(_mActivity);
        mTaskAdapter.setOnSetTaskStatusListener(
                new TaskAdapter.OnSetTaskStatusListener() {
                    @Override
                    public void onSetTaskStatus(int sectionPos, int itemPos, DMTask task) {
                        if (mDatas != null) {
                            DMTaskSticky not = mDatas.get(0);
                            for (int i = 0; i < not.getTasks().size(); i++) {
                                DMTask cur = not.getTasks().get(i);
                                if (cur.getId() == task.getId()) {
                                    // Pause path. The status is saved to the database by id, and a
                                    // TaskCancelCurrentEvent for the task's type is posted, with
                                    // the running work handled elsewhere.
                                    if (cur.getTaskStatus() ==DMTask.DMTask_Status_Start ) {

                                        XLog.p("pause task:" + cur.getId());
                                        cur.setTaskStatus(DMTask.DMTask_Status_Pause);
                                        cur.update(cur.getId());
                                        mTaskAdapter.notifyDataSetChanged();
                                        BusProvider.getBus().post(new TaskCancelCurrentEvent(cur.getTaskType(), 0));

                                    } else {
                                        // The wifi-only setting is stored as an int, and the value
                                        // 1 means it is on. When it is on and the device is not on
                                        // wifi, the task is not restarted here.
                                        boolean isWifiOnly = (App.getInstance().getTaskSetting()
                                                                 .getWifiOnly() == 1);
                                        if (!Kits.NetWork.isWifiNetWork(_mActivity) && isWifiOnly) {
                                            // The network type names "disconnect" and "unknown"
                                            // mean there is no usable network, so only a toast is
                                            // shown. On a usable non-wifi network, the user is
                                            // asked before the task runs.
                                            if (!Kits.NetWork.getNetworkTypeName(_mActivity)
                                                         .equals("disconnect") && !Kits.NetWork
                                                    .getNetworkTypeName(_mActivity).equals(
                                                            "unknown")) {
                                                // Backup folder tasks get a dialog that leads to the
                                                // auto-backup settings instead of a continue prompt.
                                                if (cur.getTaskType() == DMTask.DMTask_Backup && cur.getTaskFileType()
                                                        == DMTask.DMTask_Folder) {
                                                    showSetupDialog();
                                                } else {
                                                    showWarnDialog(cur);
                                                }
                                            } else {
                                                Toast.makeText(_mActivity, R.string.DM_Tips_Nonetwork,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            return;
                                        }
                                        XLog.p("start task:" + cur.getId());
                                        // Restart path. The task is marked waiting and its
                                        // progress is reset to -1 before it is saved. It is then
                                        // queued at the head of the manager picked by mTaskType (0
                                        // download, 1 upload, 2 backup), so it runs ahead of other
                                        // waiting tasks.
                                        cur.setTaskStatus(DMTask.DMTask_Status_Wait);
                                        cur.setTaskProgress(-1);
                                        cur.update(cur.getId());

                                        if (mTaskType == 1) {
                                            UploadTaskManager.getInstance().addTaskToHead(
                                                    new FileUploadTask(_mActivity, cur, true));
                                        } else if (mTaskType == 0) {
                                            DownloadTaskManager.getInstance().addTaskToHead(
                                                    new FileDownloadTask(_mActivity, cur, true));
                                        } else if (mTaskType == 2) {
                                            BackupTaskManager.getInstance().addTaskToHead(
                                                    new FileBackupTask(cur));
                                        }
                                        BusProvider.getBus()
                                                .post(new TaskCancelCurrentEvent(cur.getTaskType(),
                                                        0));

                                        mTaskAdapter.notifyDataSetChanged();
                                        Logger.d("uploadFile ret00000000:" + cur.getTaskStatus()
                                                + " name : " + cur.getTaskSourcePath() + cur
                                                        .getTaskTargetPath());

                                    }
                                    // Task ids are matched one at a time, so the search stops at
                                    // the first match.
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public boolean onClickTask(int sectionPos, int itemPos, DMTask task, ImageView avatar) {
                        if (task.getTaskFileType() == DMTask.DMTask_Folder) {
                            ((SupportFragment) getParentFragment()).start(
                                    SubTaskFragment.newInstance(task.getId(), mTaskType));
                            return true;
                        }
                        if (task.getTaskStatus() == DMTask.DMTask_Status_Success) {
                            //判断文件类型
                            String title = Kits.File.getFileName(task.getTaskSourcePath());
                                // The category is compared by ordinal against each
                                // DMFileCategoryType constant in the branches below.
                                int type= DMFileTypeUtil.getFileCategoryTypeByName(title).ordinal();
                            DMFile item = new DMFile();
                            // Works out where the finished file lives. A target of "/" or a
                            // non-download task uses the source path. A download joins the target
                            // folder and the file name, so target "/Music" and source ".../a.mp3"
                            // give "/Music/a.mp3".
                            if (task.getTaskTargetPath().equals("/")) {
                                item.setPath(task.getTaskSourcePath());
                            } else {
                                if (task.getTaskType() == DMTask.DMTask_Download) {
                                    item.setPath(task.getTaskTargetPath() + "/" + title);
                                } else {
                                    item.setPath(task.getTaskSourcePath());
                                }
                            }
                            item.setLastModify(task.getTaskFinishDate());


                            // Each branch sets the name, type and bucket id. The bucket is the
                            // public uid for public tasks and the client uid otherwise. Only the
                            // non-picture branches also mark the file as local before handing it
                            // to FileOperationHelper.
                            if (type == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {
                                item.setName(title);
                                item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                                item.mBucketId = task.getTaskUserType() == DMTask.DMTask_Public ? App.getInstance().getPublicUid():App.getInstance().getClientUid();
                                ArrayList<DMFile> fileList = new ArrayList<>();
                                fileList.add(item);
                                // The row's image rectangle is stored on FileOperationHelper
                                // before the picture viewer opens with a one-item list at index 0.
                                FileOperationHelper.imageDataRect = ViewUtil.getViewRect(_mActivity, avatar, false);
                                FileOperationHelper.getInstance().openPictureSimple(_mActivity, fileList, 0);
                            } else if (type == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal()) {
                                item.mLocation=DMFile.LOCATION_LOCAL;
                                item.setName(title);
                                item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                                item.mBucketId = task.getTaskUserType() == DMTask.DMTask_Public ? App.getInstance().getPublicUid():App.getInstance().getClientUid();
                                ArrayList<DMFile> musicList = new ArrayList<>();
                                musicList.add(item);
                                List<String> pathList = new ArrayList<String>();
                                // The music player gets a playlist holding only this file's full
                                // path.
                                pathList.add(FileOperationHelper.getInstance()
                                        .getFullPath(item));
                                FileOperationHelper.getInstance().openMusic(_mActivity, item, pathList);
                            } else if (type == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal()) {
                                item.mLocation=DMFile.LOCATION_LOCAL;
                                item.setName(title);
                                item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                                item.mBucketId = task.getTaskUserType() == DMTask.DMTask_Public ? App.getInstance().getPublicUid():App.getInstance().getClientUid();
                                FileOperationHelper.getInstance().openVideo(_mActivity, item, null);
                            }else if(type ==DMFileCategoryType.E_BOOK_CATEGORY.ordinal() ||type == DMFileCategoryType.E_SOFTWARE_CATEGORY.ordinal()||type ==DMFileCategoryType.E_ZIP_CATEGORY.ordinal()){
                                item.mLocation=DMFile.LOCATION_LOCAL;
                                item.setName(title);
                                item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                                item.mBucketId = task.getTaskUserType() == DMTask.DMTask_Public ? App.getInstance().getPublicUid():App.getInstance().getClientUid();
                                // Within the book, software and archive categories, a "txt"
                                // extension (any case) opens the text viewer, and all other files
                                // go to openOthers.
                                if(Kits.File.getFileExtension(title).equalsIgnoreCase("txt")) {
                                    FileOperationHelper.getInstance().openTxt(_mActivity, item);
                                }else {
                                    FileOperationHelper.getInstance().openOthers(_mActivity, item);
                                }
                            } else {
                                item.mLocation=DMFile.LOCATION_LOCAL;
                                item.setName(title);
                                item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                                item.mBucketId = task.getTaskUserType() == DMTask.DMTask_Public ? App.getInstance().getPublicUid():App.getInstance().getClientUid();
                                FileOperationHelper.getInstance().openUnknown(_mActivity, item);
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onLongClickTask(int sectionPos, int itemPos, DMTask task) {
                        if (task.getTaskType() == DMTask.DMTask_Backup && task.getTaskFileType() == DMTask.DMTask_Folder) {
                            return true;
                        }
                        showRemoveDialog(task);
                        return true;
                    }

                    @Override
                    public void onClearTasks(int headerPosition) {
                        showClearDialog(headerPosition);
                    }

                    @Override
                    public void onStartAll(int headerPosition) {
                        startAllTasks(headerPosition);
                    }

                    @Override
                    public void onPauseAll(int headerPosition) {
                        pauseAllTasks(headerPosition);
                    }
                });
        mRecyclerView.setAdapter(mTaskAdapter);
        // Bound to the fragment lifecycle so that the subscription ends with the view.
        // onBackpressureLatest keeps only the newest progress event when the main thread falls
        // behind, and the handler runs on the main thread because it changes adapter data.
        BusProvider.getBus()
                .toObservable(TaskProgressEvent.class)
                .compose(this.<TaskProgressEvent>bindToLifecycle())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TaskProgressEvent>() {
                    @Override
                    public void call(TaskProgressEvent taskProgressEvent) {

                        // Events for other list types are ignored, because upload, download and
                        // backup progress share one event class.
                        if (taskProgressEvent.getTaskType() == mTaskType) {

                            if (mDatas != null) {
                                DMTaskSticky not = mDatas.get(0);
                                DMTaskSticky succ = mDatas.get(1);
                                if (succ.getTasks() == null) {
                                    succ.setTasks(new ArrayList<>());
                                }
                                // sectionIndex is the task's index within section 0, not an
                                // adapter position; it stays -1 when the id is not in section 0.
                                int sectionIndex = -1;
                                DMTask curTask = null;
                                for (DMTask task : not.getTasks()) {
                                    if (task.getId() == taskProgressEvent.getId()) {
                                        curTask = task;
                                        sectionIndex = not.getTasks().indexOf(task);
                                        break;
                                    }
                                }

                                if (curTask != null && sectionIndex != -1) {
                                    // A status of 3 is treated as completion. The task is marked
                                    // successful and moved to the front of the finished section.
                                    if (taskProgressEvent.getTaskStatus() == 3) {
                                        //移动到成功内
                                        int section = mTaskAdapter.getSectionForAdapterPosition(
                                                sectionIndex + 2);
                                        if (section >= 0) {
                                            int itemIndex = mTaskAdapter.getPositionOfItemInSection(
                                                    section, sectionIndex + 2);
                                            curTask.setTaskStatus(DMTask.DMTask_Status_Success);
                                            succ.getTasks().add(0, curTask);
                                            // When other unfinished tasks remain, only this row is
                                            // removed and the insert is reported in section 1.
                                            // When it was the last one, the whole section is
                                            // removed and the insert is reported at section 0.
                                            if (not.getTasks().size() > 1) {
                                                mTaskAdapter.onDeleteItem(section, itemIndex);
                                                mTaskAdapter.notifySectionItemInserted(1, (0));
                                                mTaskAdapter.notifySectionDataSetChanged(0);
                                                mTaskAdapter.notifySectionDataSetChanged(1);
                                            } else {
                                                mTaskAdapter.onDeleteSection(section);
                                                mTaskAdapter.notifySectionItemInserted(0, (0));
                                                mTaskAdapter.notifySectionDataSetChanged(0);
                                            }
                                        }
                                        return;
                                    } else if (taskProgressEvent.getTaskStatus() == 0) {
                                        curTask.setTaskStatus(DMTask.DMTask_Status_Start);
                                        curTask.setTaskProgress(taskProgressEvent.getProgress());
                                        mTaskAdapter.setSpeed(taskProgressEvent.getSpeed());
                                        mTaskAdapter.notifySectionItemChanged(0, (sectionIndex));
                                        return;
                                    } else {
                                        // Any other status is copied onto the task together with
                                        // its error code, and the row is redrawn.
                                        XLog.p("curtask status:" + taskProgressEvent.getTaskStatus());
                                        curTask.setTaskStatus(taskProgressEvent.getTaskStatus());
                                        curTask.setTaskErrorCode(taskProgressEvent.getErrorCode());
                                        mTaskAdapter.notifySectionItemChanged(0, (sectionIndex));
                                    }
                                }

                            }
                        }
                    }
                });
        // Reflects a wifi-only change for one unfinished task. Only the in-memory task changes
        // here, and both branches set the wifi-only error code. Losing wifi pauses the task, while
        // the other branch puts it back to waiting.
        BusProvider.getBus()
                .toObservable(AutoBackupWifiOnlyEvent.class)
                .compose(this.<AutoBackupWifiOnlyEvent>bindToLifecycle())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AutoBackupWifiOnlyEvent>() {
                    @Override
                    public void call(AutoBackupWifiOnlyEvent event) {
                        if (mDatas != null) {
                            DMTaskSticky not = mDatas.get(0);

                            DMTask curTask = null;
                            for (DMTask task : not.getTasks()) {
                                if (task.getId() == event.getTaskId()) {
                                    curTask = task;
                                    break;
                                }
                            }
                            if (curTask != null) {
                                if (event.isWifiOnly()) {
                                    curTask.setTaskStatus(DMTask.DMTask_Status_Pause);
                                    curTask.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                                } else {
                                    curTask.setTaskStatus(DMTask.DMTask_Status_Wait);
                                    curTask.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                                }

                                mTaskAdapter.notifyAllSectionsDataSetChanged();
                            }
                        }
                    }
                });
        // A refresh request reloads the whole list for this type instead of patching it.
        BusProvider.getBus()
                .toObservable(TaskRefreshEvent.class)
                .compose(this.<TaskRefreshEvent>bindToLifecycle())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TaskRefreshEvent>() {
                    @Override
                    public void call(TaskRefreshEvent taskRefreshEvent) {
                        getP().getData(mTaskType);
                    }
                });
        // Initial load, after all the subscriptions above exist, so that no progress event arrives
        // against a list that is not yet loaded.
        getP().getData(mTaskType);
    }

    /**
     * Restarts every task in one section. On wifi this happens straight away. On another usable
     * network the user is asked first, and with no network only a toast is shown.
     */
    private void startAllTasks(int headerPosition) {
       // The task list is copied into a snapshot, so the io-thread loops below walk a fixed list
       // even if the section list is replaced or changed meanwhile.
       final List<DMTask> tasks = new CopyOnWriteArrayList<>(mDatas.get(headerPosition).getTasks());
       XLog.p("start all");
        if (Kits.NetWork.isWifiNetWork(_mActivity)) {
            showLoadingDialog();
            // Runs on an io thread. The statuses are saved in a single transaction, and the tasks
            // are only queued after that transaction commits.
            Observable.create(
                    (Observable.OnSubscribe<Integer>) subscriber -> {
                        //修改数据库
                        Connector.getDatabase().beginTransaction();
                        try {
                            for (int i = 0; i < tasks.size(); i++) {
                                DMTask task = tasks.get(i);
                                task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                // A fresh DMTask carrying only the status is updated by id, so
                                // that LitePal writes just that column and not the other fields of
                                // the shown task.
                                DMTask task_save=new DMTask();
                                task_save.setTaskStatus(DMTask.DMTask_Status_Wait);
                                task_save.update(task.getId());
                            }
                            Connector.getDatabase().setTransactionSuccessful();
                        } finally {
                            Connector.getDatabase().endTransaction();
                        }
                        //添加任务到队列
                        for (DMTask task : tasks) {
                            // The manager is chosen from each task's own type, not from mTaskType.
                            // Tasks go to the tail with addTask.
                            if (task.getTaskType() == DMTask.DMTask_Download) {
                                DownloadTaskManager.getInstance()
                                        .addTask(new FileDownloadTask(_mActivity, task, true));
                            } else if (task.getTaskType() == DMTask.DMTask_Upload) {
                                UploadTaskManager.getInstance()
                                        .addTask(new FileUploadTask(_mActivity, task, true));
                            } else {
                                BackupTaskManager.getInstance().addTask(new FileBackupTask(task));
                            }
                        }
                        subscriber.onNext(0);
                        subscriber.onCompleted();

                    })
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ret -> {
                        // Once the queue is filled, auto backup is resumed and the list is redrawn
                        // on the main thread.
                        FileAutoBackupService.continueBackup();
                        mTaskAdapter.notifyDataSetChanged();
                        closeLoadingDialog();
                    });
        } else {
            if (!Kits.NetWork.getNetworkTypeName(_mActivity).equals("disconnect") && !Kits.NetWork
                    .getNetworkTypeName(_mActivity).equals("unknown")) {

                showWarnDialog(tasks);
            } else {
                Toast.makeText(_mActivity, R.string.DM_Tips_Nonetwork, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Pauses every waiting or running task in one section. An empty section returns before the
     * loading dialog opens, because tasks.get(0) below needs at least one task.
     */
    private void pauseAllTasks(int headerPosition) {
        if (mDatas.get(headerPosition).getTasks().isEmpty()) {
            return;
        }
        showLoadingDialog();
        Observable.create(
                (Observable.OnSubscribe<Integer>) subscriber -> {
                    //修改数据库
                    List<DMTask> tasks = mDatas.get(headerPosition).getTasks();
                    // The first task's type is used for the whole section, both for the cancel
                    // event and for choosing which manager queue to clear.
                    int taskType = tasks.get(0).getTaskType();
                    XLog.p("pause all");
                    BusProvider.getBus().post(
                            new TaskCancelCurrentEvent(tasks.get(0).getTaskType(),
                                    0));
                    if (taskType == DMTask.DMTask_Download) {
                        // The queue is cleared before the database is written, so no waiting task
                        // starts while its status is being changed to paused.
                        DownloadTaskManager.getInstance().clear();
                    } else if (taskType == DMTask.DMTask_Upload) {
                        UploadTaskManager.getInstance().clear();
                    } else {
                        BackupTaskManager.getInstance().clear();
                    }

                    Connector.getDatabase().beginTransaction();
                    try {
                        for (int i = 0; i < tasks.size(); i++) {
                            DMTask task = tasks.get(i);
                            // Only waiting or running tasks are paused; finished and failed tasks
                            // keep their status.
                            if (task.getTaskStatus() == DMTask.DMTask_Status_Wait || task.getTaskStatus() == DMTask.DMTask_Status_Start) {
                                task.setTaskStatus(DMTask.DMTask_Status_Pause);
                                // Off wifi the pause is recorded with the wifi-only error code,
                                // and on wifi with the success code. The same choice is made for
                                // the in-memory task and for the saved row.
                                if (!Kits.NetWork.isWifiNetWork(_mActivity)) {
                                    task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                                } else {
                                    task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                                }
                                DMTask task_save=new DMTask();
                                task_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                                if (!Kits.NetWork.isWifiNetWork(_mActivity)) {
                                    task_save.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                                } else {
                                    task_save.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                                    // In LitePal, setToDefault makes update write the column's
                                    // default value, which an update from ordinary setters does
                                    // not include.
                                    task_save.setToDefault("taskErrorCode");
                                }
                                task_save.update(task.getId());
                            }
                        }
                        Connector.getDatabase().setTransactionSuccessful();
                    } finally {
                        Connector.getDatabase().endTransaction();
                    }


                    subscriber.onNext(0);
                    subscriber.onCompleted();

                }).delay(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // Besides pausing auto backup, the two saved same-operation choices are reset
                    // to -1.
                    FileAutoBackupService.pauseBackup();
                    mTaskAdapter.notifyDataSetChanged();
                    SpUtil.put("TRANSMISSION_OPERATION", "UPLOAD_WITH_SAME_OPERATION",-1);
                    SpUtil.put("TRANSMISSION_OPERATION", "DOWNLOAD_WITH_SAME_OPERATION",-1);
                    closeLoadingDialog();
                });
    }

    /**
     * Shown when a backup folder task cannot start because of wifi-only. The left button only
     * closes the prompt, and the right one opens AutoBackupFragment through the parent fragment.
     */
    private void showSetupDialog() {
        UDiskTextViewDialog dailog = new UDiskTextViewDialog(_mActivity, 2);
        dailog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dailog.setContent(getString(R.string.DM_Tasklist_Remind_Close_Wifionly));
        dailog.setLeftBtn(getString(R.string.DM_Control_Know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {

            }
        });
        dailog.setRightBtn(getString(R.string.DM_Tips_Setup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                ((SupportFragment) getParentFragment()).start(AutoBackupFragment.newInstance());
            }
        });
        dailog.show();
    }

    /**
     * Asks before running one task on a non-wifi network. On confirm, the task is saved as waiting
     * and queued at the head of the manager for mTaskType, and the same cancel-current event is
     * posted as in the direct restart path.
     */
    private void showWarnDialog(DMTask cur) {
        UDiskTextViewDialog dailog = new UDiskTextViewDialog(_mActivity, 2);
        dailog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dailog.setContent(getString(R.string.DM_Tasklist_Remind_Nowifi_Continue));
        dailog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {

            }
        });
        dailog.setRightBtn("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                XLog.p("start task:" + cur.getId());
                cur.setTaskStatus(DMTask.DMTask_Status_Wait);
                cur.update(cur.getId());

                if (mTaskType == 1) {
                    UploadTaskManager.getInstance()
                            .addTaskToHead(new FileUploadTask(_mActivity, cur, true));
                } else if (mTaskType == 0) {
                    DownloadTaskManager.getInstance()
                            .addTaskToHead(new FileDownloadTask(_mActivity, cur, true));
                } else if (mTaskType == 2) {
                    BackupTaskManager.getInstance().addTaskToHead(new FileBackupTask(cur));
                }
                BusProvider.getBus().post(new TaskCancelCurrentEvent(cur.getTaskType(), 0));

                mTaskAdapter.notifyDataSetChanged();
            }
        });
        dailog.show();
    }

    /**
     * Bulk version of the non-wifi prompt used by startAllTasks. On confirm, the io thread saves
     * every task except backup folder tasks as waiting, without a transaction.
     */
    private void showWarnDialog(List<DMTask> tasks) {
        UDiskTextViewDialog dialog = new UDiskTextViewDialog(_mActivity, 2);
        dialog.setContent(getString(R.string.DM_Tasklist_Remind_Nowifi_Continue));
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                closeLoadingDialog();
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Btn_Continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                Observable.create(
                        (Observable.OnSubscribe<Integer>) subscriber -> {
                            //修改数据库
                            for (int i = 0; i < tasks.size(); i++) {
                                DMTask task = tasks.get(i);
                                // The condition skips only tasks that are both folders and
                                // backups; a download or upload folder task is still updated.
                                if (task.getTaskFileType() != DMTask.DMTask_Folder || task.getTaskType() != DMTask.DMTask_Backup) {
                                    task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                    DMTask task_save=new DMTask();
                                    task_save.setTaskStatus(DMTask.DMTask_Status_Wait);
                                    task_save.update(task.getId());
                                }
                            }
                            //添加任务到队列
                            for (DMTask task : tasks) {
                                if (task.getTaskType() == DMTask.DMTask_Download) {
                                    DownloadTaskManager.getInstance()
                                            .addTask(new FileDownloadTask(_mActivity, task, true));
                                } else if (task.getTaskType() == DMTask.DMTask_Upload) {
                                    UploadTaskManager.getInstance()
                                            .addTask(new FileUploadTask(_mActivity, task, true));
                                } else {
                                    // Backup folder tasks are never queued here; only their file
                                    // tasks reach BackupTaskManager.
                                    if (task.getTaskFileType() != DMTask.DMTask_Folder) {
                                        BackupTaskManager.getInstance()
                                                .addTask(new FileBackupTask(task));
                                    }
                                }
                            }
                            subscriber.onNext(0);
                            subscriber.onCompleted();
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ret -> {
                            mTaskAdapter.notifyDataSetChanged();
                            closeLoadingDialog();
                        });
            }
        });
        dialog.show();
    }

    /**
     * The delete dialog does the removal itself. On success, the task count change is broadcast
     * and the list is reloaded.
     */
    private void showRemoveDialog(DMTask task) {
        TaskDeleteFragmentDialog dialog = TaskDeleteFragmentDialog.newInstance(task);
        dialog.setOnTaskRemoveListener(() -> {
            BusProvider.getBus().post(new TaskCountChangeEvent());
            getP().getData(mTaskType);
        });
        dialog.show(getFragmentManager(), "DeleteTaskFragmentDialog");
    }

    /**
     * Deletes every task of one section after confirmation. The prompt text depends on whether the
     * section is the finished one.
     */
    void showClearDialog(int headerPosition) {
        UDiskTextViewDialog dialog = new UDiskTextViewDialog(_mActivity, 2);
        DMTaskSticky header = mDatas.get(headerPosition);

        if (header.isFinished()) {
            dialog.setContent(getString(R.string.DM_Tasklist_Tip_Remove_Done));
        } else {
            dialog.setContent(getString(R.string.DM_Tasklist_Tip_Remove));
        }
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                showLoadingDialog();
                Observable.create(
                        (Observable.OnSubscribe<Integer>) subscriber -> {
                            //修改数据库
                            List<DMTask> tasks =
                                    Collections.synchronizedList(header.getTasks());
                            // An empty section still emits and completes, so the loading dialog is
                            // closed and the list is reloaded.
                            if (tasks == null || tasks.size() <= 0) {
                                subscriber.onNext(0);
                                subscriber.onCompleted();
                                return;
                            }
                            int taskType = tasks.get(0).getTaskType();
                            // For the unfinished section, the current transfer is cancelled and
                            // that type's queue is cleared before any rows are deleted, so that a
                            // deleted task is not run afterwards.
                            if (!header.isFinished()) {
                                BusProvider.getBus().post(new TaskCancelCurrentEvent(taskType, 0));
                                if (taskType == DMTask.DMTask_Download) {
                                    DownloadTaskManager.getInstance().clear();
                                } else if (taskType == DMTask.DMTask_Upload) {
                                    UploadTaskManager.getInstance().clear();
                                } else {
                                    BackupTaskManager.getInstance().clear();
                                }
                            }
                            for (int i = 0; i < tasks.size(); i++) {
                                // Each task row is deleted by id, one call per task.
                                DataSupport.delete(DMTask.class, tasks.get(i).getId());
                            }

                            subscriber.onNext(0);
                            subscriber.onCompleted();

                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ret -> {
                            // On the main thread, the task count change is broadcast, the dialog
                            // is closed and the list is reloaded from the database.
                            BusProvider.getBus().post(new TaskCountChangeEvent());
                            closeLoadingDialog();
                            getP().getData(mTaskType);
                        });
            }
        });
        dialog.show();
    }

    private void showLoadingDialog() {
        // The dialog is built only once with the "operating" title; later calls show the same
        // instance again.
        if (loadingDialog == null) {
            loadingDialog = new CircularProgressDialog(_mActivity);
            loadingDialog.setTitle(getString(R.string.DM_Remind_Operating));
        }
        loadingDialog.show();
    }

    /**
     * Safe to call before any dialog exists, because a null loadingDialog is skipped.
     */
    private void closeLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Installs a freshly loaded list. It expects at least two sections whose task lists are
     * non-null, because indexes 0 and 1 are read directly.
     */
    public void onGetDataFinish(List<DMTaskSticky> ret) {
        mReady = true;
        mDatas = ret;

        mTaskAdapter.setStickyItemList(mDatas);
        mTaskAdapter.notifyDataSetChanged();
        // The empty state is shown only when both the unfinished and the finished sections hold no
        // tasks. The icon and text are picked by mTaskType.
        if(ret.get(0).getTasks().size() == 0 && ret.get(1).getTasks().size() ==0) {
            layout_empty.setVisibility(View.VISIBLE);

            if(mTaskType == 1) {
                emptyImageView.setImageResource(R.drawable.file_upload_normal);
                emptyTextView.setText(R.string.DM_Remind_Downloadlist_Null);
            }else if (mTaskType == 0) {
                emptyImageView.setImageResource(R.drawable.file_down_normal);
                emptyTextView.setText(R.string.DM_Remind_Downloadlist_Null);
            }else if(mTaskType ==2) {
                emptyImageView.setImageResource(R.drawable.file_upload_normal);
                emptyTextView.setText(R.string.DM_Remind_Backuplist_Null);
            }

        } else {
            layout_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    public TaskPresent newP() {
        return new TaskPresent();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // The base teardown runs first, and the saved same-operation choices are only reset
        // afterwards.
        super.onDestroyView();

        // reset the remembered same-operation choice once no upload or download task is queued
        if(UploadTaskManager.getInstance().getTaskSize()<=0 &&DownloadTaskManager.getInstance().getTaskSize()<=0) {
            SpUtil.put("TRANSMISSION_OPERATION", "UPLOAD_WITH_SAME_OPERATION",-1);
            SpUtil.put("TRANSMISSION_OPERATION", "DOWNLOAD_WITH_SAME_OPERATION",-1);
        }
    }
}
