/*
 * Connects to a device through a peer-to-peer tunnel unless the device already appears in the LAN
 * device list, then maps local ports through that tunnel and reports the session id. init does its
 * work on an IO thread. It first tears down any earlier session with unInit, and it checks the LAN
 * list again after each slow step, so a LAN hit ends the work early with a LAN success callback.
 * The fields nStart, m_nInit and the two map indexes hold the current session, which unInit and
 * abortP2P release and reset to -1.
 */
package com.tutk.IOTC;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMTutkInfo;
import com.zenribex.dmcsdk.model.DMTutkInfoResult;
import com.zenribex.dmcsdk.service.DeviceConnect;

import zenribex.commonlibrary.logger.Logger;

import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Only one shared instance exists, so every caller reads and replaces the same session fields.
 */
public class P2PInitTask {

    private static P2PInitTask mInstance;
    /**
     * Result of agent initialization. -1 means the agent is not initialized, and teardown still
     * deinitializes while this is non-negative.
     */
    private int m_nInit = -1;
    /**
     * Session id from the tunnel connect. Non-negative means connected, which is what isP2PInited
     * tests.
     */
    private int nStart = -1;
    private String gUid;//当前连接成功UUID
    /**
     * Indexes of the two port mappings, -1 when none exists. Teardown stops only the non-negative
     * ones.
     */
    private int m_nMapIndex = -1;
    private int m_nMapIndex2 = -1;
    private P2PTunnelAPIs m_commApis;
    /**
     * Optional. It receives disConnect from the tunnel status callback.
     */
    private StatusListenter listenter;

    private P2PInitTask() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static P2PInitTask getInstance() {
        if (mInstance == null) {
            mInstance = new P2PInitTask();
        }
        return mInstance;
    }

    public interface OnP2PInitListener {
        void onInitFinish(int nStart);
    }

    /**
     * uuid drives the tunnel connect and the second LAN check, while deviceId drives the other LAN
     * checks. listener runs on the main thread only when the tunnel path reaches onNext. LAN hits
     * complete without onNext, so the LAN callback alone reports them.
     */
    public void init(final String uuid, final String deviceId, final DeviceConnect.ConnectListener connectListener, final OnP2PInitListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Clears any earlier session first so the new connect does not overlap the old
                // agent or its mappings.
                if (isP2PInited() || m_nInit >= 0) {
                    unInit();
                }
                // This first LAN check comes before any tunnel resource is created, so an early
                // hit leaves nothing to release.
                DMDevice mDevice = isLanContainDevice(DMCSDK.getInstance().getLanDeviceList(), deviceId);
                if (mDevice != null) {
                    connectListener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, mDevice);
                    subscriber.onCompleted();
                    return;
                }

                // Status changes are acted on only for the current session nStart and only for
                // code -30006. All other codes and sessions are ignored.
                m_commApis = new P2PTunnelAPIs(new P2PTunnelAPIs.IP2PTunnelCallback() {
                    @Override
                    public void onTunnelStatusChanged(int nErrCode, int nSID) {
                        if (listenter != null && nStart == nSID && nErrCode == -30006) {
                            listenter.disConnect();
                        }
                    }

                    @Override
                    public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo tunnelSessionInfo) {
                        return 0;
                    }
                });
                // After this point the agent stays initialized if a LAN hit returns early, until
                // the next unInit.
                m_nInit = m_commApis.P2PTunnelAgentInitialize(4 /*max client count*/);
                mDevice = isLanContainDevice(DMCSDK.getInstance().getLanDeviceList(), uuid);
                if (mDevice != null) {
                    connectListener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, mDevice);
                    subscriber.onCompleted();
                    return;
                }

                String strUsername = "Tutk.com";
                String strPassword = "P2P Platform";
                // pad both fields with NUL up to 64 characters
                if (strUsername.length() < 64) {
                    while (strUsername.length() < 64) {
                        strUsername += "\0";
                    }
                }
                if (strPassword.length() < 64) {
                    while (strPassword.length() < 64) {
                        strPassword += "\0";
                    }
                }
                // The ASCII fields of 64 characters each give 128 bytes, and that length is passed
                // with the data.
                byte[] baAuthData = (strUsername + strPassword).getBytes();

                // Stored before connecting so that unInit can stop a still-pending connect for
                // this UID while nStart is negative.
                gUid = uuid;
                int[] pnErrFromDeviceCB = new int[1];
                // The single-element array is an out parameter that receives the device-side error
                // code. A negative return skips all setup below and is still emitted.
                nStart = m_commApis.P2PTunnelAgent_Connect(uuid, baAuthData, baAuthData.length, pnErrFromDeviceCB);
                Logger.d("P2PTunnelAgent_Connect(.)=" + nStart);
                Logger.d("P2PTunnelAgent_Connect(.) Error Message = " + pnErrFromDeviceCB[0]);

                mDevice = isLanContainDevice(DMCSDK.getInstance().getLanDeviceList(), deviceId);
                if (mDevice != null) {
                    connectListener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, mDevice);
                    subscriber.onCompleted();
                    return;
                }

                // Buffer size and mappings need a valid session. On failure only the negative id
                // is reported.
                if (nStart >= 0) {
                    // 50 * 1024 = 51200 bytes.
                    int nBufSize = 50 * 1024;
                    m_commApis.P2PTunnel_SetBufSize(nStart, nBufSize);

                    int nLocalPort = 13111;
                    int nRemotePort = 13111;
                    // Maps local 13111 to the device's 13111. The index is kept so teardown can
                    // stop this mapping.
                    m_nMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, nLocalPort, nRemotePort);

                    mDevice = isLanContainDevice(DMCSDK.getInstance().getLanDeviceList(), deviceId);
                    if (mDevice != null) {
                        connectListener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, mDevice);
                        subscriber.onCompleted();
                        return;
                    }

                    // map local 8080 to the device's HTTP port
                    nLocalPort = 8080;
                    nRemotePort = 80;
                    m_nMapIndex2 = m_commApis.P2PTunnelAgent_PortMapping(nStart, nLocalPort, nRemotePort);
                }
                // Emits nStart even when it is negative, so the listener sees the failure value.
                subscriber.onNext(nStart);
                subscriber.onCompleted();
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (listener != null) {
                            // Session info is queried here, but the result is dropped. It is
                            // fetched only when a listener exists.
                            getConnectInfo();
                            listener.onInitFinish(integer);
                        }
                    }
                });

    }

    public interface StatusListenter {
        void disConnect();
    }


    public void setTutkStatuChangeListener(StatusListenter listener) {
        listenter = listener;
    }

    /**
     * Fills St_SInfo for session nStart. A non-negative ret yields info with Mode, NatType and an
     * empty ip, and otherwise the info is null. ret is always returned so callers can tell which
     * case applied.
     */
    public DMTutkInfoResult getConnectInfo() {
        DMTutkInfo DMTutkInfo = null;
        St_SInfo retInfo = new St_SInfo();
        int ret = IOTCAPIs.IOTC_Session_Check(nStart, retInfo);
        System.out.println("ret:" + ret);
        if (ret >= 0) {
            String ip = "";
            DMTutkInfo = new DMTutkInfo(retInfo.Mode, retInfo.NatType, ip);
        } else {
            DMTutkInfo = null;
        }
        return new DMTutkInfoResult(ret, DMTutkInfo);
    }

    /**
     * Only nStart counts here. An initialized agent without a session returns false.
     */
    public boolean isP2PInited() {
        if (nStart >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing until init has created the tunnel API. Any exception is printed and swallowed,
     * which can leave fields un-reset for the next call.
     */
    public void unInit() {
        if (m_commApis != null) {
            try {
                if (m_nMapIndex >= 0) {
                    m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex);
                    m_nMapIndex = -1;
                }

                if (m_nMapIndex2 >= 0) {
                    m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex2);
                    m_nMapIndex2 = -1;
                }

                // Any valid (non-negative) session id is disconnected. A negative value instead stops
                // the pending connect for the last UID stored in gUid.
                if (nStart >= 0) {
                    int ret_disconnect = m_commApis.P2PTunnelAgent_Disconnect(nStart);
                    Logger.d("AUTO_BACK_UP P2PTunnelAgent_Disconnect:" + ret_disconnect);
                }else{
                    int ret_stop = m_commApis.P2PTunnelAgent_Connect_Stop(gUid);
                    Logger.d("AUTO_BACK_UP P2PTunnelAgent_Stop:" + ret_stop);
                }

                // DeInitialize runs only while nStart or m_nInit is still non-negative, so both must be
                // reset to -1 after this check and not before it, or the agent is never
                // deinitialized.
                if (isP2PInited() || m_nInit >= 0) {
                    int ret_deInit = m_commApis.P2PTunnelAgentDeInitialize();
                    Logger.d("AUTO_BACK_UP P2PTunnelAgentDeInitialize:" + ret_deInit);
                }

                m_nInit = -1;
                nStart = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike unInit, this always calls abort with nStart, even when it is -1. It deinitializes
     * only for a live session and ignores m_nInit.
     */
    public void abortP2P() {
        if (m_commApis != null) {
            try {
                if (m_nMapIndex >= 0) {
                    m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex);
                    m_nMapIndex = -1;
                }

                if (m_nMapIndex2 >= 0) {
                    m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex2);
                    m_nMapIndex2 = -1;
                }
                int ret_abort = m_commApis.P2PTunnelAgent_Abort(nStart);
                Logger.d("P2PTunnelAgent_Abort:" + ret_abort);

                if (isP2PInited()) {
                    int ret_deInit = m_commApis.P2PTunnelAgentDeInitialize();
                    Logger.d("P2PTunnelAgentDeInitialize:" + ret_deInit);
                }

                m_nInit = -1;
                nStart = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LAN 扫描到的设备是否包含当前连接的设备
     *
     * @param list 扫描到的设备
     * @param UUID P2P穿透的UUID
     */
    private DMDevice isLanContainDevice(List<DMDevice> list, String UUID) {
        // A null or empty list means no LAN match, so the tunnel path continues.
        if (list == null || list.size() < 1) {
            System.out.println("isLanContainDevice no device");
            return null;
        }

        Iterator<DMDevice> iterator;
        DMDevice mDevice;
        iterator = list.iterator();
        while (iterator.hasNext()) {
            mDevice = iterator.next();
            // Exact, case-sensitive match on uuid. The first matching device in list order is
            // returned.
            if (mDevice.getUuid().equals(UUID)) {
                return mDevice;
            }
        }
        return null;
    }
}
