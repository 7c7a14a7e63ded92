package com.minolix.aodplayer;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What MusicService reports back to its client, in the form of an AIDL callback interface.
 */
public interface MusicConnectListener extends IInterface {

    /** Play-list mode reached the end of the list at loopIndex, so playback stopped. */
    void onLoopStop(int loopIndex, String loopName) throws RemoteException;

    void onFileChanged(String filePath) throws RemoteException;

    /** @param state 0 idle, 1 preparing, 2 playing, 3 paused, 4 stopped */
    void onPlayStateChanged(int state) throws RemoteException;

    boolean onError(int what, int extra) throws RemoteException;

    boolean onCompletion() throws RemoteException;
}
