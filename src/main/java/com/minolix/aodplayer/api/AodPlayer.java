/*
 * Acts as the app-wide entry point for audio playback and passes its playback calls to a backend
 * that is created on first use and chosen by the decode mode. Status listeners registered here are
 * sent 1 when playback starts, 2 on pause, and 0 on both stop and exit. Calls that change the
 * track (startPlay, playNext, playPre, setPlayList) are queued on one background thread, while the
 * rest run at once on the caller's thread. init must first run with a non-null context before
 * listeners or queued calls are used, because it creates the listener map and the executor.
 */
package com.minolix.aodplayer.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minolix.aodplayer.MusicConnectListener;
import com.minolix.aodplayer.impl.MediaPlayerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AodPlayer {

    public enum DecodeLibMode {
        MEDIAPLAYER
    }

    /**
     * The counter is pre-incremented before use, so the first listener gets the id 0x1000001.
     */
    private static long mId = 0x1000000;

    private static AodPlayer instance;

    /**
     * Only getInstance locks on this, so two threads cannot each create an instance.
     */
    private static Object mObject = new Object();

    /**
     * This map is created only in init, so it stays null before that call or if init received a
     * null context.
     */
    private HashMap<Long, OnAodPlayerStatusListener> mStateListener;

    private DecodeLibMode mDecodeLibMode = DecodeLibMode.MEDIAPLAYER;

    private ExecutorService mExecutorService;

    private MediaPlayerImpl mMediaPlayerImpl;

    private Context mContext;

    /**
     * Stops playback whenever the close action registered in init is broadcast. exit unregisters
     * it again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            stop();
        }
    };

    public interface OnAodPlayerStatusListener {
        void status(int state);
    }

    public OnAodPlayerStatusListener getAodPlayerStatusListener(int id) {
        // Keys are stored as Long, so the lookup has to use a Long as well
        if (mStateListener.containsKey(Long.valueOf(id))) {
            return mStateListener.get(Long.valueOf(id));
        } else {
            return null;
        }
    }

    /**
     * The counter only ever increases, so each call returns a larger id than the one before and no
     * two listeners share an id.
     */
    public long addAodPlayerStatusListener(OnAodPlayerStatusListener listener) {
        mId++;
        mStateListener.put(mId, listener);
        return mId;
    }

    /**
     * An id that is not registered is ignored.
     */
    public void removeAodPlayerStatusListener(long id) {
        if (mStateListener.containsKey(id)) {
            mStateListener.remove(id);
        }
    }

    private AodPlayer() {
    }

    /**
     * This is a lazy singleton, and the lock makes the null check and the creation one atomic
     * step.
     */
    public static AodPlayer getInstance() {
        synchronized (mObject) {
            if (instance == null)
                instance = new AodPlayer();
            return instance;
        }
    }

    /**
     * Stores the context that getImpl later uses to build the backend. Because the receiver is
     * registered here, each init should be paired with an exit, which unregisters it.
     */
    public void init(Context context) {
        mContext = context;
        if (mContext != null) {
            mStateListener = new HashMap<Long, OnAodPlayerStatusListener>();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.neutral.hidisk.MUSIC_PLAYER_CLOSE");
            mContext.registerReceiver(mReceiver, filter);
            mExecutorService = Executors.newSingleThreadExecutor();
        }
    }

    public void setIntent(Intent service) {
        getImpl().setIntent(service);
    }

    public void setDecodeLibMode(DecodeLibMode mode) {
        mDecodeLibMode = mode;
    }

    public DecodeLibMode getDecodeLibMode() {
        return mDecodeLibMode;
    }

    /**
     * In MEDIAPLAYER mode, the only one, the backend is built on first use and the same one is
     * returned until exit clears it. The method is synchronized so the queue thread and a caller's
     * thread cannot build two backends.
     */
    private synchronized IAodPlayer getImpl() {
        IAodPlayer ret = null;
        switch (mDecodeLibMode) {
        case MEDIAPLAYER:
            if (mMediaPlayerImpl == null) {
                mMediaPlayerImpl = new MediaPlayerImpl(mContext);
            }
            ret = mMediaPlayerImpl;
            break;

        default:
            break;
        }

        return ret;
    }

    public void setServiceStopForeGround() {
        getImpl().setServiceStopForeGround();
    }

    public String getCurPlayPath() {
        return getImpl().getCurPlayPath();
    }

    public int getCurIndex() {
        return getImpl().getCurIndex();
    }

    public void showNotification() {
        getImpl().showNotification();
    }

    public List<String> getFileList() {
        return getImpl().getFileList();
    }

    public boolean rePlay() {
        return getImpl().rePlay();
    }
    
	public boolean startPlay(final String path) {
		// Listeners are told 1 right away, before the queued start has run. The method returns
		// true without waiting for the backend's result.
		for (Map.Entry<Long, OnAodPlayerStatusListener> iterable_element : mStateListener
				.entrySet()) {
			iterable_element.getValue().status(1);
		}
        // The executor has a single thread, so queued tasks run one at a time in the order they
        // were submitted. A setPlayList followed by startPlay takes effect in that order.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                getImpl().startPlay(path);
            }
        });
        return true;
	}

    /**
     * This runs on the caller's thread, not on the queue, so it can reach the backend before an
     * earlier queued startPlay has run.
     */
    public boolean pause() {
        for (Map.Entry<Long, OnAodPlayerStatusListener> iterable_element : mStateListener
                .entrySet()) {
            iterable_element.getValue().status(2);
        }
        return getImpl().pause();
    }

    /**
     * Like pause, this bypasses the queue. The close broadcast also reaches this method through
     * the receiver.
     */
    public boolean stop() {
        for (Map.Entry<Long, OnAodPlayerStatusListener> iterable_element : mStateListener
                .entrySet()) {
            iterable_element.getValue().status(0);
        }
        return getImpl().stop();
    }

    public boolean playNext() {
        // The task is queued behind any earlier setPlayList or startPlay, so the move happens
        // within the list those calls set.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                getImpl().playNext();
            }
        });
        return true;
    }

    public boolean playPre() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                getImpl().playPre();
            }
        });
        return true;
    }

    public boolean seekTo(int progress) {
        return getImpl().seekTo(progress);
    }

    public boolean getIsPlaying() {
        return getImpl().getIsPlaying();
    }

    public int getCurPosition() {
        return getImpl().getCurPosition();
    }

    public int getDuration() {
        return getImpl().getDuration();
    }

    public int getPlayState() {
        return getImpl().getPlayState();
    }

    public int getPlayMode() {
        return getImpl().getPlayMode();
    }

    public void initErrorVal() {
        getImpl().initErrorVal();
    }

    public void setPlayMode(int mode) {
        getImpl().setPlayMode(mode);
    }

    public void sendPlayStateBrocast() {
        getImpl().sendPlayStateBrocast();
    }

    public void exit() {
        getImpl().exit();
        // Dropping the backend means the next getImpl call builds a fresh one.
        mMediaPlayerImpl = null;
        for (Map.Entry<Long, OnAodPlayerStatusListener> iterable_element : mStateListener
                .entrySet()) {
            iterable_element.getValue().status(0);
        }
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        if (mExecutorService != null) {
            // After shutdown the executor takes no new tasks, so startPlay, playNext, playPre and
            // setPlayList need another init to get a new executor. Tasks that were already queued
            // still run.
            mExecutorService.shutdown();
        }
    }

    public void setMusicConnectListener(MusicConnectListener musicConnectListener) {
        getImpl().setMusicConnectListener(musicConnectListener);
    }

    public boolean removeUrl(String url) {
        return getImpl().removeUrl(url);
    }
    
    /**
     * This returns before the backend has the list, because the update runs on the queue thread.
     */
    public void setPlayList(final List<String> list) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                getImpl().setPlayList(list);
            }
        });
    }
    
    /**
     * These listeners are held by the backend and are separate from the status listeners in
     * mStateListener. The returned token is the value removeListener expects.
     */
    public long attachListener(MediaPlayerImpl.MusicPlayerListener musicPlayerListener) {
        return getImpl().attachListener(musicPlayerListener);
    }
    
    public void removeListener(long token) {
        getImpl().removeListener(token);
    }
}
