/*
 * Feeds a sticky-header task list: each DMTaskSticky becomes a section whose header shows a
 * count-based title with pause/continue and clear labels, and whose rows each show one DMTask with
 * its name, status text, speed, a progress button and a thumbnail. Callers load data with
 * setStickyItemList, push the current transfer speed with setSpeed, and register one
 * OnSetTaskStatusListener that receives row taps, long presses, operate-button taps and header
 * actions as section and item indices. Rows for folder tasks and remote files finish binding
 * asynchronously. Queries run on an io thread, and results are applied on the main thread only if
 * the row's tag still points at the same task or file, because holders are reused while scrolling.
 * onDeleteItem and onDeleteSection change the list and notify the base adapter of that exact
 * removal.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.DMTaskSticky;
import com.zenribex.nas.ui.widget.ButtonCircleProgressBar;
import com.zenribex.nas.ui.widget.GlideRoundTransform;
import com.zenribex.nas.ui.widget.stickheader.SectioningAdapter;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.TransUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TaskAdapter extends SectioningAdapter {
    private Context context;
    /**
     * Every count, bind and click lookup indexes into this list, so it must change only together
     * with a matching notify call.
     */
    private List<DMTaskSticky> stickyHeaderList;
    private LayoutInflater inflater;

    /**
     * Latest speed text from setSpeed; all running rows share this one value.
     */
    private String mSpeed;

    /**
     * Last non-empty speed shown. For example, after setSpeed("1.2MB/s") and then setSpeed(null),
     * running rows keep showing 1.2MB/s.
     */
    private String preSpeed = "";//避免速度拿到为null

    public TaskAdapter(Context context) {
        this.context = context;
        stickyHeaderList = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setStickyItemList(List<DMTaskSticky> taskList) {//初始化时调用，设置界面数据
        // A null list is ignored and the old data stays. Otherwise the contents are copied into
        // the adapter's own list, so later changes to the caller's list are not seen, although the
        // DMTaskSticky objects themselves are shared.
        if (taskList != null) {
            stickyHeaderList.clear();
            stickyHeaderList.addAll(taskList);
            notifyAllSectionsDataSetChanged();
        }
    }

    public void setSpeed(String speed) {
        // Only stores the value; rows show it on their next bind, so the caller must trigger a
        // refresh for it to appear.
        mSpeed = speed;
    }

    public void setOnSetTaskStatusListener(OnSetTaskStatusListener listener) {
        mListener = listener;
    }

    public List<DMTaskSticky> getStickyItemList() {
        // Returns the live internal list, not a copy; callers that modify it must notify the
        // adapter themselves.
        return stickyHeaderList;
    }

    public void clearData() {
        // Empties every section, then calls both the plain RecyclerView refresh and the
        // section-wide refresh.
        stickyHeaderList.clear();
        notifyDataSetChanged();
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {//加载头部
        // A section whose task list is null or empty gets no header, for example after
        // onDeleteItem removes its last row.
        return stickyHeaderList.get(sectionIndex).getTasks() != null && stickyHeaderList.get(sectionIndex).getTasks().size() > 0;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View view = inflater.inflate(R.layout.item_header, parent, false);
        return new ItemHeaderViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        View v = inflater.inflate(R.layout.item_task, parent, false);
        return new ItemChildViewHolder(v);
    }

    @Override
    public int getNumberOfSections() {
        return stickyHeaderList.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Expects every section's task list to be non-null.
        return stickyHeaderList.get(sectionIndex).getTasks().size();
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerUserType);
        ItemHeaderViewHolder headerViewHolder = (ItemHeaderViewHolder) viewHolder;
        final DMTaskSticky stickyHeader = stickyHeaderList.get(sectionIndex);
        // The holder fills itself from this section's DMTaskSticky; the base call above runs
        // first.
        headerViewHolder.setHeaderDataToView(stickyHeader);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemUserType);
        ItemChildViewHolder childViewHolder = (ItemChildViewHolder) viewHolder;
        // A bind for a row beyond the current list size is skipped, and the holder keeps its
        // previous content.
        if (itemIndex < stickyHeaderList.get(sectionIndex).getTasks().size()) {
            final DMTask task = stickyHeaderList.get(sectionIndex).getTasks().get(itemIndex);

            childViewHolder.setChildDataToView(task);
        }
    }


    /**
     * Header holder: ButterKnife.bind fills its three text fields and wires its two click methods
     * through the matching binding class.
     */
    class ItemHeaderViewHolder extends HeaderViewHolder {
        @BindView(R.id.tv_sticky_header)
        TextView tvHeader;
        @BindView(R.id.tv_header_clear)
        TextView tvClear;
        @BindView(R.id.tv_sticky_state)
        TextView tvState;

        public ItemHeaderViewHolder(View headerView) {
            super(headerView);
            ButterKnife.bind(this, headerView);
        }

        @OnClick(R.id.tv_header_clear)
        void onPressClear() {
            // The section index comes from the base header holder and tells the listener which
            // group to clear.
            int headPosition = getSection();
            if (mListener != null) {
                mListener.onClearTasks(headPosition);
            }
        }

        @OnClick(R.id.tv_sticky_state)
        void onPressState() {
            if (mListener != null) {
                int headerPosition = getSection(); //position of the header in the list.
                // The label text decides the action. setHeaderDataToView writes the pause string
                // when any task is active, so a header showing it pauses everything, and any other
                // text starts everything.
                if (tvState.getText().equals(context.getString(R.string.DM_Tasklist_Btn_Pause))) {
                    mListener.onPauseAll(headerPosition);
                } else {
                    mListener.onStartAll(headerPosition);
                }
            }
        }

        /**
         * Finished sections show a done count; other sections show a pause or continue label and a
         * title chosen by the type of the first task.
         */
        public void setHeaderDataToView(DMTaskSticky headerItem) {
            if (headerItem == null) {
                return;
            }

            // Finished section: only the count, e.g. 5 tasks gives "5" in the done string, and the
            // state button is hidden. tvClear is shown again, as an earlier bind of this holder may
            // have hidden it.
            if (headerItem.isFinished()) {//任务完成
                String taskCount = "" + headerItem.getTasks().size();
                String temp = String.format(context.getString(R.string.DM_Tasklist_Done), taskCount);
                tvHeader.setText(temp);
                tvState.setVisibility(View.GONE);
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvState.setVisibility(View.VISIBLE);
                tvClear.setVisibility(View.VISIBLE);
                // An unfinished section with no tasks skips this block, so its title keeps
                // whatever text an earlier bind left.
                if (headerItem != null && headerItem.getTasks() != null && headerItem.getTasks().size() > 0) {
                    String count = "" + headerItem.getTasks().size();
                    boolean flag = false;
                    // any task running (0) or waiting (2) means the section can be paused
                    for (DMTask itemTask : headerItem.getTasks()) {
                        if (itemTask.getTaskStatus() == DMTask.DMTask_Status_Start || itemTask.getTaskStatus() == DMTask.DMTask_Status_Wait) {
                            flag = true;
                            break;
                        }
                    }

                    // Example: a section holding only paused, failed and finished tasks leaves
                    // flag false and shows continue; a single waiting task is enough to show
                    // pause.
                    if (flag) {
                        tvState.setText(R.string.DM_Tasklist_Btn_Pause);
                    } else {
                        tvState.setText(R.string.DM_Tasklist_Btn_Continue);
                    }

                    String taskTitle = "";
                    // The first task's type labels the whole section, so each section is expected
                    // to hold tasks of one type. For example, 4 download tasks format "4" into the
                    // downloading title.
                    if (headerItem.getTasks().get(0).getTaskType() == DMTask.DMTask_Download) {// 下载任务
                        taskTitle = String.format(context.getString(R.string.DM_Tasklist_Downloadlist_Ing), count);

                    } else if (headerItem.getTasks().get(0).getTaskType() == DMTask.DMTask_Upload) {//上传任务
                        taskTitle = String.format(context.getString(R.string.DM_Tasklist_Uploadlist_Ing), count);

                    } else {//备份任务
                        // A backup section holding only one folder task that has already succeeded
                        // shows a fixed title and hides both labels, so neither header action can
                        // be reached for it.
                        if (headerItem.getTasks().size() == 1 && headerItem.getTasks().get(0).getTaskFileType() == DMTask.DMTask_Folder
                                && headerItem.getTasks().get(0).getTaskStatus() == DMTask.DMTask_Status_Success) {
                            taskTitle = context.getText(R.string.DM_Tips_Backuping6).toString();
                            tvState.setVisibility(View.GONE);
                            tvClear.setVisibility(View.GONE);
                        } else {
                            int itemCount = headerItem.getTasks().size();
                            XLog.p("header count:" + itemCount);
                            count = "" + itemCount;
                            taskTitle = String.format(context.getString(R.string.DM_Tips_Backuping2), count);
                            // Visibility is set again here because this holder may earlier have
                            // been bound to a finished single-folder section that hid both labels.
                            tvState.setVisibility(View.VISIBLE);
                            tvClear.setVisibility(View.VISIBLE);
                        }
                    }

                    tvHeader.setText(taskTitle);
                }
            }
        }
    }

    /**
     * Row holder: a tap on the row calls onClickTask and a long press calls onLongClickTask, a tap
     * on the operate button calls onSetTaskStatus, and a tap on the location icon shows the status
     * text as a toast.
     */
    class ItemChildViewHolder extends ItemViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @BindView(R.id.iv_task_icon)
        ImageView mTaskIcon;
        @BindView(R.id.iv_task_video)
        ImageView mVideoIcon;
        @BindView(R.id.iv_operate)
        ButtonCircleProgressBar mOperateButton;
        @BindView(R.id.tv_file_name)
        TextView mTaskName;
        @BindView(R.id.tv_task_status)
        TextView mTaskStatus;
        @BindView(R.id.tv_task_speed)
        TextView mTaskSpeed;
        @BindView(R.id.iv_loc_info)
        ImageView mTaskLocInfo;

        public ItemChildViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mOperateButton.setOnClickListener(this);
            mTaskLocInfo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The location icon only shows a toast with the current status text, such as the
            // upload-to path of a finished task, and never reaches the listener.
            if (v.getId() == R.id.iv_loc_info) {
                if (!TextUtils.isEmpty(mTaskStatus.getText())) {
                    Toast.makeText(context, mTaskStatus.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // getAdapterPosition returns -1 when the holder is not tied to a data position,
                // for example while it is being removed; such clicks are dropped.
                int position = getAdapterPosition(); //position of the item.
                if (position > -1) {
                    // Converts the flat adapter position into section and item indices, then reads
                    // the task from the current list rather than using the task last bound to the
                    // row.
                    int sectionIndex = getSectionForAdapterPosition(position);
                    int itemIndex = getPositionOfItemInSection(sectionIndex, position);
                    DMTask task = stickyHeaderList.get(sectionIndex).getTasks().get(itemIndex);
                    if (mListener != null) {
                        // The operate button asks for a change of task state; any other view
                        // reaching this point is the row itself.
                        if (v.getId() == R.id.iv_operate) {
                            mListener.onSetTaskStatus(sectionIndex, itemIndex, task);
                        } else {
                            mListener.onClickTask(sectionIndex, itemIndex, task, mTaskIcon);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition(); //position of the item.
            // Returning false lets the long press go unconsumed; otherwise the listener's result
            // decides whether it is consumed.
            if (position <= -1 || mListener == null) {
                return false;
            }
            int sectionIndex = getSectionForAdapterPosition(position);
            int itemIndex = getPositionOfItemInSection(sectionIndex, position);

            DMTask task = stickyHeaderList.get(sectionIndex).getTasks().get(itemIndex);
            return mListener.onLongClickTask(sectionIndex, itemIndex, task);
        }

        /**
         * The status switch sets the name, speed, status text and operate button; the icon block
         * then picks a thumbnail, and the progress is set last for every status.
         */
        public void setChildDataToView(DMTask task) {
            String taskFileName = Kits.File.getFileName(task.getTaskSourcePath());
            // The task is tagged on the name view so the async callbacks below can tell whether
            // this holder still shows the same task when their result arrives.
            mTaskName.setTag(task);
            // Hidden by default; only the success branch shows the location icon again on this
            // reused row.
            mTaskLocInfo.setVisibility(View.GONE);
            XLog.p("adapter curtask status:" + task.getTaskStatus());
            switch (task.getTaskStatus()) {
                case DMTask.DMTask_Status_Start:
                    // A running row takes the shared speed. A null or empty value falls back to
                    // the last speed shown by any row.
                    if (mSpeed != null && mSpeed.length() > 0) {
                        XLog.p("mSpeed:" + mSpeed);
                        mTaskSpeed.setText(mSpeed);
                        preSpeed = mSpeed;
                    } else {
                        mTaskSpeed.setText(preSpeed);
                    }
                    // Clears the error icon and red color that an earlier Error bind may have left
                    // on this reused view.
                    mTaskStatus.setCompoundDrawables(null, null, null, null);
                    mTaskStatus.setTextColor(Color.parseColor("#666666"));
                    if (task.getTaskType() == DMTask.DMTask_Download) {//下载
                        mTaskStatus.setText(R.string.DM_Tasklist_Remind_Downloaing);
                    } else if (task.getTaskType() == DMTask.DMTask_Upload) {//上传
                        mTaskStatus.setText(R.string.DM_Tasklist_Remind_Uploaing);
                    } else {//备份
                        mTaskStatus.setText(context.getText(R.string.DM_Tips_Backuping1));
                    }

                    mOperateButton.setVisibility(View.VISIBLE);
                    mOperateButton.setStatus(ButtonCircleProgressBar.Status.Starting);

                    // Folder tasks get a name with a count of matching sub-tasks. The break skips
                    // the plain name below, so the name keeps its old text until the query
                    // returns.
                    if (task.getTaskFileType() == DMTask.DMTask_Folder) {//文件夹需要特殊处理
                        Observable.create(new Observable.OnSubscribe<List<DMSubTask>>() {
                            @Override
                            public void call(Subscriber<? super List<DMSubTask>> subscriber) {
                                // Runs on an io thread and selects the sub-tasks with this task's
                                // id and type whose status column equals the literal passed; the
                                // size of the list becomes the count shown.
                                List<DMSubTask> allTasks = FileOperationHelper.getInstance().getSubTasksBySql("select * from DMSubTask where tasktype = ? and taskstatus = ? and dmtask_id = ?",
                                        task.getTaskType() + "", "2", task.getId() + "");
                                subscriber.onNext(allTasks);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<DMSubTask>>() {
                                    @Override
                                    public void call(List<DMSubTask> allTasks) {
                                        // The result is also dropped when the tag shows that this
                                        // holder has since been rebound to another task.
                                        if (allTasks != null && task.getTaskStatus() != DMTask.DMTask_Status_Success && mTaskName.getTag() == task) {//don't overwrite the name once the task has finished.
                                            // The closing parenthesis is passed inside the format
                                            // argument: with 3 sub-tasks the template receives
                                            // "3)", and the result follows the file name and "(".
                                            String temptext = Kits.File.getFileName(task.getTaskSourcePath()) + "(" + String.format(context.getString(R.string.DM_Remind_Backup_Bak_Left), allTasks.size() + ")");
                                            XLog.p("wait size:" + temptext);
                                            mTaskName.setText(temptext);

                                        }
                                    }
                                });
                        break;
                    }

                    mTaskName.setText(taskFileName);

                    break;
                case DMTask.DMTask_Status_Pause:
                    mTaskName.setText(taskFileName);
                    mTaskSpeed.setText("");
                    mTaskStatus.setCompoundDrawables(null, null, null, null);
                    mTaskStatus.setTextColor(Color.parseColor("#666666"));
                    // The error code picks the pause reason; any other code shows the plain paused
                    // text.
                    if (task.getTaskErrorCode() == DMTask.DMTask_CODE_WIFI_ONLY) {
                        mTaskStatus.setText(context.getText(R.string.DM_Tasklist_Remind_Nowifi));
                    } else if (task.getTaskErrorCode() == DMTask.DMTask_CODE_POWER_LOW) {
                        mTaskStatus.setText(context.getText(R.string.DM_Backup_Settings_Battery));
                    } else if (task.getTaskErrorCode() == DMTask.DMTask_CODE_NET_CHANGE) {
                        mTaskStatus.setText(context.getText(R.string.DM_Tasklist_Remind_Error3));
                    } else {
                        mTaskStatus.setText(R.string.DM_Tasklist_Remind_Pause);
                    }
                    mOperateButton.setVisibility(View.VISIBLE);
                    mOperateButton.setStatus(ButtonCircleProgressBar.Status.End);
                    break;
                case DMTask.DMTask_Status_Wait:
                    mTaskName.setText(taskFileName);
                    mTaskSpeed.setText("");
                    mTaskStatus.setCompoundDrawables(null, null, null, null);
                    mTaskStatus.setTextColor(Color.parseColor("#666666"));
                    // A waiting task with a progress of -1 shows the data-processing text instead
                    // of the waiting text.
                    if (task.getTaskProgress() == -1) {
                        mTaskStatus.setText(R.string.DM_Remind_Data_Processing);
                    } else {
                        mTaskStatus.setText(R.string.DM_Tasklist_Remind_Waiting);
                    }
                    mOperateButton.setVisibility(View.VISIBLE);
                    mOperateButton.setStatus(ButtonCircleProgressBar.Status.End);
                    break;

                case DMTask.DMTask_Status_Success:
                    mTaskName.setText(taskFileName);
                    mTaskSpeed.setText("");
                    mTaskStatus.setCompoundDrawables(null, null, null, null);
                    mTaskStatus.setTextColor(Color.parseColor("#666666"));

                    mTaskLocInfo.setVisibility(View.VISIBLE);
                    // The location starts with " /", followed by the space label and the target
                    // path joined by File.separator. The replace collapses the doubled slash when
                    // the target path already starts with one, so " /L//a/b.jpg" becomes "
                    // /L/a/b.jpg".
                    String location = " /";
                    if (task.getTaskUserType() == DMTask.DMTask_Private) {//私有空间备份
                        location += (context.getString(R.string.DM_Backup_USB_To_Myspace)) + File.separator + task.getTaskTargetPath();

                    } else {//公共空间备份
                        location += (context.getString(R.string.DM_Backup_USB_To_Public)) + File.separator + task.getTaskTargetPath();
                    }

                    location = location.replace("//", "/");
                    if (task.getTaskType() == DMTask.DMTask_Download) {//下载
                        // Downloads report their target path instead of the space location, after
                        // the same slash collapse.
                        String taskTargetPath = task.getTaskTargetPath().replace("//", "/");
                        mTaskStatus.setText(String.format(context.getString(R.string.DM_Tasklist_Done_Downloadto), taskTargetPath));
                    } else if (task.getTaskType() == DMTask.DMTask_Upload) {//上传
                        mTaskStatus.setText(String.format(context.getString(R.string.DM_Tasklist_Done_Uploadto), location));
                    } else {//备份
                        if (task.getTaskFileType() == DMTask.DMTask_Folder) {//特殊处理文件夹 显示已完成
                            // A finished backup folder replaces the file name with a success text
                            // and shows the finish time, read as epoch milliseconds and formatted
                            // as month-day hour:minute in the default locale and time zone.
                            SimpleDateFormat mDataFormater = new SimpleDateFormat("MM-dd HH:mm");
                            String dateComplete = mDataFormater.format(new Date(task.getTaskFinishDate()));
                            mTaskStatus.setText(context.getText(R.string.DM_Tips_Backuping5) + dateComplete);
                            mTaskName.setText(context.getText(R.string.DM_Remind_Operate_Backup_Success));
                            XLog.p("adapter curtask status mTaskName:" + mTaskName.getText());
                        } else {
                            mTaskStatus.setText(String.format(context.getString(R.string.DM_Tasklist_Done_Backupto), location));
                        }
                    }

                    // Finished rows have no operate button; the setProgress call below still runs
                    // on the hidden view.
                    mOperateButton.setVisibility(View.GONE);

                    break;
                case DMTask.DMTask_Status_Error:
                    mTaskName.setText(taskFileName);

                    mTaskSpeed.setText("");
                    // Red text and the error icon mark a failure; every other branch that sets
                    // them resets both, because the view is reused.
                    mTaskStatus.setTextColor(Color.RED);

                    if (task.getTaskErrorCode() == DMTask.DMTask_CODE_EXIST) {
                        mTaskStatus.setText(R.string.DM_Tasklist_Remind_Error2);
                    } else {
                        // Any code other than the already-exists code is turned into text by
                        // TransUtil.
                        mTaskStatus.setText(TransUtil.getErrorMessage(task.getTaskErrorCode()));
                    }
                    Drawable error_icon = android.support.v4.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.img_task_error, null);
                    // setCompoundDrawables draws the icon only if its bounds are set, so the
                    // icon's minimum size is used, with 3dp converted to pixels as padding before
                    // the text.
                    error_icon.setBounds(0, 0, error_icon.getMinimumWidth(), error_icon.getMinimumHeight());
                    mTaskStatus.setCompoundDrawablePadding(Kits.Dimens.dpToPxInt(context, 3));
                    mTaskStatus.setCompoundDrawables(error_icon, null, null, null);
                    mOperateButton.setVisibility(View.VISIBLE);
                    mOperateButton.setStatus(ButtonCircleProgressBar.Status.End);

                    // For a folder error the status text is replaced by a count of sub-tasks, then
                    // the name is refreshed asynchronously as in the running case.
                    if (task.getTaskFileType() == DMTask.DMTask_Folder) {//特殊处理文件夹错误
                        if (task.getTaskErrorCode() == DMTask.DMTask_CODE_EXIST) {
                            mTaskStatus.setText(R.string.DM_Tasklist_Remind_Error2);
                        } else {
                            // Unlike the other sub-task queries, this one runs on the calling
                            // thread, so the count is already in the status text when the method
                            // returns.
                            List<DMSubTask> allTasks = FileOperationHelper.getInstance().getSubTasksBySql("select * from DMSubTask where tasktype = ? and taskstatus = ? and dmtask_id = ?",
                                    task.getTaskType() + "", "4", task.getId() + "");
                            if (allTasks != null) {
                                XLog.p("error size:" + allTasks.size());
                                String text = String.format(context.getString(R.string.DM_Tasklist_Remind_Folder_Error0), "" + allTasks.size());
                                mTaskStatus.setText(text);
                            }
                        }

                        Observable.create(new Observable.OnSubscribe<List<DMSubTask>>() {
                            @Override
                            public void call(Subscriber<? super List<DMSubTask>> subscriber) {
                                List<DMSubTask> allTasks = FileOperationHelper.getInstance().getSubTasksBySql("select * from DMSubTask where tasktype = ? and taskstatus = ? and dmtask_id = ?",
                                        task.getTaskType() + "", "2", task.getId() + "");

                                subscriber.onNext(allTasks);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<DMSubTask>>() {
                                    @Override
                                    public void call(List<DMSubTask> allTasks) {
                                        // Only the tag check applies here. An empty result shows
                                        // the bare file name, so 0 matches gives "a.zip", and 2
                                        // matches give "a.zip(" followed by the template filled
                                        // with "2)".
                                        if (allTasks != null && mTaskName.getTag() == task) {
                                            XLog.p("wait size:" + allTasks.size());
                                            String temptext = "";
                                            if (allTasks.size() > 0) {
                                                temptext = Kits.File.getFileName(task.getTaskSourcePath()) + "(" + String.format(context.getString(R.string.DM_Remind_Backup_Bak_Left), allTasks.size() + ")");
                                            } else {
                                                temptext = Kits.File.getFileName(task.getTaskSourcePath());
                                            }
                                            mTaskName.setText(temptext);
                                        }
                                    }
                                });

                    }
                    break;
                // An unknown status leaves the text views as the previous bind left them; only the
                // icon and the progress below are updated.
                default:
                    break;
            }

            // Clears the thumbnail tag first, so a getFileUri result still pending for this view's
            // previous file fails its tag check and is discarded.
            mTaskIcon.setTag(R.id.iv_task_icon, null);
            if (task.getTaskFileType() == DMTask.DMTask_File) {
                // A DMFile is built from the task so the file-type, logo and thumbnail helpers can
                // be reused. Its type comes from the file name, its bucket from the public or the
                // client user id, and its location from the direction of the transfer.
                DMFile fileItem = new DMFile();
                fileItem.setPath(task.getTaskSourcePath());
                fileItem.setName(Kits.File.getFileName(task.getTaskSourcePath()));
                fileItem.mType = DMFileTypeUtil.getFileCategoryTypeByName(fileItem.mName);
                fileItem.mBucketId = task.getTaskUserType() == DMTask.DMTask_Public ? App.getInstance().getPublicUid() : App.getInstance().getClientUid();
                // A download's source path is on the device, so its thumbnail goes through
                // getFileUri; uploads and backups read the local file directly.
                if (task.getTaskType() == DMTask.DMTask_Download) {//下载
                    fileItem.mLocation = DMFile.LOCATION_UDISK;
                } else {
                    fileItem.mLocation = DMFile.LOCATION_LOCAL;
                }

                if (fileItem.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    mVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    mVideoIcon.setVisibility(View.GONE);
                }
                // Glide decodes local pictures and videos straight from the file; other types show
                // a type logo from FileUtil.
                if (fileItem.mLocation == DMFile.LOCATION_LOCAL) {
                    if (fileItem.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                        Glide.with(context).load(new File(fileItem.mPath))
                                .crossFade()
                                .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                .placeholder(R.drawable.ready_to_loading_image)
                                .into(mTaskIcon);
                    } else if (fileItem.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                        Glide.with(context)
                                .load(Uri.fromFile(new File(fileItem.mPath)))
                                .crossFade()
                                .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                .into(mTaskIcon);
                    } else {
                        int iconId = FileUtil.getFileLogo(fileItem);
                        Glide.with(context)
                                .load(iconId)
                                .crossFade()
                                .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                .into(mTaskIcon);
                    }
                } else {
                    getFileUri(fileItem, mTaskIcon);
                }
            } else if (task.getTaskFileType() == DMTask.DMTask_Folder) {
                mVideoIcon.setVisibility(View.GONE);
                // Cancels any Glide request still loading into this reused view, so it cannot
                // overwrite the folder icon.
                Glide.clear(mTaskIcon);
                mTaskIcon.setImageResource(R.drawable.icon_folder);
            }

            // Applied for every status, after the switch has set the button's state.
            mOperateButton.setProgress(task.getTaskProgress());

        }
    }

    /**
     * 获取远程或者本地文件的缩略图
     */
    void getFileUri(DMFile item, ImageView mTaskIcon) {

        // Tags the view with this exact DMFile. The callback compares by reference, so a later
        // bind, which clears the tag or sets a new DMFile, makes this result be ignored.
        mTaskIcon.setTag(R.id.iv_task_icon, item);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Resolves the file URI on an io thread through the current device user's storage
                // service.
                String thumbUri = App.getInstance().getDeviceUser().getStorageService().getFileUri(item);
                subscriber.onNext(thumbUri);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String thumbUri) {
                        if (mTaskIcon.getTag(R.id.iv_task_icon) != item) {
                            return;
                        }
                        // The URI is stored on the same item that is then passed to
                        // getThumbFullPath.
                        item.mUri = thumbUri;
                        System.out.println("thumb uri:" + thumbUri);

                        // Pictures, music and videos load their thumbnail path with the source
                        // data cached on disk. Music and videos fall back to a type icon on error,
                        // and other types show the FileUtil logo.
                        if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                            Glide.with(context)
                                    .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                    .placeholder(R.drawable.ready_to_loading_image)
                                    .into(mTaskIcon);
                        } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {

                            Glide.with(context)
                                    .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .error(R.drawable.icon_music)
                                    .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                    .placeholder(R.drawable.ready_to_loading_image)
                                    .into(mTaskIcon);
                        } else if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                            Glide.with(context)
                                    .load(FileOperationHelper.getInstance().getThumbFullPath(item))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .error(R.drawable.icon_video)

                                    .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                    .crossFade()
                                    .placeholder(R.drawable.ready_to_loading_image)
                                    .into(mTaskIcon);

                        } else {
                            int iconId = FileUtil.getFileLogo(item);
                            Glide.with(context)
                                    .load(iconId)
                                    .crossFade()
                                    .transform(new CenterCrop(context), new GlideRoundTransform(context))
                                    .into(mTaskIcon);
                        }
                    }
                });
    }

    /**
     * There is at most one listener. Every call site checks it for null, so an adapter without a
     * listener ignores these actions.
     */
    private OnSetTaskStatusListener mListener;

    /**
     * Every index passed is a section and item index into stickyHeaderList as it stood at the time
     * of the tap.
     */
    public interface OnSetTaskStatusListener {
        void onSetTaskStatus(int sectionIndex, int itemIndex, DMTask task);

        boolean onClickTask(int sectionIndex, int itemIndex, DMTask task, ImageView taskIcon);

        boolean onLongClickTask(int sectionIndex, int itemIndex, DMTask task);

        void onClearTasks(int sectionIndex);

        void onPauseAll(int sectionIndex);

        void onStartAll(int sectionIndex);
    }

    //hide one task
    public void onDeleteItem(int sectionIndex, int itemIndex) {
        // Removes the row from its section's list and notifies the adapter of that single removal;
        // both indices must be valid for the current list. Removing the last row leaves an empty
        // section, for which doesSectionHaveHeader then returns false.
        DMTaskSticky s = stickyHeaderList.get(sectionIndex);
        s.getTasks().remove(itemIndex);
        notifySectionItemRemoved(sectionIndex, itemIndex);
    }

    //hide one section
    public void onDeleteSection(int sectionIndex) {
        // Removes the whole section; each later section moves down one index.
        stickyHeaderList.remove(sectionIndex);
        notifySectionRemoved(sectionIndex);
    }

}
