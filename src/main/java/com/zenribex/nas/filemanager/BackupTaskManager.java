/*
 * Keeps one process-wide queue of FileBackupTask objects, reached through getInstance, plus
 * counters and a running flag for the backup. Producers append with addTask or put a task at the
 * front with addTaskToHead, and a consumer polls getTask, which hands over the head only when its
 * status is wait. Every method that changes the queue locks on the tasks list itself, while the
 * two counters and the running flag are plain fields that callers set and read. The counters and
 * the queue are separate: clear empties the queue, clearTaskCount zeroes the counters, and neither
 * touches the other.
 */
package com.zenribex.nas.filemanager;

import com.zenribex.nas.model.DMTask;

import zenribex.commonlibrary.logger.Logger;

import java.util.LinkedList;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;

public class BackupTaskManager {

    /**
     * Created lazily; getInstance is static synchronized, so concurrent first calls still build
     * only one instance.
     */
    private static BackupTaskManager taskManager;

    /**
     * Guarded by its own monitor, and every method that changes it synchronizes on this list.
     */
    private LinkedList<FileBackupTask> tasks = new LinkedList<FileBackupTask>();

    /**
     * waitBackupSize and alreadyBackupSize are set only through their setters or clearTaskCount;
     * the queue methods never update them.
     */
    private int waitBackupSize;

    private int alreadyBackupSize;

    private boolean isBackUpThreadRunning;

    public static synchronized BackupTaskManager getInstance() {
        if (taskManager == null) {
            taskManager = new BackupTaskManager();
        }
        return taskManager;
    }

    private BackupTaskManager() {

    }

    public void addTask(FileBackupTask task) {
        synchronized (tasks) {
            XLog.p("manager add task");
            tasks.addLast(task);
        }
    }

    public void addTaskToHead(FileBackupTask task) {
        synchronized (tasks) {
            // removeTask takes the same lock again, which works because Java monitors are
            // reentrant.
            removeTask(task);
            tasks.add(0, task);
        }
    }

    public void addTask(List<FileBackupTask> task) {
        synchronized (tasks) {
            tasks.addAll(task);
        }
    }

    public void removeTask(FileBackupTask task) {
        synchronized (tasks) {
            for (FileBackupTask fileTask : tasks) {
                if (fileTask.getTaskInfo().getId() == task.getTaskInfo().getId()) {
                    // The loop stops right after the removal, because continuing a for-each over a
                    // LinkedList changed inside the loop would throw
                    // ConcurrentModificationException.
                    tasks.remove(task);
                    break;
                }
            }
        }
    }

    public void removeTask(int taskId) {
        System.out.println("backup task is remove");
        synchronized (tasks) {
            for (FileBackupTask fileTask : tasks) {
                // Removes only the first entry whose id matches, then breaks for the same
                // ConcurrentModificationException reason.
                if (fileTask.getTaskInfo().getId() == taskId) {
                    tasks.remove(fileTask);
                    break;
                }
            }
        }
    }

    public void clear() {
        System.out.println("backup task is cleared");
        synchronized (tasks) {
            System.out.println("backup task is cleared");
            tasks.clear();
        }
    }

    public FileBackupTask getTask() {
        synchronized (tasks) {
            // Only the head is examined. On wait it is removed and returned. On pause or success
            // it is removed but null is still returned, so the caller must poll again to reach the
            // next task. On any other status it stays at the head and null is returned, so later
            // tasks wait behind it.
            if (tasks.size() > 0) {
                FileBackupTask task = tasks.getFirst();
                XLog.p("备份任务 size：" + tasks.size());
                XLog.p("备份任务：" + task.getTaskInfo().getTaskStatus());
                if (task.getTaskInfo().getTaskStatus() == DMTask.DMTask_Status_Wait) {
                    XLog.p("取出备份任务：" + task.getTaskInfo().getId());
                    tasks.remove(task);
                    return task;
                } else if (task.getTaskInfo().getTaskStatus() == DMTask.DMTask_Status_Pause) {
                    XLog.p("移除已暂停任务：" + task.getTaskInfo().getId());
                    tasks.remove(task);
                } else if (task.getTaskInfo().getTaskStatus() == DMTask.DMTask_Status_Success) {
                    XLog.p("移除已暂停任务：" + task.getTaskInfo().getId());
                    tasks.remove(task);
                }
            }
            return null;
        }
    }

    /**
     * Leaves the queue untouched.
     */
    public void clearTaskCount() {
        waitBackupSize = 0;
        alreadyBackupSize = 0;
    }

    public int getTaskSize() {
        return tasks.size();
    }

    public void setWaitBackupSize(int waitBackupSize) {
        Logger.d("autoBackupFiles setWaitBackupSize11111 : " + waitBackupSize);
        this.waitBackupSize = waitBackupSize;
        Logger.d("autoBackupFiles setWaitBackupSize22222 : " + this.waitBackupSize);
    }


    public void setAlreadyBackupSize(int alreadyBackupSize) {
        Logger.d("autoBackupFiles setAlreadyBackupSize : " + alreadyBackupSize);
        this.alreadyBackupSize = alreadyBackupSize;
    }

    public int getWaitBackupSize() {
        Logger.d("autoBackupFiles getWaitBackupSize : " + waitBackupSize);
        return waitBackupSize;
    }

    public int getAlreadyBackupSize() {
        Logger.d("autoBackupFiles getAlreadyBackupSize : " + alreadyBackupSize);
        return alreadyBackupSize;
    }

    public boolean isBackUpThreadRunning() {
        return isBackUpThreadRunning;
    }

    public void setBackUpThreadRunning(boolean backUpThreadRunning) {
        isBackUpThreadRunning = backUpThreadRunning;
    }
}
