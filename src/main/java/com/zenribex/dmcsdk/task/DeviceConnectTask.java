/*
 * Connects to an already known DMDevice, preferring the SDK's LAN list and otherwise going through
 * the shared P2PInitTask. connect() reports a LAN match at once and uninitializes any existing P2P
 * session on a background thread. Without a match it uses the device's stored TUTK uid or, if that
 * is null, asks UserService for one and rechecks the LAN list. When P2P init fails, the LAN list
 * is polled for about two seconds before the failure is reported, and every outcome goes to the
 * single ConnectListener.
 */
package com.zenribex.dmcsdk.task;

import android.os.CountDownTimer;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.IConnectTask;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tutk.IOTC.P2PInitTask;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

public class DeviceConnectTask implements IConnectTask {

    private transient DeviceConnect.ConnectListener listener;
    private UserService userService;
    private DMDevice mDevice;
    /**
     * Kept in a field so its own onTick can cancel it once a LAN match appears.
     */
    private transient CountDownTimer cdt;
    /**
     * Starts as an online copy holding only the name and uuid; it is reported on remote success
     * and replaced by the LAN entry when the recheck in getDeviceP2PInfo finds one.
     */
    private DMDevice connectedDevice;

    public DeviceConnectTask(UserService userService, DMDevice device, DeviceConnect.ConnectListener listener) {
        this.userService = userService;
        this.mDevice = device;
        this.listener = listener;
        connectedDevice = new DMDevice(true, mDevice.getName(), mDevice.getUuid());
    }

    @Override
    public void connect() {
        List<DMDevice> dmdeviceList = DMCSDK.getInstance().getLanDeviceList();
        DMDevice lanDevice = isLanContainDevice(dmdeviceList, mDevice.getUuid());
        if (lanDevice != null) {
            //存在局域网列表当中
            listener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, lanDevice);
            if (P2PInitTask.getInstance().isP2PInited()) {
                // unInit runs on a new thread so the caller's thread, which has already delivered
                // the LAN success, is not held up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        P2PInitTask.getInstance().unInit();
                    }
                }).start();
            }
        } else if (mDevice.getTutkUuid() != null) {//dmsDevice有网络连接，连接远程
            initP2P(mDevice.getTutkUuid(), mDevice.getUuid());
        } else {
            getDeviceP2PInfo(mDevice.getUuid());
        }
    }

    private void getDeviceP2PInfo(final String deviceId) {
        // Server failure codes go to onConnectFail and exceptions go to onConnectError.
        userService.getDeviceP2PInfo(deviceId, new UserService.DeviceP2PInfoListener() {

            @Override
            public void onGetFail(int responseCode, String errorMsg) {
                Logger.d("getDeviceP2PInfo fail:" + responseCode);
                listener.onConnectFail(responseCode, errorMsg);
            }

            @Override
            public void onGetSuccess(String tutkUid) {
                // The LAN list is checked again after the lookup, since the device may have
                // appeared meanwhile.
                List<DMDevice> dmdeviceList = DMCSDK.getInstance().getLanDeviceList();
                DMDevice lanDevice = isLanContainDevice(dmdeviceList, deviceId);
                if (lanDevice != null) {
                    //存在局域网列表当中
                    connectedDevice = lanDevice;
                    listener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, connectedDevice);
                } else {//dmsDevice有网络连接，连接远程
                    initP2P(tutkUid, deviceId);
                }
            }

            @Override
            public void onGetError(Exception e) {
                ThrowableExtension.printStackTrace(e);
                listener.onConnectError(e);
            }
        });
    }

    private void initP2P(String tutkUid, final String deviceId) {

        P2PInitTask initTask = P2PInitTask.getInstance();
        initTask.init(tutkUid, deviceId, listener, new P2PInitTask.OnP2PInitListener() {
            @Override
            public void onInitFinish(int result) {
                if (result >= 0) {
                    connectedDevice.setIp("127.0.0.1");
                    listener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_REMOTE, connectedDevice);
                } else {
                    // A failed init is not reported at once, because the device may still appear
                    // on the LAN.
                    checkLanDeviceIn2Sec(result);
                }
            }
        });

        initTask.setTutkStatuChangeListener(new P2PInitTask.StatusListenter() {
            @Override
            public void disConnect() {
                Logger.d("P2P Disconnect");
                listener.onDisconnected();
            }
        });
    }

    private void checkLanDeviceIn2Sec(final int result) {
        // 2000 ms with 500 ms ticks gives a few LAN checks; if none matches, onFinish reports the
        // original P2P result code.
        cdt = new CountDownTimer(2000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                DMDevice dmdevice = DeviceConnectTask.this.isLanContainDevice(DMCSDK.getInstance().getLanDeviceList(), mDevice.getUuid());
                if (dmdevice != null) {
                    listener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, dmdevice);
                    // Cancelling stops further ticks and suppresses onFinish, so no failure
                    // follows a LAN success.
                    cdt.cancel();
                }
            }

            @Override
            public void onFinish() {
                Logger.d("checkLanDeviceIn2Sec fail:" + result);
                listener.onConnectFail(result, "P2P Init Failed");
            }
        };
        cdt.start();
    }

    /**
     * Same uuid search as in BCConnectTask, with logging; returns null for an empty list or no
     * match.
     */
    private DMDevice isLanContainDevice(List<DMDevice> deviceList, String deviceId) {
        if (deviceList == null || deviceList.size() < 1) {
            Logger.d("isLanContainDevice no device");
            return null;
        }

        for (DMDevice device : deviceList) {
            if (device.getUuid().equals(deviceId)) {
                Logger.d("isLanContainDevice deviceId2:" + device.getUuid());
                return device;
            }
        }

        return null;
    }

    @Override
    public void disconnect() {
        if (P2PInitTask.getInstance().isP2PInited()) {
            P2PInitTask.getInstance().unInit();
        }
    }

    /**
     * Aborts rather than uninitializes the P2P session, and only when it is initialized.
     */
    public void wifiDisconnect() {
        if (P2PInitTask.getInstance().isP2PInited()) {
            P2PInitTask.getInstance().abortP2P();
        }
    }
}
