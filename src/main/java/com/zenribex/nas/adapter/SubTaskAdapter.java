/*
 * Shows the sub-tasks of one transfer task in a sticky-header list, with one section per
 * DMSubTaskSticky. setStickyItemList fills the shared section list. The base class then asks for
 * section and item counts and binds headers and rows from that same list, using the section index
 * as the list index. Headers show the section's file count. Rows show the file name, a status text
 * chosen by sub-task status and type, progress on a circular button, and a thumbnail or type icon.
 * Row taps are turned back into section and item indexes to find the tapped sub-task.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.R;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMSubTaskSticky;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.widget.ButtonCircleProgressBar;
import com.zenribex.nas.ui.widget.GlideRoundTransform;
import com.zenribex.nas.ui.widget.stickheader.SectioningAdapter;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.TransUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.kit.Kits;

/**
 * The files of one task, in two sections as TaskAdapter has them: index 0 unfinished, index 1
 * finished. Sub-task status codes are those of DMTask: 0 running, 1 paused, 2 waiting, 3 finished,
 * 4 error. A tap on a finished file is reported to OnItemClickListener with the row's icon.
 */
public class SubTaskAdapter extends SectioningAdapter {
    private Context context;
    /**
     * Sections in display order; a section's position in this list is its section index for
     * counting, binding and click lookup alike.
     */
    private List<DMSubTaskSticky> stickyHeaderList;
    private LayoutInflater inflater;
    /**
     * Set through setOnItemClickLisstener; while it is null, row taps are dropped.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void OnItemClick(View v, ImageView avatar, DMSubTask dmSubTask);
    }

    public SubTaskAdapter(Context context) {
        this.context = context;
        stickyHeaderList = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given sections (not copies of their task lists) and redraws everything.
     */
    public void setStickyItemList(List<DMSubTaskSticky> taskList) {
        // A null list is ignored, and the sections already shown stay as they are.
        if (taskList != null) {
            stickyHeaderList.clear();
            stickyHeaderList.addAll(taskList);
            notifyAllSectionsDataSetChanged();
        }
    }

    public void setOnItemClickLisstener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // A section with a null or empty task list declares no header; setHeaderDataToView reads
        // the first task, which exists only when this is true.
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
        List<DMSubTask> tasks = stickyHeaderList.get(sectionIndex).getTasks();
        // A null task list counts as an empty section.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerUserType);
        ((ItemHeaderViewHolder) viewHolder).setHeaderDataToView(stickyHeaderList.get(sectionIndex));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemUserType);
        List<DMSubTask> tasks = stickyHeaderList.get(sectionIndex).getTasks();
        // Binds only when the index lies inside the current list; otherwise the holder keeps what
        // it showed before.
        if (itemIndex < tasks.size()) {
            ((ItemChildViewHolder) viewHolder).setChildDataToView(tasks.get(itemIndex));
        }
    }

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
            // Per-file rows offer no bulk actions.
            tvClear.setVisibility(View.GONE);
            tvState.setVisibility(View.GONE);
        }

        public void setHeaderDataToView(DMSubTaskSticky headerItem) {
            // The count goes into each title format as text, so a section of 5 tasks fills in "5".
            String count = "" + headerItem.getTasks().size();
            // Finished sections take the done title whatever their task type.
            if (headerItem.isFinished()) {
                tvHeader.setText(String.format(context.getString(R.string.DM_Tasklist_Done), count));
                return;
            }
            // The title for unfinished sections follows the type of the first task only, so a
            // section mixing types is titled by its first one. Types other than download and
            // upload take the backup title.
            int taskType = headerItem.getTasks().get(0).getTaskType();
            if (taskType == DMTask.DMTask_Download) {
                tvHeader.setText(String.format(context.getString(R.string.DM_Tasklist_Downloadlist_Ing), count));
            } else if (taskType == DMTask.DMTask_Upload) {
                tvHeader.setText(String.format(context.getString(R.string.DM_Tasklist_Uploadlist_Ing), count));
            } else {
                tvHeader.setText(String.format(context.getString(R.string.DM_Tips_Backuping2), count));
            }
        }
    }

    class ItemChildViewHolder extends ItemViewHolder implements View.OnClickListener {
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
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            // Sub-task rows never show location info or speed, and no bind sets them, so they are
            // cleared once here.
            mTaskLocInfo.setVisibility(View.GONE);
            mTaskSpeed.setText("");
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A negative position means the holder is not laid out in the adapter at the moment,
            // so the tap has no row to map to. With no listener there is nothing to report.
            if (position < 0 || mListener == null) {
                return;
            }
            // The flat adapter position becomes a section, then an index within that section,
            // using the base class helpers. The sub-task is then read from the same list the row
            // was bound from.
            int sectionIndex = getSectionForAdapterPosition(position);
            int itemIndex = getPositionOfItemInSection(sectionIndex, position);
            DMSubTask task = stickyHeaderList.get(sectionIndex).getTasks().get(itemIndex);
            // Only finished sub-tasks are reported; taps on running, paused, waiting or failed
            // rows do nothing.
            if (task.getTaskStatus() == DMTask.DMTask_Status_Success) {
                mListener.OnItemClick(v, mTaskIcon, task);
            }
        }

        /**
         * Rows are reused, so everything a status branch may change is reset first: no status
         * drawable, grey text, and a visible button in the End state. The switch then changes only
         * what its status needs, and progress and icon are set for every status.
         */
        public void setChildDataToView(DMSubTask task) {
            // The shown name is the last part of the source path, and the same name later picks
            // the icon category.
            String fileName = Kits.File.getFileName(task.getTaskSourcePath());
            mTaskName.setText(fileName);
            mTaskStatus.setCompoundDrawables(null, null, null, null);
            mTaskStatus.setTextColor(Color.parseColor("#666666"));
            mOperateButton.setVisibility(View.VISIBLE);
            mOperateButton.setStatus(ButtonCircleProgressBar.Status.End);
            switch (task.getTaskStatus()) {
                // Running: the status text follows the task type, and the button switches to its
                // Starting state.
                case DMTask.DMTask_Status_Start:
                    if (task.getTaskType() == DMTask.DMTask_Download) {
                        mTaskStatus.setText(R.string.DM_Tasklist_Remind_Downloaing);
                    } else if (task.getTaskType() == DMTask.DMTask_Upload) {
                        mTaskStatus.setText(R.string.DM_Tasklist_Remind_Uploaing);
                    } else {
                        mTaskStatus.setText(R.string.DM_Tips_Backuping1);
                    }
                    mOperateButton.setStatus(ButtonCircleProgressBar.Status.Starting);
                    break;
                case DMTask.DMTask_Status_Pause:
                    mTaskStatus.setText(R.string.DM_Tasklist_Remind_Pause);
                    break;
                case DMTask.DMTask_Status_Wait:
                    mTaskStatus.setText(R.string.DM_Tasklist_Remind_Waiting);
                    break;
                case DMTask.DMTask_Status_Success:
                    // Doubled slashes are collapsed for display, so "/Download//photos" becomes
                    // "/Download/photos".
                    String target = task.getTaskTargetPath().replace("//", "/");
                    if (task.getTaskType() == DMTask.DMTask_Download) {
                        mTaskStatus.setText(String.format(context.getString(R.string.DM_Tasklist_Done_Downloadto), target));
                    } else if (task.getTaskType() == DMTask.DMTask_Upload) {
                        mTaskStatus.setText(String.format(context.getString(R.string.DM_Tasklist_Done_Uploadto), target));
                    } else {
                        mTaskStatus.setText(String.format(context.getString(R.string.DM_Tasklist_Done_Backupto), target));
                    }
                    // Finished rows show no operate button.
                    mOperateButton.setVisibility(View.GONE);
                    break;
                case DMTask.DMTask_Status_Error:
                    // Errors show in red, with the message for the task's error code.
                    mTaskStatus.setTextColor(Color.RED);
                    mTaskStatus.setText(TransUtil.getErrorMessage(task.getTaskErrorCode()));
                    break;
                default:
                    break;
            }
            // Progress is applied for every status, including finished rows whose button is
            // hidden.
            mOperateButton.setProgress(task.getTaskProgress());
            setIcon(task, fileName);
        }

        /**
         * Pictures and videos on the phone show themselves: the source of an upload or backup, or
         * the saved copy of a finished download. Other files show their type icon.
         */
        private void setIcon(DMSubTask task, String fileName) {
            // The category is taken from the file name alone.
            DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByName(fileName);
            // The play overlay is set on every bind so that a reused row does not keep it.
            mVideoIcon.setVisibility(type == DMFileCategoryType.E_VIDEO_CATEGORY ? View.VISIBLE : View.GONE);
            String localPath = null;
            // Uploads and backups read from the phone, so their source path is local at any
            // status. A download has a local file only once finished; the name is then appended to
            // the target path with no separator added.
            if (task.getTaskType() != DMTask.DMTask_Download) {
                localPath = task.getTaskSourcePath();
            } else if (task.getTaskStatus() == DMTask.DMTask_Status_Success) {
                localPath = task.getTaskTargetPath() + fileName;
            }
            // Only pictures and videos with a local path load the file itself. Everything else,
            // including unfinished downloads, shows the type logo.
            if (localPath != null && (type == DMFileCategoryType.E_PICTURE_CATEGORY || type == DMFileCategoryType.E_VIDEO_CATEGORY)) {
                Glide.with(context)
                        .load(Uri.fromFile(new File(localPath)))
                        .crossFade()
                        .transform(new CenterCrop(context), new GlideRoundTransform(context))
                        .placeholder(R.drawable.ready_to_loading_image)
                        .into(mTaskIcon);
            } else {
                // A DMFile carrying only name and type is built so that FileUtil.getFileLogo can
                // pick the logo.
                DMFile item = new DMFile();
                item.mName = fileName;
                item.mType = type;
                Glide.with(context)
                        .load(FileUtil.getFileLogo(item))
                        .crossFade()
                        .transform(new CenterCrop(context), new GlideRoundTransform(context))
                        .into(mTaskIcon);
            }
        }
    }
}
