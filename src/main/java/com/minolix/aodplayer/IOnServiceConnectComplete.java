package com.minolix.aodplayer;

/**
 * Told when the connection to MusicService is lost.
 */
public interface IOnServiceConnectComplete {
    void onServiceDisconnected();
}
