package com.minolix.aodplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The calls MediaPlayerImpl makes on MusicService, in the form of an AIDL interface. The service
 * runs in the app's own process, so the binder it returns is used directly.
 */
public interface MusicConnect extends IInterface {

    abstract class Stub extends Binder implements MusicConnect {
        private static final String DESCRIPTOR = "com.minolix.aodplayer.MusicConnect";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's interface behind a binder from onServiceConnected, or null for a binder
         * that is not a MusicConnect of this process.
         */
        public static MusicConnect asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof MusicConnect ? (MusicConnect) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void setMusicConnectListener(MusicConnectListener listener) throws RemoteException;

    void refreshMusicList(List<String> list) throws RemoteException;

    /** Adds the play list to list. */
    void getFileList(List<String> list) throws RemoteException;

    boolean removeUrl(String url) throws RemoteException;

    boolean play(String path) throws RemoteException;

    /** Resumes a paused track, or plays the current one again. */
    boolean rePlay() throws RemoteException;

    boolean pause() throws RemoteException;

    boolean stop() throws RemoteException;

    boolean playNext() throws RemoteException;

    boolean playPre() throws RemoteException;

    /** @param rate the position as a percentage of the track's duration */
    boolean seekTo(int rate) throws RemoteException;

    int getCurPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    int getPlayState() throws RemoteException;

    boolean getIsPlaying() throws RemoteException;

    String getCurPlayPath() throws RemoteException;

    int getCurIndex() throws RemoteException;

    void setPlayMode(int mode) throws RemoteException;

    int getPlayMode() throws RemoteException;

    void initErrorVal() throws RemoteException;

    void showNotifiction() throws RemoteException;

    void setServiceStopForeGround() throws RemoteException;

    void sendPlayStateBrocast() throws RemoteException;

    void exit() throws RemoteException;
}
