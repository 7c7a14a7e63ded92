/*
 * Re-establishes the connection that LoginTask stored in App after a network change, optionally
 * showing a non-cancellable progress dialog meanwhile. execute shows the dialog, stores the
 * listener and reconnects. The chain then reads the device status, logs in, and fetches the
 * hidden-space bucket and the bucket list, with no bind step. Each failure path dismisses the
 * dialog before reporting to the listener, and success dismisses it only once the bucket list
 * arrives. Unlike LoginTask, the host is updated after the bucket list, and nothing is written to
 * shared preferences.
 */
package com.zenribex.nas.task;

import android.content.Context;

import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.util.AndroidConfig;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 处理网络类型变更
 */
public class NetworkChangeTask {
    /**
     * Used to build the dialog, read strings and obtain the device identifier passed at login.
     */
    private Context context;
    /***
     *  重连进度框
     */
    private CircularProgressDialog mDialog;
    /**
     * Gets progress values 60, 80 and 100 and the final result; null checks make it optional.
     */
    private LoginDeviceListener listener;
    /**
     * Taken from App rather than created here, so this task needs a connection stored by an
     * earlier LoginTask.
     */
    private DeviceConnect deviceConnect;
    private IDeviceUser deviceUser;
    /**
     * Stays true with the single-argument constructor.
     */
    private boolean isShowDialog = true;

    public NetworkChangeTask(Context context) {
        this.context = context;
    }

    public NetworkChangeTask(Context context, boolean isShowDialog) {
        this.context = context;
        this.isShowDialog = isShowDialog;
    }

    /**
     * The dialog is shown before the reconnect starts, so it stays visible for the whole chain.
     */
    public NetworkChangeTask execute(LoginDeviceListener listener) {
        showReconnectDialog(isShowDialog);
        this.listener = listener;
        reConnectDevice();
        return this;
    }

    /**
     * Creates the dialog once and reuses it if execute runs again on the same task. When isShow is
     * false, mDialog stays null and every later dismiss is skipped.
     */
    private void showReconnectDialog(boolean isShow) {
        if (isShow) {
            if (mDialog == null) {
                mDialog = new CircularProgressDialog(context);
            }
            mDialog.setTitle(context.getString(R.string.DM_Remind_Network_Change));
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    private void reConnectDevice() {
        // This reuses the connection that LoginTask stored in App. When none is stored, the dialog
        // is closed and the listener is told the login failed with -1.
        deviceConnect = App.getInstance().getDeviceConnect();
        if (deviceConnect != null) {
            deviceConnect.setDeviceConnectListener(new DeviceConnect.DeviceConnectListener() {
                /**
                 * 连接成功
                 */
                @Override
                public void onConnected() {
                    if (listener != null) {
                        listener.onLoginProgressChange(60);
                    }
                    // Unlike LoginTask, the connection is not stored in App again, since it
                    // already came from there.
                    getDeviceStatus();
                }

                /**
                 * 当前ip重连成功
                 */
                @Override
                public void onReconnected() {

                }

                /**
                 * 设备连接错误
                 *
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(int errorCode) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onLoginDeviceFailed(errorCode);
                    }
                }

                /**
                 * 设备断开连接
                 */
                @Override
                public void onDisconnected() {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (listener != null) {
                        // A disconnect is reported as -2 here, unlike the -1 used when no
                        // connection is stored or a step fails without a code.
                        listener.onLoginDeviceFailed(-2);
                    }
                }
            });
            // 建立连接
            deviceConnect.connect();
        } else {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (listener != null) {
                listener.onLoginDeviceFailed(-1);
            }
        }
    }

    /**
     * Uses the same status rules as LoginTask, except that DEVICE_OK always goes straight to
     * login. A not-ready status closes the dialog and passes the status to onDeviceNotReady.
     */
    public void getDeviceStatus() {
        deviceConnect.getDeviceStatus(new DeviceConnect.DeviceStatusListener() {
            /**
             * 获取设备状态失败
             *
             * @param errorCode 错误码
             */
            @Override
            public void onGetFail(int errorCode) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (listener != null) {
                    listener.onLoginDeviceFailed(errorCode);
                }
            }

            /**
             * 获取设备状态成功
             *
             * @param status 设备状态
             */
            @Override
            public void onGetSuccess(DMDeviceStatusInfo status) {
                if (status == null) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onLoginDeviceFailed(-1);
                    }
                } else {
                    if (status.getStatus() == DeviceStatus.DEVICE_OK) {
                        loginDevice();
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onDeviceNotReady(status);
                        }
                    }

                }
            }
        });
    }

    /**
     * 登录设备
     */
    public void loginDevice() {
        // Passes AndroidConfig.getIMEI(context) with the connection's device info, as LoginTask
        // does. On success the dialog stays open until getBucketList closes it.
        try {
            // 通过连接接口，获取IDeviceUser，进行设备帐号登陆以及设备用户相关的操作
            deviceUser = deviceConnect.getDeviceUser();

            // 调用IDeviceUser的loginDevice方法，实现对已绑定设备帐号登陆
            deviceUser.loginDevice(deviceConnect.getDeviceInfo(), AndroidConfig.getIMEI(context), new IDeviceUser.DeviceLoginListener() {
                /**
                 * 登陆成功
                 *
                 * @param sessionToken  session id
                 * @param authCode 设备用户身份的认证码
                 */
                @Override
                public void onLoginSuccess(long sessionToken, String authCode) {
                    // The hidden-space and bucket-list requests start together; the 80 reported
                    // here is followed by 100 only if the bucket list arrives.
                    getHideSpaceInfo();
                    getBucketList();
                    if (listener != null) {
                        listener.onLoginProgressChange(80);
                    }
                }

                /**
                 * 登陆失败
                 *
                 * @param errorCode 错误码
                 */
                @Override
                public void onLoginFailed(int errorCode) {
                    // 登陆失败，将错误码交给监听者处理
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onLoginDeviceFailed(errorCode);
                    }
                }
            });


        } catch (DeviceNotConnectedException e) {
            // The dialog is closed, and the listener is told the login failed with -1.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            e.printStackTrace();
            if (listener != null) {
                listener.onLoginDeviceFailed(-1);
            }
        }

    }

    /**
     * A failure here is only logged and leaves both the dialog and the listener untouched.
     */
    private void getHideSpaceInfo() {
        try {
            deviceUser = deviceConnect.getDeviceUser();
            deviceUser.getStorageService().getHideSpace().getHideSpaceBucketInfo(new IHideSpace.HideSpaceBucketInfoListener() {
                @Override
                public void onGetSuccess(DMHideSpaceInfo hideSpaceInfo) {
                    App.getInstance().setHideSpaceBucket(hideSpaceInfo.getBucketId());
                }

                @Override
                public void onGetFailed(int error) {
                    Logger.d("获取隐藏空间信息失败：" + error);
                }
            });
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the bucket query on an io thread and handles the result on the main thread. There the
     * dialog is dismissed, App is updated and the listener is told.
     */
    private void getBucketList() {
        Observable.create(new Observable.OnSubscribe<List<DMBucketInfo>>() {
            @Override
            public void call(Subscriber<? super List<DMBucketInfo>> subscriber) {
                IStorageService storageService = deviceUser.getStorageService();
                // 调用IStorageService的getBucketList方法，查询设备的bucket列表
                List<DMBucketInfo> bucketInfoList = storageService.getBucketList();
                subscriber.onNext(bucketInfoList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMBucketInfo>>() {
                    @Override
                    public void call(List<DMBucketInfo> bucketInfoList) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        App.getInstance().setBuckets(bucketInfoList);
                        DeviceConnect.ConnectType type = deviceConnect.getConnectType();
                        if (type == DeviceConnect.ConnectType.CONNECT_LAN) {
                            App.getInstance().setHost(deviceConnect.getDeviceInfo().getIp());
                        } else if (type == DeviceConnect.ConnectType.CONNECT_REMOTE) {
                            App.getInstance().setHost(deviceConnect.getDeviceInfo().getIp() + ":8080");
                        }
                        if (listener != null) {
                            listener.onLoginProgressChange(100);
                            listener.onLoginDeviceSuccess(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any query error closes the dialog and is reported as -1.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onLoginDeviceFailed(-1);
                        }
                    }
                });
    }
}
