/*
 * Manages one connection to a device, reached either through a DMDevice or a bcCode string given
 * at construction. connect starts a task for whichever was supplied, and the task reports back
 * through the private ConnectListener. That listener records the connection type, connected flag
 * and device, then forwards events to the caller's DeviceConnectListener. Once connected, the
 * getters hand out user, manager and firmware OTA services, cached until disconnect or
 * wifiDisconnect drops them. Gateway changes and status queries call the native layer on the IO
 * scheduler and report back on the Android main thread.
 */
package com.zenribex.dmcsdk.service;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IFWOTAService;
import com.zenribex.dmcsdk.api.IInitDeviceService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.impl.DecorateDeviceConnect;
import com.zenribex.dmcsdk.impl.DecorateUserService;
import com.zenribex.dmcsdk.impl.DeviceManager;
import com.zenribex.dmcsdk.impl.DeviceUser;
import com.zenribex.dmcsdk.impl.FWOTAService;
import com.zenribex.dmcsdk.impl.InitDeviceService;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.task.BCConnectTask;
import com.zenribex.dmcsdk.task.DeviceConnectTask;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeviceConnect {
    /**
     * Each constructor sets only one of device and bcCode. connect checks bcCode first.
     */
    private DMDevice device;
    private String bcCode;

    /**
     * The tasks are kept across connect calls so that the gateway path in connect can reconnect
     * using the same task.
     */
    private BCConnectTask bcConnectTask;
    private DeviceConnectTask deviceConnectTask;

    /**
     * Set from the success callback rather than from the constructor argument, and never cleared
     * by disconnect or onDisconnected.
     */
    private DMDevice mConnectedDevice;

    /**
     * Set true on success and false only in onDisconnected. bindDevice and the cached-service
     * getters refuse to work while it is false.
     */
    private boolean isConnected;

    private UserService mUserService;

    private IDeviceUser deviceUser;
    private IDeviceManager deviceManager;
    private FWOTAService fwotaService;

    public enum ConnectType {
        DISCONNECTED,
        CONNECT_LAN,
        CONNECT_REMOTE
    }

    /**
     * Starts as DISCONNECTED. CONNECT_REMOTE is the only value that makes disconnect stop the
     * tasks.
     */
    private ConnectType mConnectType = ConnectType.DISCONNECTED;

    protected transient DeviceConnectListener mListener;

    public void setDeviceConnectListener(DeviceConnectListener listener) {
        mListener = listener;
    }

    public DeviceConnect(UserService userService, DMDevice device) {
        this.mUserService = userService;
        this.device = device;
    }

    public DeviceConnect(UserService userService, String bcCode) {
        this.mUserService = userService;
        this.bcCode = bcCode;
    }

    /**
     * Single bridge between the tasks and the public listener. Every forward checks mListener for
     * null, since setDeviceConnectListener may never have been called.
     */
    private ConnectListener listener = new ConnectListener() {
        @Override
        public void onConnectSuccess(ConnectType type, DMDevice device) {
            mConnectType = type;
            isConnected = true;
            mConnectedDevice = device;
            if (mListener != null) {
                mListener.onConnected();
            }
        }

        @Override
        public void onConnectFail(int errorCode, String errorMsg) {
            if (mListener != null) {
                mListener.onError(errorCode);
            }
        }

        @Override
        public void onConnectError(Exception e) {
            if (mListener != null) {
                mListener.onError(-1);
            }
            disconnect();
        }

        @Override
        public void onDisconnected() {
            isConnected = false;
            mConnectType = ConnectType.DISCONNECTED;
            if (mListener != null) {
                mListener.onDisconnected();
            }
        }
    };

    /**
     * A DecorateDeviceConnect with a pending gateway first disconnects and sets the gateway
     * natively on an IO thread. On a 0 result it reconnects with the existing task; any other
     * result goes to onConnectFail with the native code. Without a pending gateway, each call
     * creates a new task from bcCode if set, else from device.
     */
    public void connect() {
        if(DecorateDeviceConnect.class.isInstance(this)){
            final DecorateDeviceConnect connect = (DecorateDeviceConnect) this;
            if(connect.getGateway() != null){
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        DeviceConnect.this.disconnect();
                        int ret = DMNativeAPIs.getInstance().nativeSetGateway(connect.getGateway());
                        subscriber.onNext(ret);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if(integer == 0){
                            // Clearing the gateway means the next connect takes the plain path
                            // instead of setting the gateway again.
                            connect.setGateway(null);
                            // Only a task from an earlier connect is reused here, bcConnectTask
                            // first. If neither exists, no connection attempt follows.
                            if (bcConnectTask != null) {
                                bcConnectTask.connect();
                            } else if (deviceConnectTask != null) {
                                deviceConnectTask.connect();
                            }
                        }else{
                            System.out.println("nativeSetGateway:"+integer);
                            listener.onConnectFail(integer,"reconnect fail");
                        }
                    }
                });
            }else {
                if (bcCode != null) {
                    bcConnectTask = new BCConnectTask(bcCode, listener);
                    bcConnectTask.connect();
                } else if (device != null) {
                    deviceConnectTask = new DeviceConnectTask(mUserService, device, listener);
                    deviceConnectTask.connect();
                }
            }
        }else {
            if (bcCode != null) {
                bcConnectTask = new BCConnectTask(bcCode, listener);
                bcConnectTask.connect();
            } else if (device != null) {
                deviceConnectTask = new DeviceConnectTask(mUserService, device, listener);
                deviceConnectTask.connect();
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public ConnectType getConnectType() {

        return mConnectType;
    }

    /**
     * LAN connections keep their tasks running; only a remote connection's tasks are told to
     * disconnect. The cached services are dropped in every case. isConnected and mConnectType
     * change only in the listener's onDisconnected.
     */
    public void disconnect() {
        if(mConnectType == ConnectType.CONNECT_REMOTE) {
            if (deviceConnectTask != null) {
                deviceConnectTask.disconnect();
            }
            if (bcConnectTask != null) {
                bcConnectTask.disconnect();
            }
        }
        deviceUser = null;
        deviceManager = null;
        fwotaService = null;
    }

    /**
     * Disconnects the Wi-Fi connection of the connect tasks.
     */
    public void wifiDisconnect() {
        // Unlike disconnect, this reaches both tasks whatever the connection type.
        if (deviceConnectTask != null) {
            deviceConnectTask.wifiDisconnect();
        }
        if (bcConnectTask != null) {
            bcConnectTask.wifiDisconnect();
        }
        deviceUser = null;
        deviceManager = null;
        fwotaService = null;
    }

    public DMDevice getDeviceInfo(){

        return mConnectedDevice;
    }

    /**
     * Queries status by the connected device's IP on an IO thread. A missing connected device and
     * a null native result both end in onGetFail(-1).
     */
    public void getDeviceStatus(final DeviceStatusListener listener) {
        Observable.create(new Observable.OnSubscribe<DMDeviceStatusInfo>() {
            @Override
            public void call(Subscriber<? super DMDeviceStatusInfo> subscriber) {
                // Read once into a local so that the null check and the IP lookup see the same
                // device.
                DMDevice connectedDevice = mConnectedDevice;
                DMDeviceStatusInfo statusInfo = connectedDevice == null ? null
                        : DMNativeAPIs.getInstance().nativeGetDeviceStatusInfo(connectedDevice.getIp());
                subscriber.onNext(statusInfo);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DMDeviceStatusInfo>() {
            @Override
            public void call(DMDeviceStatusInfo dmDeviceStatusInfo) {
                if (dmDeviceStatusInfo != null) {
                    listener.onGetSuccess(dmDeviceStatusInfo);
                } else {
                    listener.onGetFail(-1);
                }
            }
        });
    }

    public interface DeviceBindListener {
        void onBindSuccess();

        void onBindFail(int errorCode, String errorMsg);

        void onBindError(Exception e);
    }

    public interface ConnectListener {
        void onConnectSuccess(ConnectType type, DMDevice device);

        void onConnectFail(int errorCode, String errorMsg);

        void onConnectError(Exception e);

        void onDisconnected();
    }

    public interface DeviceConnectListener {
        void onConnected();

        void onDisconnected();


        void onError(int errorCode);

        void onReconnected();
    }

    public interface DeviceStatusListener{
        void onGetSuccess(DMDeviceStatusInfo statusInfo);
        void onGetFail(int errorCode);
    }

    /**
     * Checks mConnectedDevice rather than isConnected, so it still succeeds after a disconnect
     * that left the last device in place. Each call returns a new service bound to that IP.
     */
    public IInitDeviceService getInitDeviceService() throws DeviceNotConnectedException {
        if (this.mConnectedDevice == null) {
            throw new DeviceNotConnectedException("Please call connect method");
        }
        return new InitDeviceService(this.mConnectedDevice.getIp());
    }

    /**
     * Delegates to DecorateUserService with the connected device. With any other UserService
     * nothing happens and the listener is never called.
     */
    public void bindDevice(final DeviceBindListener listener) throws DeviceNotConnectedException {
        if (!isConnected) {
            throw new DeviceNotConnectedException("Please call connect method");
        }
        if (DecorateUserService.class.isInstance(mUserService)) {
            DecorateUserService service = (DecorateUserService) mUserService;
            service.bindDevice(mConnectedDevice, listener);
        }

    }

    /**
     * Built lazily and reused until disconnect or wifiDisconnect clears it. getDeviceManager and
     * getFwOtaService follow the same rule.
     */
    public IDeviceUser getDeviceUser() throws DeviceNotConnectedException {
        if (!isConnected) {
            throw new DeviceNotConnectedException("Please call connect method");
        }
        if(deviceUser == null) {
            deviceUser = new DeviceUser(mUserService, mConnectedDevice);
        }
        return deviceUser;
    }

    public IDeviceManager getDeviceManager() throws DeviceNotConnectedException {
        if (!isConnected) {
            throw new DeviceNotConnectedException("Please call connect method");
        }
        if(deviceManager == null) {
            deviceManager = new DeviceManager();
        }
        return deviceManager;
    }

    public IFWOTAService getFwOtaService() throws DeviceNotConnectedException {
        if (!isConnected) {
            throw new DeviceNotConnectedException("Please call connect method");
        }
        if(fwotaService == null) {
            fwotaService = new FWOTAService();
        }
        return fwotaService;
    }
}
