/*
 * Singleton entry point that starts a native LAN device service, tracks discovered devices and
 * hands out user and device-connection objects. Callers use getInstance, then init to store the
 * context and register a connectivity receiver, then start, which resolves a broadcast address,
 * attaches a device-list listener and starts the native service off the main thread. Native
 * device-list events refresh or prune the cached device list and tell registered connections about
 * disconnects and reconnects. Connectivity broadcasts push a new gateway to those connections or
 * report a disconnect. The service factories throw until start has succeeded.
 */
package com.zenribex.dmcsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.ISDK;
import com.zenribex.dmcsdk.exception.SdkNotStartException;
import com.zenribex.dmcsdk.impl.DecorateDeviceConnect;
import com.zenribex.dmcsdk.impl.DecorateUserService;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.service.AccountService;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.dmcsdk.util.DMSDKUtils;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DMCSDK implements ISDK {
    private static DMCSDK dmcSDK;
    private Context context;
    /**
     * Every connection created through createDeviceConnect, kept so that device-list and
     * connectivity events can reach its listener.
     */
    private List<DecorateDeviceConnect> mDeviceConnects;
    /**
     * Handle returned when the device-list listener is attached, and passed back to removeListen
     * in stop.
     */
    private int cookie_deviceList;

    /**
     * Cached LAN devices: null until the first native refresh, replaced on each refresh and pruned
     * in place on removal events.
     */
    private List<DMDevice> deviceList = null;
    /**
     * Set only after the native service reports a 0 start result, and cleared after a successful
     * stop. It gates the service factories.
     */
    private boolean sdk_inited = false;
    private BroadcastReceiver mReceiver;
    /**
     * Last device dropped by a removal event, used to recognise the same UUID coming back so that
     * connections get onReconnected.
     */
    private DMDevice removeDevice = null;

    private DMCSDK() {

    }

    /**
     * Double-checked creation, so concurrent first calls still produce a single instance until
     * destroy clears it.
     */
    public static DMCSDK getInstance() {
        if (dmcSDK == null) {
            synchronized (DMCSDK.class) {
                if (dmcSDK == null) {
                    dmcSDK = new DMCSDK();
                }
            }
        }
        return dmcSDK;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        mDeviceConnects = new ArrayList<>();
        initBroadcastReceiver();
    }

    @Override
    public void start(final DMCSDKStartListener listener) {
        // The active network is read once on the calling thread, so start uses the network state
        // as it was when start was called.
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectMgr.getActiveNetworkInfo();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // This code is sent to the listener unchanged when no broadcast address can be
                // found and the native start is skipped.
                int ret = 10007;
                // The fixed address stays in use when there is no active network or the network is
                // not Wi-Fi.
                String broadcast = "192.168.222.254";
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        // On Wi-Fi the helper's result replaces the default, and a null result
                        // skips the native start entirely.
                        broadcast = DMSDKUtils.getWifiBroadcastAddress(context);
                    }
                }

                if (broadcast != null) {
                    //广播局域网连接
                    addDeviceListChangeListener();
                    // The device-list listener is attached before the native start, and only when
                    // a broadcast address exists.
                    ret = DMNativeAPIs.getInstance().nativeStartService(broadcast, getCachePath(context));
                }
                Logger.d("dmcsdk start ret:" + ret);
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer ret) {
                if (listener != null) {
                    if (ret == 0) {
                        listener.onStartSuccess();
                        sdk_inited = true;
                    } else {
                        listener.onStartFailed(ret);
                    }
                }
            }
        });
    }


    public void attachErrorListener(DMErrorListener errorListener) {
        DMNativeAPIs.getInstance().attachErrorListener(errorListener);
    }


    private void addDeviceListChangeListener() {
        Logger.d("dmcsdk addDeviceListChangeListener");
        // The native layer sends type 0 for a device appearing and any other type for one
        // disappearing.
        cookie_deviceList = DMNativeAPIs.getInstance().attachDeviceListListener(new DMNativeAPIs.DMDeviceListChangeListener() {
            @Override
            public void onDeviceListChanged(int type, DMDevice device) {
                Logger.d("dmcsdk onDeviceListChanged  type : " + type);
                // When a device appears with the same UUID as the last removed device, the first
                // connection whose device matches by UUID, or else by tutk UUID, is told it
                // reconnected. The cached list is then refreshed either way.
                if (type == 0) {
                    if (removeDevice != null) {
                        if (removeDevice.getUuid().equals(device.getUuid())) {
                            for (DecorateDeviceConnect connect : mDeviceConnects) {
                                DMDevice connectedDevice = connect.getDeviceInfo();
                                if (connectedDevice != null) {
                                    if (connectedDevice.getUuid() != null && connectedDevice.getUuid().equals(removeDevice.getUuid())) {  //直连类型
                                        if (connect.getDeviceConnectListener() != null) {
                                            connect.getDeviceConnectListener().onReconnected();
                                            // The loop stops only after a listener has been
                                            // notified, so a matching connection without a
                                            // listener lets the search go on.
                                            break;
                                        }
                                    } else if (connectedDevice.getTutkUuid() != null && connectedDevice.getTutkUuid().equals(removeDevice.getTutkUuid())) {
                                        if (connect.getDeviceConnectListener() != null) {
                                            connect.getDeviceConnectListener().onReconnected();
                                            break;
                                        }
                                    }
                                }
                            }
                        }


                    }

                    getDevices();
                } else {
                    // Removals are matched by IP against the cached list, so they are ignored
                    // while the list is still null.
                    if (deviceList != null) {
                        DMDevice found = null;
                        for (DMDevice dmDevice : deviceList) {
                            if (dmDevice.getIp().equals(device.getIp())) {
                                found = dmDevice;
                                break;
                            }
                        }
                        if (found != null) {
                            // Remembered so that a later type-0 event with the same UUID counts as
                            // a reconnect.
                            removeDevice = found;

                            deviceList.remove(removeDevice);

                            // 通知断开连接的设备

                            for (DecorateDeviceConnect connect : mDeviceConnects) {
                                DMDevice connectedDevice = connect.getDeviceInfo();
                                if (connectedDevice != null) {
                                    if (connectedDevice.getUuid() != null && connectedDevice.getUuid().equals(removeDevice.getUuid())) {  //直连类型
                                        if (connect.getDeviceConnectListener() != null) {
                                            connect.getDeviceConnectListener().onDisconnected();
                                            break;
                                        }
                                    } else if (connectedDevice.getTutkUuid() != null && connectedDevice.getTutkUuid().equals(removeDevice.getTutkUuid())) {
                                        if (connect.getDeviceConnectListener() != null) {
                                            connect.getDeviceConnectListener().onDisconnected();
                                            break;
                                        }
                                    }
                                }
                            }


                        }
                        if (deviceList != null) {
                            System.out.println("deviceList len:" + deviceList.size());
                        }

                    }
                }
            }
        });
    }

    /**
     * Replaces the cached list with a fresh native snapshot. The native query runs on the IO
     * scheduler and the field is assigned on the main thread.
     */
    private void getDevices() {
        Observable.create(new Observable.OnSubscribe<List<DMDevice>>() {
            @Override
            public void call(Subscriber<? super List<DMDevice>> subscriber) {
                List<DMDevice> deviceList = null;
                DMDevice[] devices = DMNativeAPIs.getInstance().nativeGetDevices();
                if (devices != null) {
                    // The array is copied into an ArrayList because Arrays.asList is fixed-size
                    // and the removal branch calls remove on this list.
                    deviceList = new ArrayList<>(Arrays.asList(devices));
                }
                subscriber.onNext(deviceList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DMDevice>>() {
            @Override
            public void call(List<DMDevice> devices) {
                deviceList = devices;
                if (deviceList != null) {
                    System.out.println("deviceList len:" + deviceList.size());
                }
            }
        });
    }

    /**
     * Directory given to the native service. When storage is mounted it prefers the external cache
     * and falls back to the internal cache if that is null. Otherwise it uses the internal cache,
     * or "/" if reading it throws.
     */
    private String getCachePath(Context context) {
        String ret = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalCacheDir();
            if (file == null) {
                file = context.getCacheDir();
            }
            ret = file.getAbsolutePath();
        } else {
            try {
                File file = context.getCacheDir();
                ret = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                ret = "/";
            }
        }
        return ret;
    }


    /**
     * Returns the live cached list rather than a copy. It is null before the first refresh and can
     * shrink as devices are removed or the network drops.
     */
    public List<DMDevice> getLanDeviceList() {
        return deviceList;
    }


    ///////////////////////// IMPL ///////////////////////////

    @Override
    public AccountService getAccountService() {
        // A new instance on every call, and the started flag is not checked here.
        return new AccountService();
    }

    @Override
    public UserService createUserServiceByAccessToken(String accessToken) throws SdkNotStartException {
        if (!sdk_inited) {
            throw new SdkNotStartException("SDK not inited,please call start method");
        }
        return new DecorateUserService(accessToken);
    }

    @Override
    public DeviceConnect createDeviceConnect(UserService userService, String bcCode) throws SdkNotStartException {
        if (!sdk_inited) {
            throw new SdkNotStartException("SDK not inited,please call start method");
        }
        DecorateDeviceConnect deviceConnect = new DecorateDeviceConnect(userService, bcCode);
        // Registering the connection lets later gateway changes and disconnect or reconnect events
        // reach it.
        mDeviceConnects.add(deviceConnect);
        return deviceConnect;
    }


    @Override
    public DeviceConnect createDeviceConnect(UserService userService, DMDevice device) throws SdkNotStartException {
        if (!sdk_inited) {
            throw new SdkNotStartException("SDK not inited,please call start method");
        }
        DecorateDeviceConnect deviceConnect = new DecorateDeviceConnect(userService, device);
        mDeviceConnects.add(deviceConnect);
        return deviceConnect;
    }


    @Override
    public void stop(final DMCSDKStopListener listener) {
        // Logs out, then stops the native service on the IO scheduler. Any non-zero stop result is
        // turned into false.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                DMNativeAPIs.getInstance().nativeLogout();
                int ret = DMNativeAPIs.getInstance().nativeStopService();
                if (ret != 0) {
                    subscriber.onNext(false);
                } else {
                    subscriber.onNext(true);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ret) {
                if (listener != null) {
                    if (ret) {
                        // On success the started flag is cleared and the device-list listener
                        // attached in start is detached through its saved handle.
                        sdk_inited = false;
                        DMNativeAPIs.getInstance().removeListen(cookie_deviceList);
                        listener.onStopSuccess();
                    } else {
                        listener.onStopFailed();
                    }
                }
            }
        });
    }

    /**
     * The null check means the receiver is built and registered only once per instance.
     */
    private void initBroadcastReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                        // A connection counts only when it is both available and connected.
                        // Anything else takes the disconnect branch.
                        if (netInfo != null && netInfo.isAvailable() && NetworkInfo.State.CONNECTED == netInfo.getState()) {
                            String gate = null;
                            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                Logger.d("wifi connected");
                                // On Wi-Fi the gateway sent to connections is the network's
                                // broadcast address, and on mobile it is the loopback address.
                                gate = DMSDKUtils.getBroadcastAddress(context);
                            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                Logger.d("mobile connected");
                                gate = "127.0.0.1";
                            }
                            // Other connected network types leave the gateway null, and null is
                            // still pushed to every connection.
                            for (DecorateDeviceConnect connect : mDeviceConnects) {
                                connect.setGateway(gate);
                            }
                        } else {
                            Logger.d("DISCONNECTED");
                            // 通知断开连接的设备

                            for (DecorateDeviceConnect connect : mDeviceConnects) {
                                if(connect.getDeviceConnectListener()!= null) {
                                    connect.getDeviceConnectListener().onDisconnected();
                                }
                            }

                            if (deviceList != null) {
                                deviceList.clear();
                            }

                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mReceiver, intentFilter);
        }

    }

    @Override
    public String getVersion() {
        return "1.0.0.1";
    }

    @Override
    public void destroy() {
        // Clearing the static reference makes the next getInstance build a new instance, which
        // needs init again.
        DMCSDK.dmcSDK = null;
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
        context = null;
        removeDevice = null;
    }

    /**
     * Receives the error codes that the native layer reports once it has been registered through
     * attachErrorListener.
     */
    public interface DMErrorListener {
        void onGetErrorCode(int errorCode);
    }
}
