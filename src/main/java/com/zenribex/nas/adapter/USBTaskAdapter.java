/*
 * Renders USB copy tasks as rows showing source and destination, count and size transferred,
 * speed, estimated remaining time, and either a progress bar or a finished icon. cmdType 1 puts
 * the myspace icon and label on the source side and the USB name on the destination side, with the
 * Exported and Exporting strings. Any other cmdType swaps the two sides and uses the Imported and
 * Importing strings. Backup state then overrides part of that: 2 shows totals and a done icon, 1
 * shows a progress bar, and 0 shows a waiting message.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

import com.zenribex.dmcsdk.model.USBTaskInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.TimeTool;

import me.yokeyword.fragmentation.kit.KnifeKit;

public class USBTaskAdapter extends RecyclerAdapter<USBTaskInfo, RecyclerView.ViewHolder> {
    private int mState = 1;
    /**
     * Label shown on the USB side of every row.
     */
    private String usbName;

    public USBTaskAdapter (Context context, String usbName) {
        super(context);
        this.usbName = usbName;
    }

    public void setState(int state) {
        mState = state;
    }

    @Override
    public int getItemViewType(int i) {
        // A single view type, so every row uses item_usb_task.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_usb_task, viewGroup, false);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final USBTaskInfo info = data.get(position);
        TaskHolder taskHolder = (TaskHolder)holder;
        // A click always passes tag 1, and a long press passes tag 0 and is consumed only when a
        // callback is registered.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, info, 1, holder);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemLongClick(position, info, 0, holder);
                    return true;
                }
                return false;
            }
        });

        if (info.getCmdType() == 1) {
            taskHolder.imgSrcpath.setBackground(context.getResources().getDrawable(R.drawable.icon_myspace_path));
            taskHolder.imgDespath.setBackground(context.getResources().getDrawable(R.drawable.icon_usb_path));
            taskHolder.tvSrcpath.setText(context.getString(R.string.DM_Backup_USB_To_Myspace));
            taskHolder.tvDespath.setText(usbName);

            // The finished byte count is turned into a readable size string by FileInfoUtils. The
            // file count is then passed as a string in the first format argument and the size in
            // the second.
            String finishSize = FileInfoUtils.getLegibilityFileSize(info.getFinishSize());
            String finishCnt = String.format(context.getString(R.string.DM_USB_Exported),"" + info.getFinishCnt(),finishSize);
            taskHolder.tvFinishCnt.setText(finishCnt);

            String speed = FileInfoUtils.getLegibilityFileSize(info.getSpeed());
            // "/s" is appended to the readable speed to form a rate before it is inserted into the
            // label.
            String speeds =  String.format(context.getString(R.string.DM_USB_Exporting), speed+"/s");
            taskHolder.tvSpeed.setText(speeds);
        } else {
            taskHolder.imgSrcpath.setBackground(context.getResources().getDrawable(R.drawable.icon_usb_path));
            taskHolder.imgDespath.setBackground(context.getResources().getDrawable(R.drawable.icon_myspace_path));
            taskHolder.tvSrcpath.setText(usbName);
            taskHolder.tvDespath.setText(context.getString(R.string.DM_Backup_USB_To_Myspace));

            String finishSize = FileInfoUtils.getLegibilityFileSize(info.getFinishSize());
            String finishCnt = String.format(context.getString(R.string.DM_USB_Imported),"" + info.getFinishCnt(),finishSize);
            taskHolder.tvFinishCnt.setText(finishCnt);

            String speed = FileInfoUtils.getLegibilityFileSize(info.getSpeed());
            String speeds =  String.format(context.getString(R.string.DM_USB_Importing), speed+"/s");
            taskHolder.tvSpeed.setText(speeds);
        }

        // Remaining time is (readSize - finishSize) / speed, passed to TimeTool.formatSec2Day; for
        // example, 1000, 400 and 100 give 6. Zero speed would divide by zero, so the fixed label
        // reads unknown instead.
        if(info.getSpeed() != 0){
        	String remainTime = TimeTool.formatSec2Day(context,(info.getReadSize() - info.getFinishSize())/info.getSpeed());
			taskHolder.tvRemainTime.setText("预计剩余时间：" + remainTime);
        } else {
        	taskHolder.tvRemainTime.setText("预计剩余时间：未知");
        }

        // This is reset to visible on every bind because state 0 hides it and holders are
        // recycled.
        taskHolder.tvFinishCnt.setVisibility(View.VISIBLE);

        // For state 2, the remaining time and progress bar are removed and the finished icon is
        // shown. The done text replaces the speed, and the total strings replace the running count
        // set above.
        if(info.getBakupState() == 2) {
        	taskHolder.tvRemainTime.setVisibility(View.GONE);
            taskHolder.usbTaskProgress.setVisibility(View.GONE);
            taskHolder.imgTaskStatus.setBackground(context.getResources().getDrawable(R.drawable.icon_usb_task_finish));
            if (info.getCmdType() == 1) {
                taskHolder.tvSpeed.setText(context.getString(R.string.DM_USB_Export_Done));
                String finishSize = FileInfoUtils.getLegibilityFileSize(info.getFinishSize());
                String finishCnt = String.format(context.getString(R.string.DM_USB_Export_Total),"" + info.getFinishCnt(),finishSize);
                taskHolder.tvFinishCnt.setText(finishCnt);
            } else {
                taskHolder.tvSpeed.setText(context.getString(R.string.DM_USB_Import_Done));
                String finishSize = FileInfoUtils.getLegibilityFileSize(info.getFinishSize());
                String finishCnt = String.format(context.getString(R.string.DM_USB_Import_Total),"" + info.getFinishCnt(),finishSize);
                taskHolder.tvFinishCnt.setText(finishCnt);
            }

        } else if (info.getBakupState() == 1) {
            // For state 1, the arrow icon and the progress bar are shown.
            taskHolder.imgTaskStatus.setBackground(context.getResources().getDrawable(R.drawable.icon_srcpath_to_despath));

            taskHolder.usbTaskProgress.setVisibility(View.VISIBLE);
            // Progress is finishSize / readSize * 100 in float arithmetic, truncated to int; 400
            // of 1000 gives 40. A readSize of 0 would divide by zero, so it shows 0 instead.
            if (info.getReadSize() == 0) {
                taskHolder.usbTaskProgress.setProgress(0);
            } else {
                taskHolder.usbTaskProgress.setProgress((int) (((float)info.getFinishSize() / (float)info.getReadSize()) * 100));
            }
            taskHolder.tvRemainTime.setVisibility(View.VISIBLE);
        } else if (info.getBakupState() == 0) {
        	// For state 0, the remaining time is INVISIBLE, which keeps its space. The progress
        	// bar and count are GONE and take no space, and the waiting text replaces the speed.
        	taskHolder.imgTaskStatus.setBackground(context.getResources().getDrawable(R.drawable.icon_srcpath_to_despath));
            taskHolder.tvRemainTime.setVisibility(View.INVISIBLE);

            taskHolder.usbTaskProgress.setVisibility(View.GONE);
            taskHolder.tvFinishCnt.setVisibility(View.GONE);
            taskHolder.tvSpeed.setText(context.getString(R.string.DM_Tasklist_Remind_Waiting));
        }
    }

    /**
     * Row holder whose annotated fields KnifeKit.bind fills from the row view when it is
     * constructed.
     */
    public static class TaskHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_srcpath)
        ImageView imgSrcpath;
        @BindView(R.id.tv_srcpath)
        TextView tvSrcpath;
        @BindView(R.id.tv_speed)
        TextView tvSpeed;
        @BindView(R.id.img_srcpath_to_despath)
        ImageView imgTaskStatus;
        @BindView(R.id.img_despath)
        ImageView imgDespath;
        @BindView(R.id.tv_despath)
        TextView  tvDespath;
        @BindView(R.id.usb_task_progress)
        ProgressBar usbTaskProgress;
        @BindView(R.id.tv_finishCnt)
        TextView tvFinishCnt;
        @BindView(R.id.tv_remainTime)
		TextView tvRemainTime;

        public TaskHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
