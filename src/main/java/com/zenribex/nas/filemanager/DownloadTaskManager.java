/*
 * Process-wide queue of FileDownloadTask objects shared through a lazily created singleton.
 * Producers add tasks at either end, and a consumer polls getTask, which hands out the head only
 * when its status is DMTask_Status_Wait. Every access to the list except getTaskSize locks on the
 * list itself.
 */
package com.zenribex.nas.filemanager;

import com.zenribex.nas.model.DMTask;

import java.util.LinkedList;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;

public class DownloadTaskManager {
    private LinkedList<FileDownloadTask> tasks = new LinkedList<>();

    private static DownloadTaskManager taskManager;

    private DownloadTaskManager() {
    }

    /**
     * Static synchronized locks the class, so concurrent first calls create a single instance.
     */
    public synchronized static DownloadTaskManager getInstance() {
        if (taskManager == null) {
            taskManager = new DownloadTaskManager();
        }
        return taskManager;
    }

    public void addTask(FileDownloadTask task) {
        synchronized (tasks) {
            tasks.addLast(task);
        }
    }

    public void addTaskToHead(FileDownloadTask task) {
        synchronized (tasks) {
            tasks.add(0, task);
        }
    }

    public void addTask(List<FileDownloadTask> task) {
        synchronized (tasks) {
            tasks.addAll(task);
        }
    }

    public void removeTask(FileDownloadTask task) {
        synchronized (tasks) {
            for (FileDownloadTask task1 : tasks) {
                // Matches by task id; when found, removes the given task object and stops.
                if (task1.getTaskInfo().getId() == task.getTaskInfo().getId()) {
                    tasks.remove(task);
                    break;
                }
            }
        }
    }

    public void clear() {
        synchronized (tasks) {
            tasks.clear();
        }
    }

    /**
     * Looks only at the head: if it is not waiting, null is returned even when later tasks are
     * waiting, and also on an empty queue.
     */
    public FileDownloadTask getTask() {
        synchronized (tasks) {
            if (tasks.size() > 0) {
                FileDownloadTask downloadTask = tasks.getFirst();
                if (downloadTask != null && downloadTask.getTaskInfo().getTaskStatus() == DMTask.DMTask_Status_Wait) {
                    XLog.p("取出下载任务：" + downloadTask.getTaskInfo().getId());
                    tasks.remove(downloadTask);
                    return downloadTask;
                }
            }
            return null;
        }
    }

    public int getTaskSize() {
        return tasks.size();
    }
}
