/*
 * Binds to MusicService and sends playback commands over the MusicConnect binder, while it also
 * keeps an ongoing notification in step with playback and passes events on to registered
 * listeners. The constructor runs init, which registers the notification broadcast receiver,
 * starts a one-second progress timer, creates a worker pool and asks for the bind. Until
 * onServiceConnected stores the binder, most commands just return a default value. Service
 * callbacks and timer ticks are posted to mHandler, so listener dispatch and notification updates
 * run on the thread that built the object. The playlist, play mode and a pending index are kept
 * locally and pushed to the service once it connects, and exit undoes init and unbinds.
 */
package com.minolix.aodplayer.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.minolix.aodplayer.IOnServiceConnectComplete;
import com.minolix.aodplayer.MusicConnect;
import com.minolix.aodplayer.MusicConnectListener;
import com.minolix.aodplayer.MusicService;
import com.minolix.aodplayer.R;
import com.minolix.aodplayer.api.IAodPlayer;
import com.minolix.aodplayer.util.CommonAsync;
import com.minolix.aodplayer.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPlayerImpl implements IAodPlayer {
    private static final  String TAG = "ServiceManager";
    private Context mContext = null;
    private String mPlayPath; //服务连接成功后待播放的路径

    private Timer mTimer = null;
    /**
     * Created during construction, so it posts to the Looper of the thread that built this object.
     * That thread must have a Looper, or the no-argument Handler constructor throws.
     */
    private Handler mHandler = new Handler();
    private boolean mInited = false;
    private IOnServiceConnectComplete mIOnServiceConnectComplete;
    /**
     * Boxed, and null until defaultParam sets it to false. connectService unboxes it, so
     * defaultParam must run first. It turns true as soon as bindService is called, not when the
     * connection arrives.
     */
    private Boolean mConnectComplete ;//是否已绑定服务
    private MusicConnect mMusicConnect;
    private ServiceConnection mServiceConnection; //控制音乐服务类
    /**
     * Set in onServiceConnected before setPlayMode is called there, because setPlayMode and
     * setPlayList only push to the service while this is true.
     */
    private boolean mServericeOK = false;    // 判断服务是否绑定成功
    /**
     * The last mode requested through setPlayMode. It starts at 1, and onServiceConnected pushes
     * it to the service.
     */
    private int mCurPlayMode = 1;
    private TimerTask mTimerTask;
    private ArrayList<String> fileList = new ArrayList<String>();//保存音乐列表
    /**
     * A playlist index waiting to be played on connect. -1 means none is pending.
     */
    private int mIndex = -1;
    private CommonAsync mCommonAsync;
    private MusicConnectListener musicConnectListener;
    /**
     * Keyed by the cookie from attachListener. It is created on the first attach, so it stays null
     * until then and the Fire methods do nothing.
     */
    private Map<Long, MusicPlayerListener> mListenerMap;//回调函数
    /**
     * The notification last built by showProgressNotify. The button and title updates change its
     * RemoteViews and post it again.
     */
    private Notification mMusicPlayerNotification;
    private ExecutorService executorService;

    /**
     * The single id used for every post and for the cancel, so each new post replaces the shown
     * player notification.
     */
    private static final int NOTIIFY_ID_MUSIC_PLAYER = 0x378; //表示播放通知id

    public static final String ACTION_MUSIC_PLAYER_CLOSE = "com.neutral.hidisk.MUSIC_PLAYER_CLOSE";

    private static final String ACTION_MUSIC_PLAYER_START_PAUSE = "com.neutral.hidisk.MUSIC_PLAYER_ACTION";

    private static final String ACTION_MUSIC_PLAYER_NEXT = "com.neutral.hidisk.MUSIC_PLAYER_NEXT";

    private static final int BTN_STATE_START = 1;
    private static final int BTN_STATE_PAUSE = 2;
    public static final long INVALID_COOKIE = 0;
    public Intent mIntent;
    /**
     * Static, so cookies run across all instances in the process: the first is 1, the next 2, and
     * so on. INVALID_COOKIE, which is 0, is not handed out by the counting.
     */
    private static long mInitCookie = 1;
    //获得音乐列表播放状态代理
    private MusicConnectListener mMusicConnectListener = new MusicConnectListener() {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onLoopStop(int loopIndex, String loopName)
                throws RemoteException {
        }

        @Override
        public void onFileChanged(String filePath) throws RemoteException {
            Log.d(TAG, "onFileChanged filePath = " + filePath);
            if(filePath !=null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners hear about the new path before the notification title changes.
                        // Both run on mHandler's thread.
                        FireEvent(filePath);

                        // 更新通知栏进度条title
                        updateNotificationPlayInfo(FileUtil.getFileNameFromPath(filePath));

                    }
                });
            }
        }

        @Override
        public void onPlayStateChanged(final int state) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FirePlayStateChanged(state);
                    // Only states 2 and 3 change the notification button (2 shows the pause image,
                    // 3 the play image). Every state is still passed to the listeners.
                    if(2 == state) {
                        updateNotificationPlayBtnState(BTN_STATE_PAUSE);
                    } else if(3 == state) {
                        updateNotificationPlayBtnState(BTN_STATE_START);
                    }
                }
            });

        }

        @Override
        public boolean onError(int what, int extra) throws RemoteException {
            // Only logs. Returning false leaves the error unhandled on this side.
            Log.e(TAG, "onError what = " + what);
            return false;
        }

        @Override
        public boolean onCompletion() throws RemoteException {
            Log.d(TAG, "onCompletion");
            return false;
        }
    };

    public MediaPlayerImpl(Context context) {
        super();
        this.mContext = context;
        // Registration, the timer and the bind all start as soon as the object exists. No separate
        // call is needed before the first command.
        init(mContext);
    }

    /**
     * Dispatch order follows HashMap iteration, which is not defined. A listener must not attach
     * or remove listeners inside this callback, because changing the map while it is being
     * iterated throws ConcurrentModificationException.
     */
    private void FireEvent(final String filePath) {
        if(mListenerMap != null) {
            for(Map.Entry<Long, MusicPlayerListener> entry : mListenerMap.entrySet()) {
                entry.getValue().onPlayFileChanged(filePath);
            }
        }
    }

    private void FirePlayStateChanged(final int playState) {
        if(mListenerMap != null) {
            for(Map.Entry<Long, MusicPlayerListener> entry : mListenerMap.entrySet()) {
                entry.getValue().onPlayStateChanged(playState);
            }
        }
    }

    @Override
    public void setMusicConnectListener(MusicConnectListener musicConnectListener) {
        // The listener is stored even while disconnected, but on connect onServiceConnected calls
        // this method with the internal mMusicConnectListener. That listener then replaces the
        // stored one and is the one registered.
        this.musicConnectListener = musicConnectListener;
        if(mMusicConnect != null) {
            try {
                mMusicConnect.setMusicConnectListener(musicConnectListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long attachListener(MusicPlayerListener listener) {
        if(mListenerMap == null) {
            mListenerMap = new HashMap<>();
        }

        // Hands out the current counter value and then increments it. For example, attaching A
        // returns 1 and attaching B returns 2, and removeListener(1) afterwards leaves only B.
        long cookie = mInitCookie;
        mListenerMap.put(cookie, listener);
        mInitCookie++;
        return cookie;
    }

    @Override
    public void removeListener(long cookie) {
        // An unknown or already removed cookie, or a call before any attach, is ignored.
        if(mListenerMap != null && mListenerMap.containsKey(cookie)) {
            mListenerMap.remove(cookie);
        }
    }
    /** 注册通知栏广播、启动进度定时器并绑定播放服务 */
    public void init(Context context) {
        // mInited turns repeated calls into no-ops until exit clears the flag, so the receiver is
        // not registered twice.
        if(!mInited) {
            IntentFilter intentFilter = new IntentFilter();
            // Only the start/pause and next actions are filtered here, so the receiver handles
            // those two notification buttons.
            intentFilter.addAction(ACTION_MUSIC_PLAYER_START_PAUSE);
            intentFilter.addAction(ACTION_MUSIC_PLAYER_NEXT);

            if(context != null) {
                context.registerReceiver(mReceiver, intentFilter);
            }

            // Any earlier timer and task are cancelled before new ones are made, so two timers
            // never fire progress events at once.
            if(mTimer != null) {
                mTimer.cancel();
            }

            if(mTimerTask != null) {
                mTimerTask.cancel();
            }

            mTimerTask = new MyTimeTask();
            mTimer = new Timer();
            // The first progress tick comes after 1000 ms and then one comes every 1000 ms.
            mTimer.schedule(mTimerTask, 1000, 1000);
            mInited = true;
            executorService = Executors.newScheduledThreadPool(5); //定义线程池
            // The pool is created before the bind, because connectService reads executorService to
            // check whether it has been shut down.
            bindMusicService(); // 绑定播放服务
        }
    }



    /* 绑定服务 */
    private void bindMusicService() {
        Log.d(TAG, "bindMusicService()");
        // Order matters: defaultParam creates mServiceConnection and sets mConnectComplete to
        // false, and connectService needs both.
        defaultParam();//初始化
        connectService();//连接服务
    }

    /**
     * 根据保存的音乐列表，播放指定位置的音乐文件
     *
     * @param index 播放文件的位置
     */
    void startPlay(int index) {

        // An empty list returns without touching the pool. The index itself is not range-checked
        // here.
        if(fileList == null || fileList.size() == 0) {
            return;
        }

        Log.d(TAG, "startPlay() " + index);
        // The path lookup and the play call run on a pool thread, and the notification is built
        // back on mHandler's thread. A pool shut down by disconnectService rejects this
        // submission.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final String filePath = fileList.get(index);

                // 打开播放进度条
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressNotify(filePath);
                    }
                });
                play(filePath);
            }
        });

    }

    /**
     * 传入文件路径，播放文件
     *
     * @param playpath 播放文件路径
     */
    @Override
    public boolean startPlay(final String playpath) {

        // indexOf gives -1 when the path is not in the saved list. The index stays in mIndex until
        // the next onServiceConnected, which plays it and then resets it to -1.
        mIndex = fileList.indexOf(playpath); //找出文件路径的位置

        // 打开播放进度条
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressNotify(playpath);
            }
        });

        // Returns false without queuing anything when the service is not bound yet. Only the
        // notification is shown in that case.
        return this.play(playpath);
    }

    // 显示进度条
    private void showProgressNotify(String filePath) {
        Log.d(TAG, "showProgressNotify():"+filePath);

        // The notification starts with the pause image, because it is built when a play is
        // started.
        mMusicPlayerNotification = getNotification(filePath , BTN_STATE_PAUSE);

        Log.d(TAG, "showProgressNotify() 22");

    }

    private void updateNotificationPlayBtnState(int state) {
        // This reads the notification built by showProgressNotify. Until startPlay has built it,
        // there is nothing to update.
        if(mMusicPlayerNotification == null) {
            return;
        }
        // Changes the kept RemoteViews and posts the same Notification object again under the
        // shared id, so the shown notification is replaced instead of added to.
        RemoteViews remoteView =  mMusicPlayerNotification.contentView;
        if(state == BTN_STATE_START) {
            remoteView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_play_normal);
        } else if(state == BTN_STATE_PAUSE) {
            remoteView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_pause_normal);
        }

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
    }

    // 显示音乐播放进度条
    private Notification getNotification(String filePath, int state) {
        String filename = FileUtil.getFileNameFromPath(filePath);
        filename = FileUtil.decode(filename);
        // Cuts the name at the first "?KID". For example, "song.mp3?KID=7" is shown as "song.mp3".
        if(filename.contains("?KID")) {
            filename = filename.substring(0, filename.indexOf("?KID"));
        }

        RemoteViews remoteView = new  RemoteViews(mContext.getPackageName(),
                R.layout.music_player_notification);

        Intent intentStartPause = new Intent(ACTION_MUSIC_PLAYER_START_PAUSE);
        Intent intentNext = new Intent(ACTION_MUSIC_PLAYER_NEXT);
        Intent intentClose = new Intent(ACTION_MUSIC_PLAYER_CLOSE);

        // All three broadcasts use request code 0, but their actions differ, so the system keeps
        // them as separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // one.
        PendingIntent pendingIntentStartPause = PendingIntent.getBroadcast(mContext, 0, intentStartPause, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.player_start_pause, pendingIntentStartPause);

        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(mContext, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.player_next, pendingIntentNext);

        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(mContext, 0, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.player_close, pendingIntentClose);

        if(state == BTN_STATE_START) {
            remoteView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_play_normal);
        } else if(state == BTN_STATE_PAUSE) {
            remoteView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_pause_normal);
        }

        // 显示icon
        remoteView.setImageViewResource(R.id.music_poster, R.drawable.ic_notification_muisic);

        // 显示文件名字
        remoteView.setTextViewText(R.id.music_progress, filename);


        Notification mNotification;
        PendingIntent pendingIntent;
        // From Android O a notification must name a channel, so the "com.nas.music" channel is
        // created first. Creating a channel that already exists has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel =
                    new NotificationChannel("com.nas.music", "MUSIC", importance);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "com.nas.music");

            // The content tap opens the intent given to setIntent. The type and name arguments are
            // not used by createPendingIntent.
            pendingIntent = createPendingIntent(0, filename);
            mBuilder.setSmallIcon(R.drawable.ic_notification_muisic)
                    .setContent(remoteView)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true);

            NotificationManager mNotificationManager=(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);

            mNotification = mBuilder.build();
            // Both branches post the notification here as well as returning it, so
            // showProgressNotify only needs to keep the result.
            mNotificationManager.notify(NOTIIFY_ID_MUSIC_PLAYER, mNotification);
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

            mBuilder.setContent(remoteView)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ic_notification_muisic)
                    .setContentIntent(createPendingIntent(0, filename))
                    .setOngoing(true)
                    .setOnlyAlertOnce(true);

            mNotification = mBuilder.build();
            mNotification.flags |= Notification.FLAG_INSISTENT;
            NotificationManager mNotificationManager=(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIIFY_ID_MUSIC_PLAYER, mNotification);
        }



        String imgPath = filePath;
        if (!filePath.startsWith("file://")) {
            imgPath = filePath + "&THUMBNAIL=small"; // 远程地址追加缩略图参数
        }

        System.out.println("NotificationTarget imgPath:" + imgPath);

        System.out.println("NotificationTarget 22");

        return mNotification;
    }

    private PendingIntent createPendingIntent(int type, String fileName) {
        return PendingIntent.getActivity(mContext, 0,
                mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotificationPlayInfo(String filePath) {
        // Nothing is done until startPlay has built the notification.
        if(mMusicPlayerNotification == null) {
            return;
        }
        RemoteViews remoteView =  mMusicPlayerNotification.contentView;

        // The same name handling as getNotification: the file part of the path is decoded and
        // everything from "?KID" onward is removed.
        String filename = FileUtil.getFileNameFromPath(filePath);
        filename = FileUtil.decode(filename);
        if(filename.contains("?KID")) {
            filename = filename.substring(0, filename.indexOf("?KID"));
        }
        // 显示文件名字
        remoteView.setTextViewText(R.id.music_progress, filename);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
    }

    public void clearMusicNotification() {
        System.out.println("clearMusicNotification 11");
        if(mContext != null) {
            System.out.println("clearMusicNotification 22");
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by the shared id, which removes whichever version was posted last.
            // mMusicPlayerNotification itself is kept.
            manager.cancel(NOTIIFY_ID_MUSIC_PLAYER);
        } else {
            System.out.println("clearMusicNotification 33");
        }
    }

    /**
     * This overload carries progress. The timer calls it once a second with the path, duration and
     * position read from the service.
     */
    private void FireEvent(final String filePath, final int duration, final int pos) {
        if(mListenerMap != null) {
            for (Map.Entry<Long, MusicPlayerListener> entry : mListenerMap.entrySet()) {
                entry.getValue().onProgressChanged(filePath, duration, pos);
            }
        }
    }

    /* 创建服务连接对象 */
    private void defaultParam() {
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {  //服务启动
                // asInterface wraps the raw binder. The steps below run only when that gives a
                // proxy.
                mMusicConnect = MusicConnect.Stub.asInterface(service);
                if(mMusicConnect != null)
                {
                    mServericeOK = true;
                    // The mode recorded before the connection (default 1) is sent first, then the
                    // callback listener is registered.
                    setPlayMode(mCurPlayMode);
                    setMusicConnectListener(mMusicConnectListener);
                    if(fileList != null && mMusicConnect != null) {
                        try {
                            // The locally saved playlist is sent before any pending playback
                            // starts.
                            mMusicConnect.refreshMusicList(fileList);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // A pending index, left by startPlay(String), is started through the pool and
                    // then cleared, so a later reconnect does not play it again.
                    if (mIndex >= 0)
                    {
                        startPlay(mIndex);
                        mIndex = -1;
                    }
                    // A pending path is played once and cleared, after any pending index.
                    if (mPlayPath != null)
                    {
                        play(mPlayPath);
                        mPlayPath = null;
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { //服务关闭
                // Android calls this when the connection to the service is lost, not on a normal
                // unbindService, so it does not run from disconnectService.
                if(mIOnServiceConnectComplete != null)
                {
                    mIOnServiceConnectComplete.onServiceDisconnected();
                }
            }
        };

        mConnectComplete = false;
        mMusicConnect = null;
    }

    /**
     * 连接服务
     * @return 仅在需要绑定而 mContext 为空时返回 false
     */
    public boolean connectService() {
        boolean bRet = true;
        Intent intent;
        // Repeated calls do nothing while a bind is outstanding, and still return true.
        if(mConnectComplete == false)
        {
            if(mContext != null)
            {
                intent = new Intent(mContext,MusicService.class);
                // A pool that disconnectService shut down is replaced before rebinding, so
                // startPlay(int) works again after the reconnect.
                if(executorService.isShutdown()) {
                    executorService = Executors.newScheduledThreadPool(5); //定义线程池
                }
                mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                mConnectComplete = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * 断开服务
     * @return 仅在需要解绑而 mContext 为空时返回 false
     */
    public boolean disconnectService() {
        boolean bRet = true;
        // Unbinding when nothing is bound is skipped and returns true.
        if(mConnectComplete == true)
        {
            if(mContext != null)
            {
                mContext.unbindService(mServiceConnection);
                // Clearing the binder makes every proxy method fall back to its default value
                // straight away.
                mMusicConnect = null;
                mConnectComplete = false;
                // The pool is not rebuilt here. Once it is shut down, startPlay(int) is rejected
                // until connectService rebuilds it before binding again.
                executorService.shutdownNow();
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /* 退出播放器 */
    @Override
    public void exit() {
        // Clearing mInited lets a later init register, schedule and bind again.
        mServericeOK = false;
        mInited = false;
        // The timer is stopped first, so no progress tick calls into a service that is being torn
        // down.
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        System.out.println("clearMusicNotification");
        clearMusicNotification();

        // Undoes the registration that init made on the same context.
        if(mContext != null)
            mContext.unregisterReceiver(mReceiver);
        // The service is asked to exit before the unbind, while the binder is still usable.
        if(mConnectComplete)
        {
            try {
                if(mMusicConnect != null) {
                    mMusicConnect.exit();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            disconnectService();
        }
    }

    public void reset() {
        // Asks the service to exit but keeps the binding, the receiver and the listeners. A
        // RemoteException is dropped without logging.
        if(mConnectComplete && mMusicConnect != null)
        {
            try {
                mMusicConnect.exit();
            } catch (RemoteException e) {
            }
        }
    }

    public void setOnServiceConnectComplete(IOnServiceConnectComplete IServiceConnect) {
        mIOnServiceConnectComplete = IServiceConnect;
    }


    private class MyTimeTask extends TimerTask
    {
        @Override
        public void run() {
            // Both values are read on the Timer thread, so mHandler's thread does not wait on
            // these binder calls. While unbound they are 0, and the path read later on mHandler's
            // thread is null, so listeners get (null, 0, 0).
            final int duration = getDuration();
            final int position = getCurPosition();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FireEvent(getCurPlayPath(), duration, position);
                }
            });
        }
    }

    @Override
    public List<String> getFileList() {
        // A fresh list that the service fills in. It is empty when the service is unbound or the
        // call fails.
        List<String> fileList = new ArrayList<String>();
        if(mMusicConnect != null) {
            try {
                mMusicConnect.getFileList(fileList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return fileList;
    }

    @Override
    public boolean rePlay() {
        if(mMusicConnect != null) {
            try {
                return mMusicConnect.rePlay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns false when unbound or when the remote call throws. Otherwise it returns the
     * service's answer.
     */
    public boolean play(String pach) {
        boolean res = false;
        if (mMusicConnect != null) {
            try {
                res = mMusicConnect.play(pach);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public boolean pause() {
        boolean res = false;
        if(mMusicConnect != null) {
            try {
                res = mMusicConnect.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public boolean stop() {
        boolean res = false;
        if(mMusicConnect != null) {
            try {
            	// The notification is removed before the stop is sent, even if the remote call
            	// then fails.
            	clearMusicNotification();
                res = mMusicConnect.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public boolean playNext() {
        boolean res = false;
        if(mMusicConnect != null) {
            try {
                res = mMusicConnect.playNext();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public boolean playPre() {
        boolean res = false;
        if(mMusicConnect != null) {
            try {
                res = mMusicConnect.playPre();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public boolean seekTo(int rate) {
        boolean res = false;
        if(mMusicConnect != null) {
            try {
                res = mMusicConnect.seekTo(rate);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public int getCurPosition() {
        int position = 0;
        if(mMusicConnect != null) {
            try {
                position = mMusicConnect.getCurPosition();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if(mMusicConnect != null) {
            try {
                duration = mMusicConnect.getDuration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    @Override
    public int getPlayState() {
        // -1 marks that no state could be read, because the service is unbound or the call failed.
        int ret = -1;
        if(mMusicConnect != null)
        {
            try {
                ret = mMusicConnect.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void setPlayMode(int mode) {
        // Calls made before the service connects are only recorded in mCurPlayMode. On
        // connect the last recorded mode, default 1, is pushed.
        mCurPlayMode = mode;
        // Both the binder and mServericeOK must be set. onServiceConnected sets the flag just
        // before calling here, so the recorded mode goes through on connect.
        if(mMusicConnect != null)
        {
            if(mServericeOK)
            {
                try {
                    mMusicConnect.setPlayMode(mode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setPlayList(List<String> playlist) {
        Log.d(TAG, "setPlayList()");
        // The entries are copied into fileList, so it keeps the new list even while the service is
        // unbound. onServiceConnected sends that copy later.
        fileList.clear();
        fileList.addAll(playlist);   //保存音乐列表
        if(mServericeOK)
        {
            if(mMusicConnect != null) {
                try {
                    mMusicConnect.refreshMusicList(playlist);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initErrorVal() {
        if(mMusicConnect != null) {
            try {
                mMusicConnect.initErrorVal();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showNotification() {
        if(mMusicConnect != null) {
            try {
                mMusicConnect.showNotifiction();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setServiceStopForeGround() {
        if(mMusicConnect != null)
        {
            try {
                mMusicConnect.setServiceStopForeGround();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getCurPlayPath() {
        String path = null;
        if(mMusicConnect != null) {
            try {
                path = mMusicConnect.getCurPlayPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    @Override
    public int getCurIndex() {
        // Gives 0 when unbound or on failure, which is the same value as a real first index.
        int idx = 0;
        if(mMusicConnect != null) {
            try {
                idx = mMusicConnect.getCurIndex();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return idx;
    }

    @Override
    public int getPlayMode() {
        if(mMusicConnect != null) {
            try {
                return mMusicConnect.getPlayMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The fallback matches the default of mCurPlayMode, not the mode that was last set.
        return 1;
    }

    @Override
    public boolean getIsPlaying() {
        if(mMusicConnect != null) {
            try {
                return mMusicConnect.getIsPlaying();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void sendPlayStateBrocast() {
        if(mMusicConnect != null) {
            try {
                mMusicConnect.sendPlayStateBrocast();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean removeUrl(String filePath) {
        if(mMusicConnect != null) {
            try {
                return mMusicConnect.removeUrl(filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }


    /**
     * Each click on a notification button arrives here. The start/pause button toggles on the
     * service's current isPlaying answer.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String strAction = intent.getAction();
            if(strAction.equals(ACTION_MUSIC_PLAYER_START_PAUSE)) {
                boolean isPlaying = getIsPlaying();
                // The button image is changed at once instead of waiting for onPlayStateChanged.
                // For example, while playing, a click pauses playback and shows the play image.
                if (isPlaying) {
                    pause();
                    updateNotificationPlayBtnState(BTN_STATE_START);
                } else {
                    rePlay();
                    updateNotificationPlayBtnState(BTN_STATE_PAUSE);
                }
            } else if(strAction.equals(ACTION_MUSIC_PLAYER_NEXT)) {
                // Only the service moves to the next track. The notification title follows when
                // onFileChanged reports the new path.
                playNext();
            }

        }
    };
    /**
     * Callbacks for the file change, play state and one-second progress events. All of them are
     * delivered on mHandler's thread, in HashMap order.
     */
    public interface MusicPlayerListener {
        void onPlayFileChanged(String filePath);//播放文件发生变化时触发

        void onPlayStateChanged(int playState);

        void onProgressChanged(String path, int duration, int pos);//进度条变化时触发
    }
}
