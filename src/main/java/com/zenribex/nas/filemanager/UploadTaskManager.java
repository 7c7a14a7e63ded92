/*
 * Holds the shared queue of pending FileUploadTasks behind a lazily created singleton. Producers
 * add tasks at the tail, in bulk, or move one to the head, and a consumer calls getTask(), which
 * hands out the head task only while it is waiting. Every method except getTaskSize() locks the
 * task list itself, so calls may come from different threads.
 */
package com.zenribex.nas.filemanager;

import android.util.Log;

import com.zenribex.nas.model.DMTask;

import java.util.LinkedList;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;

/**
 * 上传任务管理器
 */
public class UploadTaskManager {
    // 上传任务列表
    private LinkedList<FileUploadTask> tasks = new LinkedList<>();

    private static UploadTaskManager taskManager;
    /**
     * 单例
     */
    public static synchronized UploadTaskManager getInstance() {
        // getInstance() is synchronized so two first callers cannot create two instances.
        if (taskManager == null) {
            taskManager = new UploadTaskManager();
        }
        return taskManager;
    }

    private UploadTaskManager() {

    }

    /**
     * 添加任务
     * @param task 一条任务
     */
    public void addTask(FileUploadTask task) {
        synchronized (tasks) {
            tasks.addLast(task);
        }
    }

    /**
     * Moves a task to the front: a queued task with the same id is removed first, so the task
     * appears once. The nested lock taken in removeTask() is reentrant.
     */
    public void addTaskToHead(FileUploadTask task) {
        synchronized (tasks) {
            Log.e("upload", "tasks upload size : " + tasks.size());
            removeTask(task);
            tasks.add(0, task);
        }
    }

    /**
     * 添加一批任务
     * @param task 多条任务
     */
    public void addTask(List<FileUploadTask> task) {
        synchronized (tasks) {
            tasks.addAll(task);
        }
    }

    /**
     * 移除任务
     */
    public void removeTask(FileUploadTask task) {
        synchronized (tasks) {
            Log.e("upload", "tasks upload remove : " + tasks.size());
            for (FileUploadTask fileTask:
                    tasks) {
                // Tasks match by their task info id, not by object identity; only the first match
                // is removed, and breaking right after the removal ends the loop before the
                // iterator would see the change.
                if(fileTask.getTaskInfo().getId() == task.getTaskInfo().getId()){
                    tasks.remove(fileTask);
                    break;
                }
            }
        }
    }

    /**
     *  清空所有任务
     */
    public void clear() {
        synchronized (tasks) {
            Log.e("upload", "tasks upload clear : " + tasks.size());
            tasks.clear();
        }
    }

    /**
     * 取出一条任务，队首任务状态不可上传时将其移除并返回null
     */
    public FileUploadTask getTask() {
        synchronized (tasks) {
            // Only the head is examined. A waiting head is removed and returned. A paused or
            // successful head is removed and null is returned, so the caller must call again to
            // reach the next task, and any other status leaves the head queued and returns null.
            // Example: [paused A, waiting B] gives null, then B.
            if ( tasks.size() > 0 ) {
                FileUploadTask task = tasks.getFirst();
                if(task.getTaskInfo().getTaskStatus() == DMTask.DMTask_Status_Wait){
                    XLog.p("取出上传任务："+task.getTaskInfo().getId());
                    tasks.remove(task);
                    return task;
                }else if(task.getTaskInfo().getTaskStatus() == DMTask.DMTask_Status_Pause){
                    XLog.p("移除已暂停任务："+task.getTaskInfo().getId());
                    tasks.remove(task);
                }else if(task.getTaskInfo().getTaskStatus() == DMTask.DMTask_Status_Success){
                    XLog.p("移除已暂停任务："+task.getTaskInfo().getId());
                    tasks.remove(task);
                }
            }
        }
        return null;
    }

    /**
     * 查看队列数量
     */
    public int getTaskSize() {
        return tasks.size();
    }
}
