/*
 * Resolves a device from a BC code and connects to it, preferring the local network over a
 * peer-to-peer link. connect() posts a signed, empty JSON request for the device's info. If the
 * device is online and its id matches an entry in the SDK's LAN list, the listener gets a LAN
 * success; otherwise the device is kept in connectedDevice and a second signed request fetches its
 * P2P id. That step checks the LAN list again before starting the shared P2PInitTask, whose result
 * and later disconnects go to the same listener. disconnect() and wifiDisconnect() act on that
 * shared P2P instance only when it is initialized.
 */
package com.zenribex.dmcsdk.task;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.IConnectTask;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DeviceInfoResponse;
import com.zenribex.dmcsdk.model.P2PInfoResponse;
import com.zenribex.dmcsdk.server.Server;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.util.SsigTool;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.tutk.IOTC.P2PInitTask;

import zenribex.commonlibrary.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BCConnectTask implements IConnectTask {
    private String bcCode;
    /**
     * Receives every outcome of both requests and of P2P setup; being transient, it is skipped by
     * default Java serialization.
     */
    private transient DeviceConnect.ConnectListener listener;
    /**
     * Set in connect() only when the device is online but not on the LAN, then read by the P2P
     * init callback, which sets its IP before reporting it.
     */
    private DMDevice connectedDevice;

    public BCConnectTask(String bcCode, DeviceConnect.ConnectListener listener) {
        this.bcCode = bcCode;
        this.listener = listener;
    }

    @Override
    public void connect() {
        JsonObject user = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), user.toString());
        // HTTP-style date in GMT with the US locale, so day and month names stay English on any
        // device; the same string goes into both the Date header and the signature, so the two
        // always match.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);//时间格式
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = sdf.format(new Date(System.currentTimeMillis()));
        Map<String, String> User_Header = new HashMap<>();
        User_Header.put("Date", date);
        User_Header.put("Content-Type", "application/json");
        String AppID = "YOUR_APP_ID";
        String path = "/api/app/getDeviceInfoByBC";
        // The signed resource is the path plus query; for BC code ABC it reads
        // /api/app/getDeviceInfoByBC?AppId=YOUR_APP_ID&BC=ABC.
        String resource = path + "?AppId=" + AppID + "&BC=" + bcCode;
        // The signature covers method, body, content type, date and resource, so a change to any
        // header value or to the path must also be made here.
        String ssig = SsigTool.getSsig("POST", user.toString(), "application/json", date, resource);
        // The request runs on the RxJava io scheduler and results arrive on the Android main
        // thread, so every listener callback below runs on the UI thread.
        Server.getAppService().getDeviceInfoByBC(User_Header, AppID, ssig, bcCode, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DeviceInfoResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                // Transport or parsing failures are wrapped and sent to onConnectError, kept apart
                // from onConnectFail, which carries server error codes.
                listener.onConnectError(new Exception(e));
            }

            @Override
            public void onNext(DeviceInfoResponse data) {
                // Zero means success; any other server code and message are passed unchanged to
                // onConnectFail.
                if (data.getErrorCode() == 0) {
                    final DeviceInfoResponse.DataBean device = data.getData();
                    //判断在不在局域网内
                    if (!device.isOnline()) {
                        Logger.d("DM_Device_Offline");
                        // An offline device fails with the fixed code 20006 without trying either
                        // LAN or P2P.
                        listener.onConnectFail(20006, "Device is offline");
                        return;
                    } else {
                        List<DMDevice> dmdeviceList = DMCSDK.getInstance().getLanDeviceList();
                        DMDevice lanDevice = isLanContainDevice(dmdeviceList, device.getDeviceId());
                        if (lanDevice != null) {
                            //存在局域网列表当中
                            listener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, lanDevice);
                        } else {
                            //dmsDevice有网络连接，连接远程
                            connectedDevice = new DMDevice(device.isOnline(), device.getDeviceName(), device.getDeviceId());
                            // The second request is keyed by the same BC code; the device id is
                            // passed only for the later LAN recheck and for P2P init.
                            getDeviceP2PInfoByBC(device.getDeviceId());
                        }
                    }
                } else {
                    Logger.d("getDeviceInfoByBC fail:" + data.getErrorCode());
                    listener.onConnectFail(data.getErrorCode(), data.getErrorMsg());
                }
            }

        });
    }

    /**
     * Built and signed the same way as the request in connect(), differing only in path and
     * response type.
     */
    private void getDeviceP2PInfoByBC(final String deviceId) {
        JsonObject user = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), user.toString());
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);//时间格式
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = sdf.format(new Date(System.currentTimeMillis()));
        Map<String, String> User_Header = new HashMap<>();
        User_Header.put("Date", date);
        User_Header.put("Content-Type", "application/json");
        String AppID = "YOUR_APP_ID";
        String path = "/api/app/getDeviceP2PInfoByBC";
        String resource = path + "?AppId=" + AppID + "&BC=" + bcCode;
        String ssig = SsigTool.getSsig("POST", user.toString(), "application/json", date, resource);
        Server.getAppService().getDeviceP2PInfoByBC(User_Header, AppID, ssig, bcCode, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<P2PInfoResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
                listener.onConnectError(new Exception(e));
            }

            @Override
            public void onNext(P2PInfoResponse data) {
                if (data.getError_code() == 0) {
                    // The LAN list is checked again because it may have filled while the two
                    // requests were in flight; a match skips P2P entirely.
                    List<DMDevice> dmdeviceList = DMCSDK.getInstance().getLanDeviceList();
                    DMDevice lanDevice = isLanContainDevice(dmdeviceList, deviceId);
                    if (lanDevice != null) {
                        //存在局域网列表当中
                        listener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_LAN, lanDevice);
                    } else {
                        //dmsDevice有网络连接，连接远程
                        P2PInitTask initTask = P2PInitTask.getInstance();
                        if (data.getData() != null) {
                            Logger.d("p2PInfoResponse.getData():" + data.getData().getDev_id());
                        } else {
                            Logger.d("p2PInfoResponse getData null");
                        }
                        initTask.init(data.getData().getDev_id(), deviceId, listener, new P2PInitTask.OnP2PInitListener() {
                            @Override
                            public void onInitFinish(int result) {
                                if (result >= 0) {
                                    connectedDevice.setIp("127.0.0.1");
                                    listener.onConnectSuccess(DeviceConnect.ConnectType.CONNECT_REMOTE, connectedDevice);
                                } else {
                                    Logger.d("getDeviceP2PInfoByBC fail:" + result);
                                    listener.onConnectFail(result, "P2P Init Failed");
                                }
                            }
                        });
                        // Later drops of the shared P2P link are reported through onDisconnected.
                        initTask.setTutkStatuChangeListener(new P2PInitTask.StatusListenter() {
                            @Override
                            public void disConnect() {
                                Logger.d("P2P Disconnect");
                                listener.onDisconnected();
                            }
                        });
                    }
                } else {
                    Logger.d("getDeviceP2PInfoByBC fail:" + data.getError_code());
                    listener.onConnectFail(data.getError_code(), data.getError_msg());
                }
            }

        });
    }

    /**
     * Linear search by uuid that returns the first match, or null for a null or empty list or no
     * match; for a list [A, B] and B's id it returns B's entry.
     */
    private DMDevice isLanContainDevice(List<DMDevice> deviceList, String deviceId) {
        if (deviceList == null || deviceList.size() < 1) {
            return null;
        }

        for (DMDevice device : deviceList) {
            if (device.getUuid().equals(deviceId)) {
                return device;
            }
        }

        return null;
    }

    @Override
    public void disconnect() {
        // The guard makes this a no-op when only a LAN connection was made.
        if (P2PInitTask.getInstance().isP2PInited()) {
            P2PInitTask.getInstance().unInit();
        }
    }

    /**
     * Aborts the P2P session instead of uninitializing it, under the same guard as disconnect().
     */
    public void wifiDisconnect() {
        if (P2PInitTask.getInstance().isP2PInited()) {
            P2PInitTask.getInstance().abortP2P();
        }
    }
}
