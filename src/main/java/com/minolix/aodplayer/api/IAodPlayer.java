/*
 * Defines the playback contract that AodPlayer forwards its calls to. getImpl supplies the
 * instance, which is a MediaPlayerImpl in MEDIAPLAYER mode.
 */
package com.minolix.aodplayer.api;

import android.content.Intent;

import com.minolix.aodplayer.MusicConnectListener;
import com.minolix.aodplayer.impl.MediaPlayerImpl;

import java.util.List;

public interface IAodPlayer {
    String getCurPlayPath();

    int getCurIndex();

    public void setIntent(Intent intent);

    List<String> getFileList();

    boolean rePlay();

    /**
     * AodPlayer calls this from its single queue thread, not from the caller's thread.
     */
    boolean startPlay(String path);

    boolean pause();

    boolean stop();

    boolean playNext();

    boolean playPre();

    boolean seekTo(int progress);

    boolean getIsPlaying();

    int getCurPosition();

    int getDuration();

    int getPlayState();

    int getPlayMode();

    void initErrorVal();

    void setPlayMode(int mode);

    void sendPlayStateBrocast();

    void exit();

    void setServiceStopForeGround();

    void setMusicConnectListener(MusicConnectListener musicConnectListener);

    void showNotification();

    boolean removeUrl(String url);
    
    void setPlayList(List<String> list);
    
    /**
     * Returns a token that identifies this listener for a later removeListener call.
     */
    long attachListener(MediaPlayerImpl.MusicPlayerListener musicPlayerListener);
    
    void removeListener(long token);
}
