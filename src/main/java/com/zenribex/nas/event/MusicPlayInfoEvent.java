/*
 * Mutable IBus event with tag 0, built by the implicit no-argument constructor and filled in
 * through setters. Fields that are never set read as 0, 0L or false.
 */
package com.zenribex.nas.event;

import me.yokeyword.fragmentation.event.IBus;

public class MusicPlayInfoEvent implements IBus.IEvent{
    // 音乐播放状态
    private int musicStatus;
    /**
     * Held apart from musicStatus, with its own getter and setter.
     */
    private int musicPlayState;
    // 音乐播放时间
    private long playTime;
    /**
     * Read through isChange; it stays false until setChange(true) is called.
     */
    private boolean isChange;

    public int getMusicStatus() {
        return musicStatus;
    }

    public void setMusicStatus(int musicStatus) {
        this.musicStatus = musicStatus;
    }

    public int getMusicPlayState() {
        return musicPlayState;
    }

    public void setMusicPlayState(int musicPlayState) {
        this.musicPlayState = musicPlayState;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
