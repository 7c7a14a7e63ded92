/*
 * Variant of the file task service built on hellodaemon's AbsWorkService, whose callbacks
 * startWork, stopWork, isWorkRunning and shouldStopService drive its lifecycle. startWork
 * registers on the bus, builds download, upload and backup workers, sends each
 * TaskCancelCurrentEvent to the matching worker, prepares a progress notification and starts one
 * thread per worker. isExit and sShouldStopService are static and are set only by stopService(),
 * so one call stops the workers of every instance and is reported through shouldStopService. The
 * backup worker posts progress to the notification while the auto-backup setting is 1, and removes
 * the notification when its queue drains.
 */
package com.zenribex.nas.filemanager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.xdandroid.hellodaemon.AbsWorkService;

import zenribex.commonlibrary.logger.Logger;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FileTaskServiceTest extends AbsWorkService {




    /**
     * Static and volatile: shared across instances and read by the worker threads. Only
     * stopService sets it and nothing resets it, so after stopService the threads from any later
     * startWork exit on their first check.
     */
    private static volatile boolean isExit = false;

    public final static int CODE_EXIT = 11;

    private FileDownloadTaskThread downloadTaskThread;
    private FileUploadTaskThread uploadTaskThread;
    private FileBackupTaskThread backupTaskThread;

    private final String CHANNEL_NAME = "FILE_TASK_CHANNEL";
    private final String CHANNEL_ID = "com.nas.notification.channel";
    private final int NOTIFICATION_ID = 1001;

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Notification notification;

    /**
     * Set true only by stopService and never cleared here; returned by shouldStopService.
     */
    public static boolean sShouldStopService;
    /**
     * Set true when the backup worker is constructed, not when its thread runs. Cleared by a
     * backup cancel after stopService or when the backup loop exits. Reported by isWorkRunning.
     */
    private boolean isThreadStart = false;

    /**
     * Each is incremented once per worker constructed, so each counts how many times startWork has
     * built that kind of worker.
     */
    int downloadThreadCount = 0 ;
    int uploadThreadCount = 0;
    int backupThreadCount = 0;

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {

        // Each startWork call builds a fresh set of workers and a fresh bus subscription; stopWork
        // unregisters from the bus.
        BusProvider.getBus().register(this);
        downloadTaskThread = new FileDownloadTaskThread();

        uploadTaskThread = new FileUploadTaskThread();

        backupTaskThread = new FileBackupTaskThread();

        // The handler reads the worker fields when an event arrives, so after a repeated startWork
        // it reaches the newest workers.
        BusProvider.getBus()
                .toObservable(TaskCancelCurrentEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TaskCancelCurrentEvent>() {
                    @Override
                    public void call(TaskCancelCurrentEvent event) {

                        XLog.p("TaskCancel CurrentEvent:" + event.getTaskType());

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

        // On O and later the channel-bound builder is set up by setForegroundService; below O a
        // builder without a channel is used, so notifyNotification has a builder on either path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService();
        } else {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_aggreation_pic)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentTitle("")
                    .setShowWhen(false)
                    .setProgress(100, 0, false);

            // Built but not posted here; notifyNotification posts it once backup progress is
            // reported.
            notification = builder.build();


        }

        // There is no started flag here, so every startWork call starts three more threads.
        new Thread(downloadTaskThread).start();
        new Thread(uploadTaskThread).start();
        new Thread(backupTaskThread).start();
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        System.out.println("FileDownloadTaskThread onDestroy");
        super.onDestroy();
        // The static exit flags are set before the queues are cleared and the current tasks
        // cancelled, so workers leave their loops instead of polling for more work.
        stopService();

        UploadTaskManager.getInstance().clear();
        DownloadTaskManager.getInstance().clear();
        BackupTaskManager.getInstance().clear();



        // The null checks cover a stopWork call that arrives before startWork has built the
        // workers.
        if (downloadTaskThread != null) {
            downloadTaskThread.stopCurrentTask(CODE_EXIT);
        }

        if (uploadTaskThread != null) {
            uploadTaskThread.stopCurrentTask(CODE_EXIT);
        }


        if (backupTaskThread != null) {
            backupTaskThread.stopCurrentTask(CODE_EXIT);
        }


        BusProvider.getBus().unregister(this);
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // Logs the flag at error level on every query.
        Log.e("FileTask", "isRunning : " + isThreadStart);
        return isThreadStart;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        // Only prints a message; nothing is saved here.
        System.out.println("保存数据到磁盘");
    }


    @TargetApi(Build.VERSION_CODES.O)
    public void setForegroundService(){
        // Creates the channel and builds a notification, but unlike FileTaskService it does not
        // call startForeground.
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
        mNotificationManager.createNotificationChannel(mChannel);
        notification = builder.build();    //必须的属性配置完成之后就可以获取默认的通知对象（notification));


    }

    //通知栏显示备份进度
    private void notifyNotification(String url , int rate , int waitTaskCount , int alreadyCount) {
        System.out.println("notifyNotification wait:" + waitTaskCount + ",already:" + alreadyCount);

        // Example: wait 8 and already 3 posts a count of 5 with the bar at rate; already 8
        // dismisses.
        if (alreadyCount >= waitTaskCount) {
            dismissNotification();
        } else {
            //弹出notification

            notification = builder
                    .setContentTitle(String.format(getString(R.string.DM_Noticebar_Backup_Remind), getString(R.string.DM_APP_Name),"" + (waitTaskCount - alreadyCount)))
                    .setProgress(100, rate, false)
                    .build();

            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // Posted under NOTIFICATION_ID, so each progress update replaces the previous one.
            mNotificationManager.notify(NOTIFICATION_ID,notification);
        }
    }

    //去掉notification
    private void dismissNotification() {
        System.out.println("dimiss");
        // After the reference is cleared, the next notifyNotification rebuilds the notification
        // from builder, so progress can be shown again.
        if (notification != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
            notification = null;
        }
    }

    /**
     * Static, so other code can stop the workers without an instance; workers notice isExit only
     * between tasks, and running tasks are stopped by the cancels in stopWork.
     */
    public static void stopService() {
        sShouldStopService = true;
        isExit = true;
        cancelJobAlarmSub();
    }

    class FileUploadTaskThread implements Runnable {

        private final int SLEEP_TIME = 2000;
        private UploadTaskManager manager;
        private FileUploadTask curTask;


        public FileUploadTaskThread() {
            manager = UploadTaskManager.getInstance();
            // Counts one construction per startWork call.
            uploadThreadCount ++;
        }

        @Override
        public void run() {

            // Same polling loop as in FileTaskService: a task runs to completion on this thread,
            // and an empty queue means a 2000 ms sleep.
            while (true) {
                if (isExit) {
                    break;
                }
                FileUploadTask task = manager.getTask();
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

        /**
         * Does nothing until this worker has taken its first task.
         */
        public void stopCurrentTask(int errorCode) {
            if (curTask!=null) {
                curTask.cancel(errorCode);
            }
        }
    }

    class FileDownloadTaskThread implements Runnable {

        private final int SLEEP_TIME = 2000;
        private DownloadTaskManager manager;
        private FileDownloadTask curTask;

        /**
         * Counts one construction per startWork call.
         */
        public FileDownloadTaskThread() {
            downloadThreadCount ++;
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

    class FileBackupTaskThread implements Runnable {

        private final int SLEEP_TIME = 2000;
        private BackupTaskManager manager;
        private FileBackupTask curTask;

        public FileBackupTaskThread() {

            // The field always starts null in a new worker, so the singleton is always fetched
            // here.
            if (manager ==null) {
                manager = BackupTaskManager.getInstance();
            }
            isThreadStart = true;
            backupThreadCount ++;
        }

        @Override
        public void run() {


            while (true) {
                if (isExit) {
                    break;
                }

                // No auto-backup check gates this loop, so queued backups run whatever the setting
                // is; the setting only decides whether progress is shown.
                FileBackupTask task = manager.getTask();
                if (task != null) {
                    manager.setBackUpThreadRunning(true);
                    curTask = task;

                    curTask.setProgressListener(new FileBackupTask.OnProgressListener() {
                        @Override
                        public void OnProgressChange(String url, int progress) {
                            // Checked on each progress call; for example, with 10 waiting, 3 done
                            // and progress 40, the title shows 7 and the bar sits at 40.
                            if (App.getInstance().getTaskSetting().getAutoBackup() == 1)
                                notifyNotification(url, progress , manager.getWaitBackupSize() , manager.getAlreadyBackupSize());
                        }
                    });
                    task.run();
                } else {
                    try {
                        // Dismisses only when the manager was marked running, that is, on the
                        // first idle poll after a task ran, so the cancel does not repeat every
                        // 2000 ms.
                        if (manager.isBackUpThreadRunning()){
                            dismissNotification();
                        }
                        manager.clearTaskCount();
                        manager.setBackUpThreadRunning(false);
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        Logger.d(e.getMessage());
                    }

                }
            }

            // Reached only through the isExit break, so both the running report and the manager's
            // flag are cleared whenever the loop ends.
            if (isExit) {
                isThreadStart = false;
                manager.setBackUpThreadRunning(false);
            }

        }

        public void stopCurrentTask(int errorCode) {

            // Cleared only once the workers are told to exit, so isWorkRunning stays true
            // while the loop carries on after a backup cancel.
            if (isExit) {
                isThreadStart = false;
            }

            if (curTask!=null) {
                // Logs the cancel before passing the error code to the task.
                XLog.p("TaskCancel stopbackup");
                curTask.cancel(errorCode);
            }else {
                XLog.p("TaskCancel task null");
            }
        }
    }
}
