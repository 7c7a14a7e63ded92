/*
 * Runs a background service that backs up local pictures and videos to the connected device.
 * startWork logs in through DMCSDK when needed and then starts two timers. Every 30 seconds a scan
 * (checkAutoBackup, then addAutoBackupTask, then getAutoBackupFiles) stores new files as DMSubTask
 * rows and queues a FileBackupTask in BackupTaskManager. Every 2 seconds starkBackup runs the
 * queued task and drives the progress and finish notifications. Static flags gate both timers and
 * are shared with the battery receiver, the connectivity receiver and outside callers. stopService
 * disposes every stream, and the 2-second stream's dispose hook unregisters the receivers and
 * cancels the notification.
 */
package com.zenribex.nas.filemanager;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.ISDK;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMBackupFilesResult;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.dmcsdk.util.DMSDKUtils;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.zenribex.nas.event.TaskRefreshEvent;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.DMTaskSetting;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.model.PhonePower;
import com.zenribex.nas.model.SearchHistory;
import com.zenribex.nas.task.AutoLoginTask;
import com.zenribex.nas.task.NetworkChangeTask;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.SplashActivity;
import com.tutk.IOTC.P2PInitTask;
import com.xdandroid.hellodaemon.AbsWorkService;

import zenribex.commonlibrary.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FileAutoBackupService extends AbsWorkService {
    /**
     * Battery reading from the previous BatteryReceiver event, used to detect crossings of the 15
     * percent level; it is null until the first event.
     */
    private PhonePower mLastPower;

    private BatteryReceiver mBatteryReceiver;
    private NotificationManager mNotificationManager;
    private BroadcastReceiver mNetWorkReceiver;
    private NetworkChangeTask mNetworkChangeTask;
    private NetworkInfo netInfo;

    /**
     * Assigned only in starkBackup, so the 30-second scan stays blocked until the 2-second runner
     * has ticked at least once with auto backup on and power allowed.
     */
    private BackupTaskManager manager;
    /**
     * The task handed out by the latest starkBackup tick, or null when the queue was empty;
     * stopCurrentTask cancels through this reference.
     */
    private FileBackupTask curTask;
    /**
     * True while a scan started by the 30-second timer is in flight; the timer and changeNetWork
     * skip starting another scan while it is set.
     */
    public static boolean isCheckBackup = false;
    /**
     * Set by the connectivity receiver and cleared on network callbacks or on a cancel event with
     * error code -5; while true the 30-second timer starts no scan.
     */
    public static boolean isNetWorkChanging = false;
    /**
     * Toggled by pauseBackup and continueBackup; it only gates the 30-second scan, so tasks
     * already queued keep running.
     */
    private static boolean isPauseBackup = false;
    /**
     * Cleared and set by BatteryReceiver and by the static setters; when false the 2-second runner
     * only dismisses the progress notification.
     */
    private static boolean isPowerAllowBackup = true;
    /**
     * These flags are true when the receiver is not registered, and they are static, so they
     * outlive a single service instance.
     */
    private static boolean isUnregisteBatteryReceiver = true;
    private static boolean isUnregisteNetworkReceiver = true;

    public static final int NOTIFICATION_ID = 1002;
    public static final String CHANNEL_ID = "com.nas.auto.backup.channel";
    public static final String CHANNEL_NAME = "AUTO_BACKUP_CHANNEL";

    NotificationCompat.Builder builder;

    NotificationCompat.Builder finishBuilder;
    Notification finishNotification;
    private NotificationManager finishNotificationManager;
    private final String LOG_TAG = "AUTO_BACK_UP";

    private static final int FINISH_NOTIFICATION_ID = 11231;

    Notification progressNotification;
    /**
     * Set while the SDK start and auto-login are in progress so that startWork and the timer do
     * not start a second login.
     */
    private boolean isLoginNow = false;

    /**
     * Extra info of the last active network; an empty value means none is recorded yet, so the
     * first connectivity event only stores it.
     */
    private String connectedNetworkName = "";

    /**
     * Kept static so that stopService can unsubscribe an in-flight scan.
     */
    public static Subscription subscription;
    private static Subscription cancelSubscription;

    /**
     * sDisposable drives the 2-second task runner and timerDisposable drives the 30-second scan;
     * stopService disposes all three.
     */
    public static Disposable sDisposable, timerDisposable, fileDisposable;
    /**
     * Returned as is by shouldStopService; only stopService sets it, to true.
     */
    public static boolean sShouldStopService;
    public static boolean isRunningWork = false;

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    /**
     * Resets the cancel-event subscription and both timers each time it runs, then builds both
     * notifications without posting them.
     */
    @Override
    public void startWork(Intent intent, int flags, int startId) {
        isRunningWork = true;
        if (!isLoginNow) {
            checkLogin();
        }
        // Unsubscribing the previous subscription first keeps repeated startWork calls from
        // stacking up several listeners on the cancel event.
        if (cancelSubscription != null) {
            cancelSubscription.unsubscribe();
        }
        cancelSubscription = BusProvider.getBus().toObservable(TaskCancelCurrentEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TaskCancelCurrentEvent>() {
            @Override
            public void call(TaskCancelCurrentEvent event) {
                // Only events with task type 2 reach this service. Error code -5 is posted by the
                // connectivity receiver during a network switch, so handling it also ends the
                // switching state.
                if (event.getTaskType() == 2) {
                    stopCurrentTask(event.getErrorCode());
                    if (event.getErrorCode() == -5) {
                        isNetWorkChanging = false;
                    }
                }
            }
        });
        // Disposing this stream runs the cleanup in doOnDispose: it cancels the running task with
        // code 11, marks the manager idle, unregisters the receivers and removes the progress
        // notification.
        sDisposable = Observable.interval(2, TimeUnit.SECONDS).doOnDispose(() -> {
            System.out.println("结束自动备份任务");
            stopCurrentTask(11);
            if (manager != null) {
                manager.setBackUpThreadRunning(false);
            }
            cancelJobAlarmSub();
            unregisterReceiver();
            dismissNotification();
        }).subscribe(count -> {
            System.out.println("备份中 ： " + count);
            // The setting can be null before initDataBase has loaded it, so the runner checks for
            // that before reading the auto-backup flag.
            if (App.getInstance().getTaskSetting() != null && App.getInstance().getTaskSetting().getAutoBackup() == 1) {
                if (isPowerAllowBackup) {
                    starkBackup();
                } else {
                    dismissNotification();
                }
            }
        });
        // Only one scan runs at a time. isCheckBackup is set here and cleared only when
        // checkAutoBackup's result or error arrives on the main thread. No scan starts while
        // paused, during a network switch, before the manager exists, or while a task is running.
        // With no device connection it tries to log in instead.
        timerDisposable = Observable.interval(30, TimeUnit.SECONDS).doOnDispose(() -> {
            System.out.println("结束计时器");
        }).subscribe(count -> {
            if (!isPauseBackup) {
                if (App.getInstance().getTaskSetting().getAutoBackup() == 1) {
                    if (!isCheckBackup) {
                        Logger.d("check stage isNetWorkChanging : " + isNetWorkChanging);
                        if (!isNetWorkChanging) {
                            if (manager != null) {
                                if (!manager.isBackUpThreadRunning()) {
                                    if (App.getInstance().getDeviceConnect() == null) {
                                        if (!isLoginNow) {
                                            checkLogin();
                                        }
                                    } else {
                                        isCheckBackup = true;
                                        checkAutoBackup();
                                    }
                                }
                            }
                        }

                    }
                }
            }

        });

        // Both builders must exist before starkBackup calls notifyNotification or
        // sendFinishNotify, which reuse them.
        setNotification();
        setFinishNotification();
    }

    /**
     * Starts the SDK and then logs in, but only when the user service or the device connection is
     * missing.
     */
    private void checkLogin() {
        if (App.getInstance().getUserService() != null && App.getInstance().getDeviceConnect() != null) {
            return;
        }
        isLoginNow = true;
        // Registers the service on the event bus each time a login is attempted.
        BusProvider.getBus().register(this);
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();

        XLog.e(LOG_TAG, "SDK Init START");
        // With no active network the flag is cleared at once, so the next 30-second tick can try
        // again.
        if (info == null) {
            XLog.e(LOG_TAG, "NetWork Failed");
            isLoginNow = false;
            // 未联网
        } else {
            // The database must be opened before the SDK start so that the task setting is loaded
            // when login succeeds and triggers a scan.
            initDataBase();
            DMCSDK.getInstance().start(new ISDK.DMCSDKStartListener() {
                @Override
                public void onStartFailed(int errorCode) {
                    XLog.e(LOG_TAG, "SDK Init Failed : " + errorCode);
                    isLoginNow = false;
                }

                @Override
                public void onStartSuccess() {
                    XLog.d(LOG_TAG, "SDK Init Success");
                    checkAndLoginServer();
                }
            });
        }
    }

    /**
     * Cleans up the receivers and the notification, then goes through stopService to dispose the
     * timers and subscriptions.
     */
    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        unregisterReceiver();
        dismissNotification();
        stopService();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return isRunningWork;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    /**
     * Unregisters and dismisses but disposes no stream and leaves sShouldStopService unchanged.
     */
    @Override
    public void onServiceKilled(Intent rootIntent) {
        Log.d(LOG_TAG, "ServiceKilled");
        unregisterReceiver();
        dismissNotification();
    }

    /**
     * Setting sShouldStopService makes shouldStopService report true. Disposing sDisposable also
     * triggers its dispose hook, which unregisters the receivers and cancels the notification.
     */
    public static void stopService() {
        sShouldStopService = true;
        isRunningWork = false;
        if (sDisposable != null) {
            sDisposable.dispose();
        }
        if (fileDisposable != null) {
            fileDisposable.dispose();
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (cancelSubscription != null) {
            cancelSubscription.unsubscribe();
        }
        cancelJobAlarmSub();
    }


    /**
     * Logs in to the device through AutoLoginTask. Only the success path clears isLoginNow, so
     * after a failure or a not-ready report the flag stays set.
     */
    private void checkAndLoginServer() {

        new AutoLoginTask(this).execute(new LoginDeviceListener() {
            @Override
            public void onLoginDeviceSuccess(boolean online) {
                isLoginNow = false;
                Logger.d(LOG_TAG + " loginDevice Success");
                // A Handler made here posts to the looper of the thread running the callback. The
                // scan starts 3 seconds after login and does not set isCheckBackup itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAutoBackup();
                    }
                },3000);
                // Both receivers are registered only after a successful login; each init method
                // guards against registering twice.
                initBatteryReceiver();
                initNetWorkBroadcast();
            }

            @Override
            public void onLoginProgressChange(int progress) {

            }

            @Override
            public void onDeviceNotReady(DMDeviceStatusInfo info) {
                DeviceStatus status = info.getStatus();
                XLog.e(LOG_TAG, "Auto login Not Ready status : " + status + "   info : " + info);
            }

            @Override
            public void onLoginDeviceFailed(int errorCode) {
                XLog.e(LOG_TAG, "Auto login Failed errorCode : " + errorCode);
            }
        });
    }

    /**
     * Runs on each 2-second tick. It asks BackupTaskManager for a task and, if one exists, runs it
     * with progress reporting.
     */
    private void starkBackup() {
        // This is the only place the field gets the manager instance, and the 30-second timer
        // relies on it.
        manager = BackupTaskManager.getInstance();
        FileBackupTask task = manager.getTask();
        // Clearing curTask first means a cancel that arrives when the queue is empty finds nothing
        // to cancel.
        curTask = null;
        if (task != null) {
            dismissFinishNotificationManager();
            if (!manager.isBackUpThreadRunning()) {
                System.out.println("isBackUpThreadRunning : " + manager.isBackUpThreadRunning());
            }
            // Marking the manager busy keeps the 30-second timer from scanning while a task runs.
            // It also lets the empty-queue branch below tell that a batch just finished.
            manager.setBackUpThreadRunning(true);
            curTask = task;
            // The listener sends the manager's waiting and done counts along with the rate, so the
            // notification shows how many files remain.
            curTask.setProgressListener(new FileBackupTask.OnProgressListener() {
                @Override
                public void OnProgressChange(String title, int rate) {
                    notifyNotification(title, rate, manager.getWaitBackupSize(), manager.getAlreadyBackupSize());
                    System.out.println("isBackUpThreadRunning rate : " + rate);
                }
            });
            task.run();
        } else {
            try {
                // The finish notice appears once per batch. For example, if tick N runs the last
                // task, tick N+1 sees the busy flag, posts the notice and clears the flag, and
                // tick N+2 finds the flag cleared and posts nothing.
                if (manager.isBackUpThreadRunning()) {
                    sendFinishNotify(R.string.DM_Backgroud_Backup_Tips_Done);
                    dismissNotification();
                    System.out.println("isBackUpThreadRunning : " + manager.isBackUpThreadRunning());
                }
                manager.clearTaskCount();
                manager.setBackUpThreadRunning(false);
            } catch (Exception e) {
                Logger.d(e.getMessage());
            }
            //该班备份结束

        }
    }

    /**
     * Cancels with the given code only the task handed out by the latest starkBackup tick.
     */
    public void stopCurrentTask(int errorCode) {

        if (curTask != null) {
            XLog.d(LOG_TAG, "TaskCancel stopbackup");
            curTask.cancel(errorCode);
        } else {
            XLog.d(LOG_TAG, "TaskCancel task null");
        }

    }

    /**
     * Runs the database scan and file matching on the io scheduler, then delivers on the main
     * thread. There the result or the error clears isCheckBackup.
     */
    public synchronized void checkAutoBackup() {
        subscription = rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int count = 0;
                boolean auto_media;
                if (App.getInstance().getTaskSetting().getAutoBackup() == 1) {
                    auto_media = true;
                } else {
                    auto_media = false;
                }
                System.out.println("auto_media:" + auto_media);
                if (auto_media) {

                    // Selects the auto-backup task row by type 2 and file type 1, the same filter
                    // addAutoBackupTask and BatteryReceiver use; the true argument also loads its
                    // associated subtasks.
                    List<DMTask> tasks = DataSupport.where("tasktype = ? and taskfiletype = ?", "2", "1").find(DMTask.class, true);
                    if (tasks != null && tasks.size() > 0) {
                        DMTask task = tasks.get(0);
                        if (task.getTaskStatus() != DMTask.DMTask_Status_Start || task.getTaskStatus() != DMTask.DMTask_Status_Wait) {
                            addAutoBackupTask();
                        }
                    } else {
                        addAutoBackupTask();
                    }


                }
                // The emitted count is always 0; the emission only marks the end of the scan for
                // the main-thread handler.
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer ret) {
                isCheckBackup = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.d("checkAutoBackup error : " + throwable.getMessage());
                isCheckBackup = false;
            }
        });
    }

    /**
     * Creates or refreshes the single auto-backup DMTask, sets its status from the Wi-Fi-only and
     * low-power settings, and queues it when it is waiting and has files.
     */
    private void addAutoBackupTask() {
        boolean wifi_only;
        if (App.getInstance().getTaskSetting().getWifiOnly() == 1) {
            wifi_only = true;
        } else {
            wifi_only = false;
        }
        boolean powerLow;
        if (App.getInstance().getTaskSetting().getPowerLow() == 1) {
            powerLow = true;
        } else {
            powerLow = false;
        }
        DMTask task;
        List<DMSubTask> subTasks;
        // If the auto-backup row already exists it is reused; otherwise a new one is created in
        // the else branch.
        List<DMTask> tasks = DataSupport.where("tasktype = ? and taskfiletype = ?", "2", "1").find(DMTask.class, true);
        if (tasks != null && tasks.size() > 0) {
            XLog.d(LOG_TAG, "FileBackupTask auto 11");
            task = tasks.get(0);
            List<DMSubTask> subs = task.getSubFiles();
            XLog.d(LOG_TAG, "FileBackupTask auto 11:" + subs.size());
            if (subs != null) {

                // Deletes every subtask row of this task whose status is not 3 and keeps the rows
                // with status 3. The in-memory subs list was loaded before this delete.
                DataSupport.deleteAll(DMSubTask.class, "taskstatus != ? and dmtask_id = ?", "3", task.getId() + "");
            }
            // getAutoBackupFiles saves the new subtasks itself and links them to this task.
            subTasks = getAutoBackupFiles(task);
            XLog.p("FileBackupTask auto subTasks:" + subTasks.size());
            if (subTasks != null) {
                if (subTasks.size() > 0) {
                    XLog.p("FileBackupTask auto id:" + task.getId());
                    XLog.p("FileBackupTask auto sub:" + subTasks.size());
                    subs.addAll(subTasks);
                    // Reloads the task with its associations so that the status and subfile update
                    // starts from the stored row.
                    task = DataSupport.find(DMTask.class, task.getId(), true);
                    // Status rule: on Wi-Fi-only without Wi-Fi it is Pause with WIFI_ONLY.
                    // Otherwise, with the low-power setting on and a known reading, charging gives
                    // Wait, a level of 15 or less gives Pause with POWER_LOW, and anything else
                    // gives Wait; for example, 15 percent unplugged pauses and 16 percent waits.
                    if (wifi_only) {
                        if (!Kits.NetWork.getOnlyNetworkTypeName(App.getInstance()).equals("wifi")) {
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                        } else {
                            PhonePower power = App.getInstance().getPower();
                            if (power != null) {
                                if (powerLow) {
                                    if (power.isCharge()) {
                                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                    } else if (power.getPower() <= 15) {
                                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                                        task.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                                    } else {
                                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                    }
                                } else {
                                    task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                }
                            } else {
                                task.setTaskStatus(DMTask.DMTask_Status_Wait);
                            }
                        }
                    } else {
                        PhonePower power = App.getInstance().getPower();
                        if (power != null) {
                            if (powerLow) {
                                if (power.isCharge()) {
                                    task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                } else if (power.getPower() <= 15) {
                                    task.setTaskStatus(DMTask.DMTask_Status_Pause);
                                    task.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                                } else {
                                    task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                }
                            } else {
                                task.setTaskStatus(DMTask.DMTask_Status_Wait);
                            }
                        } else {
                            task.setTaskStatus(DMTask.DMTask_Status_Wait);
                        }
                    }
                    // Writes the combined old and new subtasks and the chosen status back to the
                    // row with the same id.
                    task.setSubFiles(subs);
                    task.update(task.getId());
                }
            }

        } else {
            // First run: the status is chosen with the same rule, using isWifiNetWork for the
            // Wi-Fi test.
            XLog.d(LOG_TAG, "FileBackupTask auto 22");
            subTasks = new ArrayList<>();
            task = new DMTask(DMTask.DMTask_Backup, DMTask.DMTask_Folder, DMTask.DMTask_Public,
                    DMTask.DMTask_Status_Wait, DMTask.DMTask_CODE_SUCCESS, 0, (long) 0, System.currentTimeMillis(),
                    App.getInstance().getString(R.string.DM_Backup_Select_Auto), "", subTasks);
            if (wifi_only) {
                if (!Kits.NetWork.isWifiNetWork(App.getInstance())) {
                    task.setTaskStatus(DMTask.DMTask_Status_Pause);
                    task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                } else {
                    PhonePower power = App.getInstance().getPower();
                    if (powerLow && power != null) {
                        if (power.isCharge()) {
                            task.setTaskStatus(DMTask.DMTask_Status_Wait);
                        } else if (power.getPower() <= 15) {
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                        } else {
                            task.setTaskStatus(DMTask.DMTask_Status_Wait);
                        }
                    } else {
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    }
                }
            } else {
                PhonePower power = App.getInstance().getPower();
                if (powerLow && power != null) {
                    if (power.isCharge()) {
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    } else if (power.getPower() <= 15) {
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                    } else {
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    }
                } else {
                    task.setTaskStatus(DMTask.DMTask_Status_Wait);
                }
            }
            // The task is saved before its files are collected, so it already has the id that its
            // subtasks are linked to when getAutoBackupFiles saves them.
            task.save();

            subTasks = getAutoBackupFiles(task);

        }

        // Only a waiting task with at least one new file is wrapped in a FileBackupTask and queued
        // for starkBackup.
        if (task.getTaskStatus() == DMTask.DMTask_Status_Wait && subTasks != null && subTasks.size() > 0) {
            FileBackupTask backupTask = new FileBackupTask(task);
            BackupTaskManager.getInstance().addTask(backupTask);
            XLog.d(LOG_TAG, "add auto tasks ");

        } else {
            // Otherwise the task's status and error code are overwritten with Success and
            // CODE_SUCCESS and saved.
            task.setTaskStatus(DMTask.DMTask_Status_Success);
            task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
            task.save();

            XLog.d(LOG_TAG, "not add auto tasks ");
        }


    }

    /**
     * 通过信息匹配，选择备份文件列表
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private List<DMSubTask> getAutoBackupFiles(DMTask task) {
        // Builds candidate files from the configured folders, drops paths already recorded, asks
        // the device which of the rest to back up, and saves one DMSubTask for each file it
        // accepts.
        List<DMSubTask> subTasks = new ArrayList<>();
        List<DMFile> files = new ArrayList<>();
        List<String> mFolders = App.getInstance().getTaskSetting().getDirPaths();

        if (mFolders == null) {
            mFolders = new ArrayList<>();
        }
        boolean bakImage;
        if (App.getInstance().getTaskSetting().getBackPic() == 1) {
            bakImage = true;
        } else {
            bakImage = false;
        }
        boolean bakVideo;
        if (App.getInstance().getTaskSetting().getBackVideo() == 1) {
            bakVideo = true;
        } else {
            bakVideo = false;
        }
        // Only the direct children of each folder are examined and subdirectories are skipped. For
        // example, with both types enabled, a.jpg of 500 bytes is dropped, b.jpg of 2 MB and c.mp4
        // of 300 bytes are kept, and sub/ is ignored.
        for (String folder : mFolders) {
            File[] lists = new File(folder).listFiles();
            if (lists != null && lists.length > 0) {

                for (File file : lists) {

                    if (!file.isDirectory()) {

                        DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByName(file.getName());
                        if (type == DMFileCategoryType.E_PICTURE_CATEGORY) {
                            if (bakImage) {
                                DMFile back = new DMFile();
                                back.mName = file.getName();
                                back.mPath = file.getPath();
                                back.mLocation = DMFile.LOCATION_LOCAL;
                                back.mLastModify = file.lastModified();
                                back.mSize = file.length();
                                back.mType = type;
                                // Pictures must be larger than 1024 bytes; videos have no size
                                // limit.
                                if (back.mSize > 1024) {
                                    files.add(back);
                                }

                            }
                        } else if (type == DMFileCategoryType.E_VIDEO_CATEGORY) {
                            if (bakVideo) {
                                DMFile back = new DMFile();
                                back.mName = file.getName();
                                back.mPath = file.getPath();
                                back.mLocation = DMFile.LOCATION_LOCAL;
                                back.mLastModify = file.lastModified();
                                back.mSize = file.length();
                                back.mType = type;
                                files.add(back);
                            }
                        }
                    }
                }
            }
        }

        List<String> infos = new ArrayList<>();

        // A file is skipped when any type-2 DMTask or DMSubTask already has its path as
        // tasksourcepath; for each remaining file an id from FileOperationHelper is collected.
        for (DMFile file : files) {
            List<DMTask> tasks = DataSupport.where("tasktype = ? and tasksourcepath = ?", "2", file.mPath).find(DMTask.class);
            if (tasks == null || tasks.size() <= 0) {
                List<DMSubTask> subtasks = DataSupport.where("tasktype = ? and tasksourcepath = ?", "2", file.mPath).find(DMSubTask.class);
                if (subtasks == null || subtasks.size() <= 0) {

                    String uuid = FileOperationHelper.getInstance().generateFileId(file);
                    infos.add(uuid);
                }
            }
        }

        List<DMFile> backupFiles = new ArrayList<>();
        if (infos.size() > 0) {
            Logger.d("filterBackupFiles start!!!");
            // If the device user cannot be fetched, the exception is logged and the user stored
            // earlier in App is used for the filter call.
            DeviceConnect deviceConnect = App.getInstance().getDeviceConnect();
            try {
                IDeviceUser deviceUser = deviceConnect.getDeviceUser();
                App.getInstance().setDeviceUser(deviceUser);
            } catch (DeviceNotConnectedException e) {
                e.printStackTrace();
                Logger.i("FileAutoBackupService DeviceUser setDeviceUser:" + e.getMessage());
            }
            // The device receives the collected ids and returns the ones it wants, in backupList.
            DMBackupFilesResult result = App.getInstance().getDeviceUser().getBackupService().filterBackupFiles(infos);
            if (result != null) {
                Logger.d("filterBackupFiles result : " + result.getErrorCode() + " backupList size : " + result.getBackupList());
                // Only error code 0 is accepted. Each candidate's id is regenerated and the file
                // is kept if the device listed that id.
                if (result.getErrorCode() == 0) {
                    List<String> uuids = result.getBackupList();

                    if (uuids != null) {
                        for (DMFile file : files) {
                            String id = FileOperationHelper.getInstance().generateFileId(file);

                            if (uuids.contains(id)) {

                                backupFiles.add(file);
                            }
                        }
                    }
                }
            }
        }


        if (backupFiles.size() > 0) {
            for (DMFile backupFile : backupFiles) {
                // The destination is a fixed picture folder under the phone model name, or the
                // video folder when the file is a video.
                String desPath = Build.MODEL + File.separator + "我的图片";
                if (backupFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    desPath = Build.MODEL + File.separator + "我的视频";
                }
                DMSubTask subTask = new DMSubTask(DMTask.DMTask_Backup, DMTask.DMTask_Private, DMTask.DMTask_Status_Wait
                        , DMTask.DMTask_CODE_SUCCESS, 0, backupFile.mSize, backupFile.mLastModify, backupFile.mPath, desPath);
                subTask.setDmTask(task);
                subTasks.add(subTask);
            }
            // The subtasks are saved only when there is at least one; an empty list is returned
            // without touching the database.
            DataSupport.saveAll(subTasks);


        }

        XLog.d(LOG_TAG, "mainpresent subfiles:" + subTasks.size());

        return subTasks;
    }

    /**
     * Switches LitePal to a database named after the stored AUTHCODE preference and loads the task
     * setting; without that preference nothing is opened or changed.
     */
    public void initDataBase() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        String authCode = prefs.getString("AUTHCODE", null);
        if (authCode != null) {
            // Version 5 with external storage, registered for the four model classes that this
            // service and the task code query.
            LitePalDB db = new LitePalDB(authCode, 5);
            db.setExternalStorage(true);
            db.addClassName(DMTask.class.getName());
            db.addClassName(DMSubTask.class.getName());
            db.addClassName(DMTaskSetting.class.getName());
            db.addClassName(SearchHistory.class.getName());
            LitePal.use(db);
            // The first stored DMTaskSetting becomes the app's setting; when the table is empty a
            // default one is saved and used.
            List<DMTaskSetting> settings = DataSupport.findAll(DMTaskSetting.class);
            if (settings != null && settings.size() > 0) {
                XLog.d(LOG_TAG, "main settings:" + settings.size());
                App.getInstance().setTaskSetting(settings.get(0));
            } else {
                XLog.d(LOG_TAG, "main no settings");
                DMTaskSetting setting = new DMTaskSetting();
                setting.save();
                App.getInstance().setTaskSetting(setting);
            }

        }

    }


    /**
     * Registers once per service instance, on the application context, which is why
     * unregisterReceiver removes it from there.
     */
    private void initBatteryReceiver() {
        if (mBatteryReceiver == null) {
            mBatteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state right after it registers.
            getApplication().registerReceiver(mBatteryReceiver, filter);
            isUnregisteBatteryReceiver = false;
        }
    }

    /**
     * Creates the connectivity receiver once. It is registered only if the static flag says no
     * receiver is registered, and the flag is set false afterwards in both cases.
     */
    private void initNetWorkBroadcast() {

        if (mNetWorkReceiver == null) {
            mNetWorkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        netInfo = mConnectivityManager.getActiveNetworkInfo();


                        // Every path below clears the flag again before the handler returns.
                        isNetWorkChanging = true;
                        if (netInfo != null) {
                            Logger.d("wifi change netInfo ： " + netInfo);

                            isNetWorkChanging = false;
                            // A network whose extra info differs from the stored one counts as a
                            // switch: playback stops, the device link drops, queued backups are
                            // cleared and the running one is cancelled with -5.
                            if(!TextUtils.isEmpty(connectedNetworkName)){

                                if(!connectedNetworkName.equals(netInfo.getExtraInfo())){
                                    AodPlayer.getInstance().stop();
                                    App.getInstance().getDeviceConnect().wifiDisconnect();
                                    BackupTaskManager.getInstance().clear();
                                    BusProvider.getBus().post(new TaskCancelCurrentEvent(2, -5));
                                    final NetworkInfo changedInfo = netInfo;
                                    // After 3 seconds the new name is stored and reconnection
                                    // starts; events that arrive before then still compare against
                                    // the old name.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.d("wifi change CONNECTED");
                                            connectedNetworkName = changedInfo.getExtraInfo();
                                            changeNetWork(changedInfo.getType());
                                        }
                                    }, 3000);
                                }
                            }else {
                                connectedNetworkName = netInfo.getExtraInfo();
                            }
                        } else {
                            Logger.d("wifi change null");
                            isNetWorkChanging = false;
                        }
                    }
                }
            };
            if (isUnregisteNetworkReceiver) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(mNetWorkReceiver, filter);
            }
            isUnregisteNetworkReceiver = false;
        }
    }

    /**
     * Reconnects through NetworkChangeTask. This happens only when no such task is in progress,
     * the device connection is remote and P2P is not initialised.
     */
    private void changeNetWork(int type) {
        boolean contine = false;
        String gate = null;
        if (mNetworkChangeTask == null) {
            if (App.getInstance().getDeviceConnect() != null
                    && App.getInstance().getDeviceConnect().getConnectType() == DeviceConnect.ConnectType.CONNECT_REMOTE) {
                if (!P2PInitTask.getInstance().isP2PInited()) {
                    mNetworkChangeTask = new NetworkChangeTask(getApplicationContext(), false);
                    Logger.d("wifi change mNetworkChangeTask:" + gate);
                    // On Wi-Fi the broadcast address is recomputed and the cached host is cleared
                    // before reconnecting; only Wi-Fi and mobile types set contine.
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        DMSDKUtils.getBroadcastAddress(getApplicationContext());
                        App.getInstance().setHost(null);
                        contine = true;
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        contine = true;
                    }
                    Logger.d("pauseAllTasks contine:" + contine);
                    if (contine) {

                        mNetworkChangeTask.execute(new LoginDeviceListener() {
                            @Override
                            public void onLoginDeviceSuccess(boolean online) {
                                // Clearing the task reference allows the next switch to start
                                // another NetworkChangeTask.
                                mNetworkChangeTask = null;
                                isNetWorkChanging = false;
                                boolean wifi_only;
                                if (App.getInstance().getTaskSetting().getWifiOnly() == 1) {
                                    wifi_only = true;
                                } else {
                                    wifi_only = false;
                                }

                                // A scan starts after reconnecting only when Wi-Fi-only is off or
                                // Wi-Fi is active, and only if no scan is already running.
                                if (!wifi_only || Kits.NetWork.isWifiNetWork(App.getInstance())) {
                                    XLog.p("onreconnect checkAutoBackup");
                                    if (!isCheckBackup) {
                                        checkAutoBackup();
                                    }
                                }
                            }

                            @Override
                            public void onLoginProgressChange(int progress) {

                            }

                            @Override
                            public void onDeviceNotReady(DMDeviceStatusInfo info) {

                            }

                            @Override
                            public void onLoginDeviceFailed(int errorCode) {
                                mNetworkChangeTask = null;
                                isNetWorkChanging = false;
                            }
                        });
                    }

                }
            }

        }
    }


    /**
     * Creates the low-importance channel on Android O and later and prepares the progress
     * notification at 0 of 100 without posting it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void setNotification() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mNotificationManager.createNotificationChannel(channel);
        }

        Intent appIntent;
        // Tapping opens MainActivity when the app's package has the top activity, and
        // SplashActivity otherwise.
        if (isForeground(this)) {
            appIntent = new Intent(this, MainActivity.class);
        } else {
            appIntent = new Intent(this, SplashActivity.class);
        }
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle("")
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("收到一条订阅消息")
                .setProgress(100, 0, false);
        // Keeping this non-null lets dismissNotification cancel the notification ID even before
        // the first progress update.
        progressNotification = builder.build();
    }

    /**
     * Uses a separate high-importance channel, channel_id_1, so the finish notice can show more
     * prominently than the progress one.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void setFinishNotification() {
        Intent appIntent = new Intent();
        // The content action is a broadcast of an empty Intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplication(), 0, appIntent, 0);
        finishNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String CHANNEL_ID = "channel_id_1";
            String CHANNEL_NAME = "channel_name_1";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            finishNotificationManager.createNotificationChannel(notificationChannel);
        }

        finishBuilder = new NotificationCompat.Builder(this, "channel_id_1");
        finishBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.DM_Backgroud_Backup_Tips_Done)).setContentIntent(pendingIntent)
                .setShowWhen(true)
                .setAutoCancel(true);

        // Built here but posted only by sendFinishNotify; being non-null lets
        // dismissFinishNotificationManager cancel the finish ID.
        finishNotification = finishBuilder.build();
    }

    /**
     * Updates the notification in place under NOTIFICATION_ID. For example, 10 waiting and 3 done
     * gives a title with 7 remaining and the bar set to rate out of 100.
     */
    private void notifyNotification(String title, int rate, int waitTaskCount, int alreadyCount) {
        System.out.println("autoBackupFiles notifyNotification wait:" + waitTaskCount + ",already:" + alreadyCount);
        // Once the done count reaches the waiting count, the progress notification is removed
        // instead of updated.
        if (alreadyCount >= waitTaskCount) {
            dismissNotification();
        } else {
            progressNotification = builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(String.format(getString(R.string.DM_Noticebar_Backup_Remind)
                            , getString(R.string.DM_APP_Name), "" + (waitTaskCount - alreadyCount)))
                    .setProgress(100, rate, false)
                    .build();
            // Assigning the flag replaces any flags the builder set.
            progressNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, progressNotification);
        }

    }


    /**
     * Returns true only when the top activity of the most recent running task belongs to this
     * app's package.
     */
    private boolean isForeground(Context context) {
        boolean isFore = false;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am.getRunningTasks(1).size() < 1) {
                isFore = false;
            } else {
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                String currentPackageName = cn.getPackageName();

                if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
                    isFore = true;
                }
            }
        }
        return isFore;
    }


    /**
     * Reuses the finish builder with a new title and posts under FINISH_NOTIFICATION_ID, which
     * replaces any earlier finish notice.
     */
    private void sendFinishNotify(int resId) {
        finishNotification = finishBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(resId))
                .build();
        finishNotification.flags = Notification.FLAG_AUTO_CANCEL;
        finishNotificationManager.notify(FINISH_NOTIFICATION_ID, finishNotification);
    }


    /**
     * Gets the manager if needed so that it works before setFinishNotification has run; the
     * reference is nulled so that only the first call after a post cancels.
     */
    private void dismissFinishNotificationManager() {
        if (finishNotificationManager == null) {
            finishNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (finishNotification != null) {
            finishNotificationManager.cancel(FINISH_NOTIFICATION_ID);
            finishNotification = null;
        }
    }

    /**
     * Same pattern for the progress notification. notifyNotification rebuilds the reference, so
     * the cancel runs again after the next update.
     */
    private void dismissNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (progressNotification != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
            progressNotification = null;
        }
    }


    /**
     * The battery receiver is removed from the application context it was registered on, and the
     * network receiver from the service. Both flags end true even if unregistering throws.
     */
    private void unregisterReceiver() {
        try {

            if (!isUnregisteBatteryReceiver) {

                if (mBatteryReceiver != null) {
                    getApplication().unregisterReceiver(mBatteryReceiver);
                }
            }
            isUnregisteBatteryReceiver = true;
            if (!isUnregisteNetworkReceiver) {
                if (mNetWorkReceiver != null) {
                    unregisterReceiver(mNetWorkReceiver);
                }

            }
            isUnregisteNetworkReceiver = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when neither receiver is marked as registered.
     */
    public static boolean isisUnregisteReceiver() {
        return (isUnregisteNetworkReceiver && isUnregisteBatteryReceiver);
    }


    /**
     * 暂停备份
     */
    public static void pauseBackup() {
        // Only the 30-second scan checks this flag; the 2-second runner keeps running tasks that
        // are already queued.
        isPauseBackup = true;
    }

    /**
     * 继续备份
     */
    public static void continueBackup() {
        // The next 30-second tick may scan again once the other gates allow it.
        isPauseBackup = false;
    }


    /**
     * Lets the 2-second runner start queued tasks again.
     */
    public static void setPowerAllowBackup() {
        isPowerAllowBackup = true;
    }


    /**
     * The 2-second runner then only dismisses the progress notification until the flag is set
     * again.
     */
    public static void stopPowerAllowBackup() {
        isPowerAllowBackup = false;
    }


    /**
     * Tracks battery level and charging state, stores them in App, and pauses or resumes the
     * auto-backup task when the level crosses 15 percent.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                Logger.d(LOG_TAG + " 电量变化");
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percent of the scale; for example, level 45 with scale 50 gives 90.
                int power = level * 100 / scale;

                int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);//状态

                boolean isCharge;
                // Only the charging status counts as charging; any other status, including full,
                // counts as not charging.
                if (state == BatteryManager.BATTERY_STATUS_CHARGING) {

                    isCharge = true;
                } else {

                    isCharge = false;
                }


                PhonePower phonePower = new PhonePower(isCharge, power);

                App.getInstance().setPower(phonePower);
                // On the first event the reading is compared with itself, so none of the three
                // transitions below can fire.
                if (mLastPower == null) {
                    mLastPower = phonePower;
                }

                boolean wifi_only;
                if (App.getInstance().getTaskSetting().getWifiOnly() == 1) {
                    wifi_only = true;
                } else {
                    wifi_only = false;
                }

                // Unplugged and dropping from above 15 to 15 or less, for example 16 to 15. A
                // waiting or running auto task is cancelled with -4, the queue is cleared and the
                // row is set to Pause with POWER_LOW.
                if (!isCharge && !mLastPower.isCharge() && mLastPower.getPower() > 15 && power <= 15) {

                    List<DMTask> autoTasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskfiletype =? and tasktype =?", "1", "2");
                    if (autoTasks != null && autoTasks.size() > 0) {
                        DMTask task = autoTasks.get(0);
                        if (task.getTaskStatus() == DMTask.DMTask_Status_Wait || task.getTaskStatus() == DMTask.DMTask_Status_Start) {
                            BusProvider.getBus().post(new TaskCancelCurrentEvent(2, -4));
                            BackupTaskManager.getInstance().clear();

                            // A fresh DMTask with only these fields set updates the row by id, and
                            // a refresh event is posted afterwards.
                            DMTask tas_save = new DMTask();
                            tas_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                            tas_save.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                            tas_save.update(task.getId());

                            BusProvider.getBus().post(new TaskRefreshEvent());
                        }
                    }
                    // The runner is blocked whether or not a task was paused.
                    isPowerAllowBackup = false;

                } else if (isCharge && !mLastPower.isCharge() && mLastPower.getPower() <= 15) {

                    // Plugged in after a reading of 15 or less while unplugged. If the Wi-Fi-only
                    // rule is met and the task was paused for low power, its row is set back to
                    // Wait and it is queued again.
                    List<DMTask> autoTasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskfiletype =? and tasktype =?", "1", "2");
                    if (autoTasks != null && autoTasks.size() > 0) {
                        DMTask task = autoTasks.get(0);
                        if (!wifi_only || Kits.NetWork.isWifiNetWork(getApplicationContext())) {
                            if (task.getTaskStatus() == DMTask.DMTask_Status_Pause) {
                                if (task.getTaskErrorCode() == DMTask.DMTask_CODE_POWER_LOW) {
                                    DMTask tas_save = new DMTask();
                                    tas_save.setTaskStatus(DMTask.DMTask_Status_Wait);
                                    tas_save.update(task.getId());

                                    task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                    // Removing by id before adding keeps the task from being
                                    // queued twice.
                                    BackupTaskManager.getInstance().removeTask(task.getId());
                                    BackupTaskManager.getInstance().addTask(new FileBackupTask(task));
                                }

                            }
                        }

                    }
                    // The runner is allowed again whether or not a task was resumed.
                    isPowerAllowBackup = true;

                } else if (!isCharge && mLastPower.isCharge() && power <= 15) {
                    // Unplugged at 15 or less right after charging: the same pause steps as the
                    // downward crossing above.
                    List<DMTask> autoTasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskfiletype =? and tasktype =?", "1", "2");
                    if (autoTasks != null && autoTasks.size() > 0) {
                        DMTask task = autoTasks.get(0);
                        if (task.getTaskStatus() == DMTask.DMTask_Status_Wait || task.getTaskStatus() == DMTask.DMTask_Status_Start) {
                            BusProvider.getBus().post(new TaskCancelCurrentEvent(2, -4));
                            BackupTaskManager.getInstance().clear();

                            DMTask tas_save = new DMTask();
                            tas_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                            tas_save.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                            tas_save.update(task.getId());

                            BusProvider.getBus().post(new TaskRefreshEvent());
                        }
                    }
                    isPowerAllowBackup = false;
                }
                // Each event is compared with the one before it, so every transition fires only
                // once per crossing.
                mLastPower = phonePower;

            }
        }
    }

}
