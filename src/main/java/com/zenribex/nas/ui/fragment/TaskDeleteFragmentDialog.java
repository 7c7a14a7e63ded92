/*
 * Asks whether to remove one transfer task and, if the user confirms, stops it and deletes it. The
 * task comes in through newInstance and is read in onCreate. Tapping the background closes the
 * dialog with no other effect. Tapping remove stops the task according to its status and type,
 * deletes its database row, notifies the optional remove listener and dismisses.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.FileDownloadTask;
import com.zenribex.nas.filemanager.FileUploadTask;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMTask;

import me.yokeyword.fragmentation.event.BusProvider;

import org.litepal.crud.DataSupport;

public class TaskDeleteFragmentDialog extends DialogFragment implements View.OnClickListener {

    public interface OnRemoveListener {
        void onRemove();
    }

    private OnRemoveListener listener;
    /**
     * Read from the arguments in onCreate, so the dialog must be built through newInstance before
     * onClick can use it.
     */
    private DMTask mTask;

    public static TaskDeleteFragmentDialog newInstance(DMTask task) {
        TaskDeleteFragmentDialog fragment = new TaskDeleteFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TASK", task);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTask = (DMTask) getArguments().getSerializable("TASK");
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }


    public void setOnTaskRemoveListener(OnRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.fragment_dailog_task_delete, container);
        dialogView.findViewById(R.id.btn_remove).setOnClickListener(this);
        // The outer layout gets a click too, so a tap on the translucent background closes the
        // dialog.
        dialogView.findViewById(R.id.layout_main).setOnClickListener(this);
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_main:
                dismiss();
                break;
            case R.id.btn_remove:
                // Stop the task in its manager before deleting its record
                if (mTask.getTaskStatus() == DMTask.DMTask_Status_Wait) {
                    if (mTask.getTaskType() == DMTask.DMTask_Download) {
                        DownloadTaskManager.getInstance().removeTask(new FileDownloadTask(getContext(), mTask, false));
                    } else {
                        UploadTaskManager.getInstance().removeTask(new FileUploadTask(getContext(), mTask, false));
                    }
                } else if (mTask.getTaskStatus() == DMTask.DMTask_Status_Start) {
                    if (mTask.getTaskType() == DMTask.DMTask_Download) {
                        BusProvider.getBus().post(new TaskCancelCurrentEvent(0, 0));
                    } else if (mTask.getTaskType() == DMTask.DMTask_Upload) {
                        BusProvider.getBus().post(new TaskCancelCurrentEvent(1, 0));
                    }
                }
                // The row is deleted whatever the status, so a finished or failed task skips the
                // manager calls and is only removed from storage.
                DataSupport.delete(DMTask.class, mTask.getId());
                // The listener is told after the row is gone, so a list it reloads no longer holds
                // this task.
                if (listener != null) {
                    listener.onRemove();
                }
                dismiss();
                break;
        }
    }
}
