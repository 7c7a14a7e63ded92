/*
 * Plays a list of paths with one MediaPlayer held by a bound service and reports each change to
 * one listener. The inner stub keeps all play state: the list, the current path and index, the
 * state, the mode and the error count. Client calls and the player's prepared, completion and
 * error callbacks all go through its synchronized methods. Every track starts in prepareCurrent,
 * which resets the player, loads the path, reports PREPARING and the new file, then prepares
 * asynchronously. onPrepared later starts playback, and onCompletion or onError chooses the next
 * track by play mode.
 */
package com.minolix.aodplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.minolix.aodplayer.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the play list with android.media.MediaPlayer. MediaPlayerImpl binds it and drives it
 * through MusicConnect; it reports back through the MusicConnectListener it was given.
 */
public class MusicService extends Service {
    private static final String TAG = "MusicService";

    /** Play states, as MediaPlayerImpl and MusicPlayerDialog read them. */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;

    /** Play modes, as MusicPlayerDialog cycles them. */
    private static final int MODE_SINGLE = 0;
    private static final int MODE_ORDER = 1;
    private static final int MODE_RANDOM = 2;

    /** The id of MediaPlayerImpl's music notification, so both post the same one. */
    private static final int NOTIFY_ID_MUSIC_PLAYER = 0x378;

    private MediaPlayer mPlayer;
    private final ServiceStub mBinder = new ServiceStub();

    @Override
    public void onCreate() {
        super.onCreate();
        // One player lasts for the whole life of the service; each track reuses it after a reset.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mBinder.onPrepared();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mBinder.onCompletion();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mBinder.onError(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for the failed track.
                return true;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }

    /**
     * Calls come from the client's threads and the player's callbacks from the main thread; the
     * stub is the one lock for the play state.
     */
    private class ServiceStub extends MusicConnect.Stub {
        private final List<String> mFileList = new ArrayList<String>();
        private final Random mRandom = new Random();
        private String mCurPath;
        /**
         * This is -1 before any track is chosen or when mCurPath is not in the list; every list
         * change recomputes it from mCurPath.
         */
        private int mCurIndex = -1;
        private int mPlayState = STATE_IDLE;
        /**
         * Any value other than MODE_SINGLE and MODE_RANDOM acts as play-list order, since every
         * branch tests only for those two.
         */
        private int mPlayMode = MODE_ORDER;
        /** Failed tracks in a row; after as many as the list holds, no further track is tried. */
        private int mErrorCount = 0;
        /**
         * This is null until set; every report checks for null first, so playback goes on without
         * a listener.
         */
        private MusicConnectListener mListener;

        @Override
        public synchronized void setMusicConnectListener(MusicConnectListener listener) {
            mListener = listener;
        }

        @Override
        public synchronized void refreshMusicList(List<String> list) {
            mFileList.clear();
            mFileList.addAll(list);
            // The current track keeps playing even if the new list drops it; the index then
            // becomes -1, and the next playNext starts at index 0.
            mCurIndex = mFileList.indexOf(mCurPath);
        }

        @Override
        public synchronized void getFileList(List<String> list) {
            // Appends to the caller's list without clearing it first.
            list.addAll(mFileList);
        }

        @Override
        public synchronized boolean removeUrl(String url) {
            boolean removed = mFileList.remove(url);
            mCurIndex = mFileList.indexOf(mCurPath);
            return removed;
        }

        @Override
        public synchronized boolean play(String path) {
            mCurPath = path;
            // A path that is not in the list still plays, with index -1.
            mCurIndex = mFileList.indexOf(path);
            return prepareCurrent();
        }

        @Override
        public synchronized boolean rePlay() {
            // Only a paused player resumes where it stopped; idle or stopped starts the current
            // path over, and preparing or playing returns false.
            if (mPlayState == STATE_PAUSED) {
                mPlayer.start();
                setState(STATE_PLAYING);
                return true;
            }
            if ((mPlayState == STATE_IDLE || mPlayState == STATE_STOPPED) && mCurPath != null) {
                return prepareCurrent();
            }
            return false;
        }

        @Override
        public synchronized boolean pause() {
            if (mPlayState != STATE_PLAYING) {
                return false;
            }
            mPlayer.pause();
            setState(STATE_PAUSED);
            return true;
        }

        @Override
        public synchronized boolean stop() {
            if (mPlayState == STATE_IDLE || mPlayState == STATE_STOPPED) {
                return false;
            }
            // reset is allowed in every player state, stop not while preparing.
            mPlayer.reset();
            setState(STATE_STOPPED);
            return true;
        }

        @Override
        public synchronized boolean playNext() {
            if (mFileList.isEmpty()) {
                return false;
            }
            // The order wraps around: with 4 tracks, index 3 goes to 0, and index -1 also goes to
            // 0.
            int index = mPlayMode == MODE_RANDOM ? randomIndex() : (mCurIndex + 1) % mFileList.size();
            return playIndex(index);
        }

        @Override
        public synchronized boolean playPre() {
            if (mFileList.isEmpty()) {
                return false;
            }
            int index;
            if (mPlayMode == MODE_RANDOM) {
                index = randomIndex();
            } else {
                // Index 0 or -1 goes to the last track, for example 3 in a list of 4.
                index = mCurIndex <= 0 ? mFileList.size() - 1 : mCurIndex - 1;
            }
            return playIndex(index);
        }

        @Override
        public synchronized boolean seekTo(int rate) {
            // Duration and position are read only while playing or paused, because in the other
            // states the player has no prepared track.
            if (!isPrepared()) {
                return false;
            }
            // The long product keeps duration times rate from overflowing int; 50 percent of
            // 240000 ms seeks to 120000 ms.
            mPlayer.seekTo((int) ((long) mPlayer.getDuration() * rate / 100));
            return true;
        }

        @Override
        public synchronized int getCurPosition() {
            return isPrepared() ? mPlayer.getCurrentPosition() : 0;
        }

        @Override
        public synchronized int getDuration() {
            return isPrepared() ? mPlayer.getDuration() : 0;
        }

        @Override
        public synchronized int getPlayState() {
            return mPlayState;
        }

        @Override
        public synchronized boolean getIsPlaying() {
            return mPlayState == STATE_PLAYING;
        }

        @Override
        public synchronized String getCurPlayPath() {
            return mCurPath;
        }

        @Override
        public synchronized int getCurIndex() {
            return mCurIndex;
        }

        @Override
        public synchronized void setPlayMode(int mode) {
            mPlayMode = mode;
        }

        @Override
        public synchronized int getPlayMode() {
            return mPlayMode;
        }

        @Override
        public synchronized void initErrorVal() {
            mErrorCount = 0;
        }

        @Override
        public synchronized void showNotifiction() {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are needed from Android O on; every call passes the same id, so
                // repeated calls reuse one channel.
                manager.createNotificationChannel(new NotificationChannel("com.nas.music", "MUSIC", NotificationManager.IMPORTANCE_LOW));
            }
            // The title is the decoded file name of the current path, or empty before any track is
            // chosen.
            String title = mCurPath == null ? "" : FileUtil.decode(FileUtil.getFileNameFromPath(mCurPath));
            Notification notification = new NotificationCompat.Builder(MusicService.this, "com.nas.music")
                    .setSmallIcon(R.drawable.ic_notification_muisic)
                    .setContentTitle(title)
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFY_ID_MUSIC_PLAYER, notification);
        }

        @Override
        public synchronized void setServiceStopForeGround() {
            // The notification stays; MediaPlayerImpl clears it.
            stopForeground(false);
        }

        @Override
        public synchronized void sendPlayStateBrocast() {
            // Sends the current state again without changing it, so a client can ask for it at any
            // time.
            setState(mPlayState);
        }

        @Override
        public synchronized void exit() {
            mPlayer.reset();
            // The state is set directly rather than through setState, so the listener gets no
            // state report; stopForeground(true) also removes the notification.
            mPlayState = STATE_IDLE;
            stopForeground(true);
        }

        synchronized void onPrepared() {
            // A track that prepares ends the run of failures, so later errors again get a full
            // list's worth of skips.
            mErrorCount = 0;
            mPlayer.start();
            setState(STATE_PLAYING);
        }

        /**
         * Single mode repeats the track, random mode picks another, play-list mode goes on to the
         * next and stops after the last.
         */
        synchronized void onCompletion() {
            if (mListener != null) {
                try {
                    // The client hears of the completion before the next track is chosen, and its
                    // return value is ignored.
                    mListener.onCompletion();
                } catch (RemoteException e) {
                    Log.e(TAG, "onCompletion", e);
                }
            }
            if (mPlayMode == MODE_SINGLE) {
                // Starting a completed player plays the same track again from the beginning; the
                // state stays PLAYING, so no report is sent.
                mPlayer.start();
            } else if (mPlayMode == MODE_RANDOM && !mFileList.isEmpty()) {
                playIndex(randomIndex());
            } else if (mCurIndex >= 0 && mCurIndex < mFileList.size() - 1) {
                playIndex(mCurIndex + 1);
            } else {
                setState(STATE_STOPPED);
                if (mListener != null) {
                    try {
                        mListener.onLoopStop(mCurIndex, FileUtil.getFileNameFromPath(mCurPath));
                    } catch (RemoteException e) {
                        Log.e(TAG, "onLoopStop", e);
                    }
                }
            }
        }

        /**
         * A track that cannot be played is skipped, until as many tracks as the list holds have
         * failed in a row.
         */
        synchronized void onError(int what, int extra) {
            Log.e(TAG, "play error " + what + "/" + extra + ": " + mCurPath);
            // STOPPED is reported before the listener hears of the error.
            setState(STATE_STOPPED);
            if (mListener != null) {
                try {
                    mListener.onError(what, extra);
                } catch (RemoteException e) {
                    Log.e(TAG, "onError", e);
                }
            }
            mErrorCount++;
            // Skipping ends once the failures in a row reach the list size: with 3 tracks, the
            // third failure stops it. Because prepareCurrent calls onError directly, this count
            // also bounds that chain of calls.
            if (mErrorCount < mFileList.size()) {
                playIndex(mPlayMode == MODE_RANDOM ? randomIndex() : (mCurIndex + 1) % mFileList.size());
            }
        }

        private boolean playIndex(int index) {
            mCurIndex = index;
            mCurPath = mFileList.get(index);
            return prepareCurrent();
        }

        /** Starts mCurPath from the beginning; playback begins once the player is prepared. */
        private boolean prepareCurrent() {
            try {
                // The reset comes first so that setDataSource is accepted whatever state the
                // player was in.
                mPlayer.reset();
                mPlayer.setDataSource(mCurPath);
                // PREPARING keeps isPrepared false, so seek and position calls leave the player
                // alone until onPrepared sets PLAYING.
                setState(STATE_PREPARING);
                fileChanged();
                mPlayer.prepareAsync();
                return true;
            } catch (IOException | RuntimeException e) {
                // A load failure takes the same path as a player error, so the next track may
                // already be preparing when this returns false.
                onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return false;
            }
        }

        /** Another index than the current one, if the list has more than one. */
        private int randomIndex() {
            int size = mFileList.size();
            // With one track, or no current index, any index may come back.
            if (size <= 1 || mCurIndex < 0) {
                return mRandom.nextInt(size);
            }
            int index = mRandom.nextInt(size - 1);
            // Draws from size - 1 slots and moves those at or past the current index up by one:
            // with size 5 and current 2, a draw of 2 gives 3, so 2 is never picked.
            return index >= mCurIndex ? index + 1 : index;
        }

        private boolean isPrepared() {
            return mPlayState == STATE_PLAYING || mPlayState == STATE_PAUSED;
        }

        private void setState(int state) {
            // Every state change passes through here so the listener sees it; a report that fails
            // is only logged.
            mPlayState = state;
            if (mListener != null) {
                try {
                    mListener.onPlayStateChanged(state);
                } catch (RemoteException e) {
                    Log.e(TAG, "onPlayStateChanged", e);
                }
            }
        }

        private void fileChanged() {
            if (mListener != null) {
                try {
                    mListener.onFileChanged(mCurPath);
                } catch (RemoteException e) {
                    Log.e(TAG, "onFileChanged", e);
                }
            }
        }
    }
}
