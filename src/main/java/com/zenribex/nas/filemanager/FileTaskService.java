/*
 * Runs three background worker loops, for download, upload and backup, each on its own thread,
 * taking tasks one at a time from its own singleton task manager and running them. onCreate builds
 * the workers and subscribes to TaskCancelCurrentEvent on the bus, sending each cancel to the
 * worker that matches the event's task type. onStartCommand starts the threads. onDestroy sets the
 * shared volatile isExit flag, clears the three managers and cancels each worker's current task
 * with CODE_EXIT. On Android O and later, and only when the auto-backup setting is 1, the service
 * goes to the foreground with a low-importance progress notification.
 */
package com.zenribex.nas.filemanager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCancelCurrentEvent;

import zenribex.commonlibrary.logger.Logger;

import java.util.Date;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FileTaskService extends Service {

    public final static String CHANNEL_NAME = "FILE_TASK_CHANNEL";
    public final static String CHANNEL_ID = "com.nas.notification.channel";
    public final static int NOTIFICATION_ID = 1001;

    /**
     * Error code that onDestroy passes to cancel on each worker's current task, in place of the
     * code a cancel event carries.
     */
    public final static int CODE_EXIT = 11;

    private FileDownloadTaskThread downloadTaskThread;
    private FileUploadTaskThread uploadTaskThread;
    private FileBackupTaskThread backupTaskThread;
    /**
     * Volatile because onDestroy writes it on the main thread while the three worker threads read
     * it at the top of each loop pass; a worker only sees it between tasks, so a task already
     * running is stopped through cancel instead.
     */
    private volatile boolean isExit = false;
    /**
     * Never reset, so once the threads exist a later start command cannot spawn a second set.
     */
    private boolean isStarted = false;
    /**
     * Kept so onDestroy can unsubscribe the cancel listener before unregistering from the bus.
     */
    private Subscription cancelSubscription;

    private NotificationManager mNotificationManager;
    /**
     * Set by setForegroundService and reused by notifyNotification; stays null when
     * setForegroundService returns early.
     */
    NotificationCompat.Builder builder;
    Notification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        BusProvider.getBus().register(this);
        // Workers are built here, but their threads only start in onStartCommand; a cancel event
        // arriving before then finds curTask null and does nothing.
        downloadTaskThread = new FileDownloadTaskThread();
        uploadTaskThread = new FileUploadTaskThread();
        backupTaskThread = new FileBackupTaskThread();

        // Cancels are handled on the main thread while curTask is written by the worker thread, so
        // the handler cancels whatever task that worker last took; task types other than 0, 1 and
        // 2 are ignored.
        cancelSubscription = BusProvider.getBus()
                .toObservable(TaskCancelCurrentEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TaskCancelCurrentEvent>() {
                    @Override
                    public void call(TaskCancelCurrentEvent event) {
                        // 0: download, 1: upload, 2: backup
                        if (event.getTaskType() == 0) {
                            downloadTaskThread.stopCurrentTask(event.getErrorCode());
                        }else if (event.getTaskType() == 1) {
                            uploadTaskThread.stopCurrentTask(event.getErrorCode());
                        }else if (event.getTaskType() == 2) {
                            backupTaskThread.stopCurrentTask(event.getErrorCode());
                        }
                    }
                });

        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command starts the three threads; a repeated start leaves the
        // running loops as they are.
        if (!isStarted) {
            isStarted = true;
            new Thread(downloadTaskThread).start();
            new Thread(uploadTaskThread).start();
            new Thread(backupTaskThread).start();
        }
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        System.out.println("FileDownloadTaskThread onDestroy");
        super.onDestroy();

        // Set before the queues are cleared and tasks cancelled, so a worker whose task returns
        // after the cancel breaks out at its next check instead of sleeping and polling again.
        isExit = true;

        UploadTaskManager.getInstance().clear();
        DownloadTaskManager.getInstance().clear();
        BackupTaskManager.getInstance().clear();

        // Cancels only the task each worker is running now; the queued ones were already dropped
        // by the clear calls above.
        downloadTaskThread.stopCurrentTask(CODE_EXIT);
        uploadTaskThread.stopCurrentTask(CODE_EXIT);
        backupTaskThread.stopCurrentTask(CODE_EXIT);


        if (cancelSubscription != null) {
            cancelSubscription.unsubscribe();
        }
        BusProvider.getBus().unregister(this);
    }


    @TargetApi(Build.VERSION_CODES.O)
    public void setForegroundService(){

        // Any setting value other than 1 leaves the service in the background with builder still
        // null.
        if (App.getInstance().getTaskSetting().getAutoBackup() != 1)
            return;

        // A low-importance channel shows the notification without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        builder  = new NotificationCompat.Builder(this, CHANNEL_ID);

        //设置属性
        builder.setSmallIcon(R.drawable.icon_aggreation_pic)  // 设置通知小ICON
                .setContentTitle("")
                .setAutoCancel(true)
                .setShowWhen(false)
                .setContentTitle("收到一条订阅消息")
                .setProgress(100, 0, false);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        assert mNotificationManager != null;
        // Creating a channel whose ID already exists does not make a second one, so repeated calls
        // are harmless.
        mNotificationManager.createNotificationChannel(mChannel);
        notification = builder.build();    //必须的属性配置完成之后就可以获取默认的通知对象（notification));


        // Uses the same ID 1001 that notifyNotification posts with, so progress updates replace
        // this notification instead of adding one.
        startForeground(NOTIFICATION_ID,notification);

    }

    //通知栏显示备份进度
    private void notifyNotification(String url , int rate , int waitTaskCount , int alreadyCount) {
        System.out.println("notifyNotification wait:" + waitTaskCount + ",already:" + alreadyCount);

        // Example: wait 10 and already 4 shows a count of 6 with the bar at rate out of 100;
        // already 10, or wait 0 and already 0, dismisses instead.
        if (alreadyCount >= waitTaskCount) {
            dismissNotification();
        } else {
            //弹出notification

            notification = builder
                    .setContentTitle(String.format(getString(R.string.DM_Noticebar_Backup_Remind), getString(R.string.DM_APP_Name),"" + (waitTaskCount - alreadyCount)))
                    .setProgress(100, rate, false)
                    .build();

            // Assigning replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            mNotificationManager.notify(1001,notification);
        }
    }

    //去掉notification
    private void dismissNotification() {
        // On O and later the whole channel is deleted, which removes its notifications; below O,
        // BootService is started and the notification is cancelled only if one was built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.deleteNotificationChannel(CHANNEL_ID);
        } else {
            FileTaskService.this.startService(
                    new Intent(getApplicationContext(), BootService.class));
            if (notification != null) {
                mNotificationManager
                        .cancel(NOTIFICATION_ID);
                // Clearing the reference makes a second dismiss skip the cancel.
                notification = null;
            }
        }
    }

    /**
     * A Runnable, not a Thread; onStartCommand wraps it in a new Thread.
     */
    class FileUploadTaskThread implements Runnable {

        private final int SLEEP_TIME = 2000;
        private UploadTaskManager manager;
        private FileUploadTask curTask;


        public FileUploadTaskThread() {
            manager = UploadTaskManager.getInstance();
        }

        @Override
        public void run() {

            // task.run executes on this thread, so the loop blocks until the task returns and only
            // then rechecks isExit.
            while (true) {
                if (isExit) {
                    break;
                }
                FileUploadTask task = manager.getTask();
                if (task != null) {

                    // Stored before running so stopCurrentTask on the main thread can reach it; it
                    // is not cleared afterwards, so it keeps pointing at the last task once that
                    // task ends.
                    curTask = task;
                    task.run();
                } else {
                    try {
                        // With an empty queue, the manager is polled again every 2000 ms; an
                        // interrupt is only printed and the loop carries on.
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        /**
         * Called from the main thread, by a cancel event or by onDestroy; does nothing before the
         * first task has been taken.
         */
        public void stopCurrentTask(int errorCode) {
            if (curTask!=null) {
                curTask.cancel(errorCode);
            }
        }
    }

    /**
     * Same shape as the upload worker, but reading from DownloadTaskManager.
     */
    class FileDownloadTaskThread implements Runnable {

        private final int SLEEP_TIME = 2000;
        private DownloadTaskManager manager;
        private FileDownloadTask curTask;

        public FileDownloadTaskThread() {
            manager = DownloadTaskManager.getInstance();
        }

        @Override
        public void run() {

            while (true) {
                if (isExit) {
                    break;
                }
                FileDownloadTask task = manager.getTask();
                if (task != null) {

                    curTask = task;
                    task.run();
                } else {
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        public void stopCurrentTask(int errorCode) {
            if (curTask!=null) {
                curTask.cancel(errorCode);
            }
        }
    }

    /**
     * Backup worker; unlike the other two, it also gates on the auto-backup setting and reports
     * its running state to BackupTaskManager.
     */
    class FileBackupTaskThread implements Runnable {

        private final int SLEEP_TIME = 2000;
        private BackupTaskManager manager;
        private FileBackupTask curTask;

        public FileBackupTaskThread() {
            manager = BackupTaskManager.getInstance();
        }

        @Override
        public void run() {

            XLog.p("backup start:" + new Date(System.currentTimeMillis()).toString());

            while (true) {
                if (isExit) {
                    break;
                }
                // Read on every pass; while the value is not 0, the loop goes straight back to the
                // isExit check without taking a task or sleeping, so a setting of 1 runs no backup
                // tasks here.
                int backupFlag = App.getInstance().getTaskSetting().getAutoBackup();
                if (backupFlag != 0) {
                    continue;
                }

                FileBackupTask task = manager.getTask();
                if (task != null) {
                    // Marked running before the task starts, and cleared only when a later poll
                    // finds the queue empty.
                    manager.setBackUpThreadRunning(true);
                    curTask = task;

                    // The listener is empty, so backup progress is not shown by this service.
                    curTask.setProgressListener(new FileBackupTask.OnProgressListener() {
                        @Override
                        public void OnProgressChange(String url, int progress) {
                        }
                    });
                    task.run();
                } else {
                    try {
                        // Each idle poll resets the manager's task counts and running flag before
                        // sleeping.
                        manager.clearTaskCount();
                        manager.setBackUpThreadRunning(false);
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        Logger.d(e.getMessage());
                    }

                }
            }

            // The only way out of the loop is the isExit break, so this runs whenever the loop
            // ends.
            if (isExit) {
                manager.setBackUpThreadRunning(false);
            }

        }

        public void stopCurrentTask(int errorCode) {

           if (curTask!=null) {
                // Logs the source path of the task being cancelled.
                XLog.p("TaskCancel stopbackup : " + curTask.getTaskInfo().getTaskSourcePath());
                curTask.cancel(errorCode);
            }else {
               XLog.p("TaskCancel task null");
           }
        }
    }
}
