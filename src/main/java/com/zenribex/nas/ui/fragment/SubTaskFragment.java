/*
 * Lists the sub-tasks of one transfer task in two sticky sections, unfinished and finished, and
 * opens a tapped item's file with a handler chosen by its category. initData reads the task id and
 * type from the arguments, loads the parent DMTask to title the bar, and sets up the recycler and
 * adapter. It then subscribes to sub-task progress and status events and finally calls getData.
 * getData queries the database on an IO thread and hands the main thread a two-entry list: index 0
 * holds the tasks whose status is not 3, and index 1 holds those with status 3, newest first. The
 * event handlers edit these lists in place and ignore events until the data has arrived.
 */
package com.zenribex.nas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.SubTaskAdapter;
import com.zenribex.nas.event.SubTaskProgressEvent;
import com.zenribex.nas.event.SubTaskStatusEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMSubTaskSticky;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.stickheader.StickyHeaderLayoutManager;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.StatusBarUtil;
import com.zenribex.nas.util.ViewUtil;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SubTaskFragment extends SupportFragment {
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private SubTaskAdapter mSubTaskAdapter;
    /**
     * Id of the parent DMTask; getData matches it against the dmtask_id column.
     */
    private int mId;
    /**
     * Task type used both as a query filter and to drop bus events for other task types.
     */
    private int mTaskType;
    /**
     * Stays null until getData delivers; after that it always has two entries, pending at index 0
     * and finished at index 1.
     */
    private List<DMSubTaskSticky> mDatas;

    /**
     * initData reads the "ID" and "TYPE" keys back, and each defaults to 0 if it is absent.
     */
    public static SubTaskFragment newInstance(int taskId, int taskType) {
        Bundle args = new Bundle();
        args.putInt("ID", taskId);
        args.putInt("TYPE", taskType);

        SubTaskFragment fragment = new SubTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        // Returns null, so this fragment runs without a presenter.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_subtask;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mId = getArguments().getInt("ID", 0);
        mTaskType = getArguments().getInt("TYPE", 0);

        // Runs a synchronous lookup on the calling thread; the title is the file-name part of the
        // parent task's source path.
        DMTask task = DataSupport.find(DMTask.class, mId);
        String srcPath = task.getTaskSourcePath();
        String name = FileUtil.getFileNameFromPath(srcPath);

        titleBar.setTitle(name)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                }).hideTaskLayout()
                .hideEditLayout();

        mRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A change duration of zero lets the frequent notifyDataSetChanged calls from progress
        // events redraw rows without a cross-fade.
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        mSubTaskAdapter = new SubTaskAdapter(_mActivity);
        mRecyclerView.setAdapter(mSubTaskAdapter);

        mSubTaskAdapter.setOnItemClickLisstener(new SubTaskAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, ImageView avatar, DMSubTask dmSubTask) {
                String fileName = Kits.File.getFileName(dmSubTask.getTaskSourcePath());
                // The category's ordinal is compared against each category ordinal below to pick
                // an opener.
                int fileType = DMFileTypeUtil.getFileCategoryTypeByName(fileName).ordinal();
                DMFile item = new DMFile();
                // A target of "/" means the file is opened from its source path; for a download
                // the path is target plus file name, e.g. target "/sdcard/NAS/" and source
                // "/a/b.jpg" give "/sdcard/NAS/b.jpg", so the target has to end with a separator.
                if (dmSubTask.getTaskTargetPath().equals("/")) {
                    item.setPath(dmSubTask.getTaskSourcePath());
                } else {
                    // task type 0 is a download: the file lives under the target path
                    if (dmSubTask.getTaskType() == DMTask.DMTask_Download) {
                        item.setPath(dmSubTask.getTaskTargetPath() + fileName);
                    } else {
                        item.setPath(dmSubTask.getTaskSourcePath());
                    }
                }

                // The finish time of the sub-task stands in for the file's last-modified time.
                item.setLastModify(dmSubTask.getTaskFinishDate());

                // Unlike the other branches, the picture branch leaves mLocation unset.
                if (fileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {//图片
                    item.setName(fileName);
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                    // Public tasks use the public uid as bucket and all other tasks use the client
                    // uid; every branch repeats this choice.
                    item.mBucketId = (dmSubTask.getTaskUserType() == DMTask.DMTask_Public) ? App.getInstance().getPublicUid() : App.getInstance().getClientUid();
                    ArrayList<DMFile> imageEntities = new ArrayList<>();
                    imageEntities.add(item);
                    // The static rect of the tapped thumbnail is stored before openPictureSimple,
                    // so it must be set first; the single image opens at index 0.
                    FileOperationHelper.imageDataRect = ViewUtil.getViewRect(_mActivity, avatar, false);
                    FileOperationHelper.getInstance().openPictureSimple(SubTaskFragment.this._mActivity, imageEntities, 0);

                } else if (fileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal()) {
                    item.mLocation = DMFile.LOCATION_LOCAL;
                    item.setName(fileName);
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                    item.mBucketId = (dmSubTask.getTaskUserType() == DMTask.DMTask_Public) ? App.getInstance().getPublicUid() : App.getInstance().getClientUid();

                    List<DMFile> musicEntities = new ArrayList<>();
                    musicEntities.add(item);

                    List<String> musicPaths = new ArrayList<>();
                    // Music opens with a one-item playlist holding the full path that
                    // FileOperationHelper builds for the item.
                    musicPaths.add(FileOperationHelper.getInstance().getFullPath(item));
                    FileOperationHelper.getInstance().openMusic(SubTaskFragment.this._mActivity, item, musicPaths);
                } else if (fileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal()) {
                    item.mLocation = DMFile.LOCATION_LOCAL;
                    item.setName(fileName);
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                    item.mBucketId = (dmSubTask.getTaskUserType() == DMTask.DMTask_Public) ? App.getInstance().getPublicUid() : App.getInstance().getClientUid();
                    FileOperationHelper.getInstance().openVideo(SubTaskFragment.this._mActivity, item, null);
                } else if (fileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal()
                        || fileType == DMFileCategoryType.E_SOFTWARE_CATEGORY.ordinal()
                        || fileType == DMFileCategoryType.E_ZIP_CATEGORY.ordinal()) {
                    item.mLocation = DMFile.LOCATION_LOCAL;
                    item.setName(fileName);
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                    item.mBucketId = (dmSubTask.getTaskUserType() == DMTask.DMTask_Public) ? App.getInstance().getPublicUid() : App.getInstance().getClientUid();
                    // Within the book, software and zip categories, only a "txt" extension (in any
                    // letter case) goes to the text viewer; everything else goes to openOthers.
                    if (Kits.File.getFileExtension(fileName).equalsIgnoreCase("txt")) {
                        FileOperationHelper.getInstance().openTxt(SubTaskFragment.this._mActivity, item);
                    } else {
                        FileOperationHelper.getInstance().openOthers(SubTaskFragment.this._mActivity, item);
                    }
                } else {
                    item.mLocation = DMFile.LOCATION_LOCAL;
                    item.setName(fileName);
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(item.mName);
                    item.mBucketId = (dmSubTask.getTaskUserType() == DMTask.DMTask_Public) ? App.getInstance().getPublicUid() : App.getInstance().getClientUid();
                    // Catches every category not matched above.
                    FileOperationHelper.getInstance().openUnknown(SubTaskFragment.this._mActivity, item);
                }
            }
        });

        // onBackpressureLatest keeps only the newest event when the main thread falls behind,
        // bindToLifecycle ends the subscription with the fragment, and observeOn moves the adapter
        // work to the main thread.
        BusProvider.getBus().toObservable(SubTaskProgressEvent.class)
                .onBackpressureLatest()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SubTaskProgressEvent>() {
                    @Override
                    public void call(SubTaskProgressEvent event) {

                        // Drops events for other task types and any event that arrives before
                        // getData has delivered; such events are not replayed later.
                        if (mTaskType != event.getTaskType() || mDatas == null) {
                            return;
                        }

                        // Only the pending section is searched, and the first task whose id
                        // matches is marked as started with the new progress.
                        DMSubTaskSticky not = mDatas.get(0);
                        for (int i = 0; i < not.getTasks().size(); i++) {
                            DMSubTask task = not.getTasks().get(i);
                            if (task.getId() == event.getId()) {
                                task.setTaskProgress(event.getProgress());
                                task.setTaskStatus(DMTask.DMTask_Status_Start);

                                mSubTaskAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });

        // The same pipeline as for progress events; here a status change can move a task from the
        // pending section to the finished section.
        BusProvider.getBus().toObservable(SubTaskStatusEvent.class)
                .onBackpressureLatest()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SubTaskStatusEvent>() {
                    @Override
                    public void call(SubTaskStatusEvent event) {

                        if (mTaskType != event.getTaskType() || mDatas == null) {
                            return;
                        }

                        // Depends on the index layout built by getData: 0 is pending and 1 is
                        // finished.
                        DMSubTaskSticky not = mDatas.get(0);
                        DMSubTaskSticky succ = mDatas.get(1);
                        // Makes sure the finished list exists before a task is inserted into it.
                        if (succ.getTasks() == null) {
                            succ.setTasks(new ArrayList<DMSubTask>());
                        }
                        DMSubTask curTask = null;
                        for (DMSubTask task : not.getTasks()) {
                            if (task.getId() == event.getId()) {
                                curTask = task;
                                break;
                            }
                        }

                        if (curTask != null) {
                            // status 3 means finished: move the task to the done section
                            if (event.getStatus() == 3) {
                                // Inserting at index 0 keeps the newest finished task at the top,
                                // matching getData's descending finish-date order; the task's
                                // finish date itself is not updated here.
                                not.getTasks().remove(curTask);
                                curTask.setTaskStatus(DMTask.DMTask_Status_Success);
                                succ.getTasks().add(0, curTask);
                            } else {
                                // Any other status is stored as-is, and the task stays in the
                                // pending section.
                                curTask.setTaskStatus(event.getStatus());
                            }

                            mSubTaskAdapter.notifyDataSetChanged();
                            // Both refreshes run because a task may have moved between sections,
                            // which changes both section sizes.
                            mSubTaskAdapter.notifyAllSectionsDataSetChanged();
                        }
                    }
                });


        // Called after both subscriptions are set up; until it delivers, their mDatas null checks
        // drop incoming events.
        getData();

        StatusBarUtil.translucentBar(_mActivity, Color.parseColor("#3a97f6"), false);
    }

    /**
     * 获取数据
     */
    private void getData() {
        Observable.create(new Observable.OnSubscribe<List<DMSubTaskSticky>>() {
            @Override
            public void call(Subscriber<? super List<DMSubTaskSticky>> subscriber) {
                // Both sections are always built, even when a query returns nothing, so the
                // handlers can safely index 0 and 1.
                List<DMSubTaskSticky> stickies = new ArrayList<DMSubTaskSticky>();

                List<DMSubTask> not = new ArrayList<>();
                List<DMSubTask> success = new ArrayList<>();

                // Status "3" counts as finished; pending rows come back without an ORDER BY, so
                // their order is whatever the database returns.
                List<DMSubTask> tasks = DataSupport.where("tasktype = ? and dmtask_id = ? and taskStatus != ?", "" + mTaskType, "" + mId, "3")
                        .find(DMSubTask.class);
                if (null != tasks) {
                    not.addAll(tasks);
                    Logger.d("not:" + not.size());
                }

                // Finished rows are loaded with raw SQL so they can be ordered by taskFinishDate
                // with the newest first.
                List<DMSubTask> doneTasks = FileOperationHelper.getInstance().getSubTasksBySql("select * from DMSubTask where tasktype = ? and dmtask_id = ?  and taskStatus = ? order by taskFinishDate desc",
                        "" + mTaskType, "" + mId, "3");
                if (null != doneTasks) {
                    success.addAll(doneTasks);
                    Logger.d("success:" + success.size());
                }

                // The order of these two adds fixes the indices the event handlers rely on:
                // pending first, finished second.
                stickies.add(new DMSubTaskSticky(false, not));
                stickies.add(new DMSubTaskSticky(true, success));

                subscriber.onNext(stickies);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
				.compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMSubTaskSticky>>() {
                    @Override
                    public void call(List<DMSubTaskSticky> ret) {
                        // The event handlers edit this same list object and then notify the
                        // adapter to show the changes.
                        mDatas = ret;
                        mSubTaskAdapter.setStickyItemList(mDatas);
                    }
                });
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
