/*
 * Shows details of the connected storage device and handles device-level actions: firmware update
 * check, sending an error report, editing the nickname, switching device and unbinding. initData
 * fills the name from preferences and, only when App has a host, starts asynchronous requests
 * whose listeners write into the bound views; without a host it hides the rows that need a device.
 * Switching and unbinding both go through pauseAllTasks and then logout, which ends in disconnect.
 * disconnect clears App's connection state, removes the stored auth values and restarts
 * ConnectActivity. The single progress dialog field is shared by all these flows: they show it and
 * later callbacks dismiss it, while the firmware upgrade callbacks replace it before disconnect.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IFWOTAService;
import com.zenribex.dmcsdk.model.DMDeviceInfo;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.DMOtaInfo;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.zenribex.nas.filemanager.BackupTaskManager;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.ErrorSendTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.ForceUpgradeActivity;
import com.zenribex.nas.ui.fragment.NickNameFragment;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.NewUpgradeFwTaskDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.umeng.analytics.MobclickAgent;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.tablemanager.Connector;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeviceInfoFragment extends SupportFragment {
    public static int TAG_SWITCH_DEVICE = 2000;
    public static int TAG_OTA = 2001;
    public static int TAG_UNBIND_DEVICE = 2002;

    @BindView(R.id.tx_fw) TextView fw_ver;
    @BindView(R.id.tx_ip) TextView tx_ip;
    @BindView(R.id.tx_mask) TextView tx_mask;
    @BindView(R.id.tx_mac) TextView tx_mac;
    @BindView(R.id.tx_type) TextView tx_type;
    @BindView(R.id.tx_mcu) TextView tx_mcu;
    @BindView(R.id.layout_mcu) RelativeLayout layout_mcu;
    @BindView(R.id.titleBar) BaseTitleBar titleBar;
    @BindView(R.id.layout_sendError) RelativeLayout layout_sendError;
    @BindView(R.id.tx_device_name) TextView tx_device_name;
    @BindView(R.id.layout_ota) RelativeLayout layout_ota;
    @BindView(R.id.tx_device_nickname) TextView tx_device_nickname;
    @BindView(R.id.more_red_dot) ImageView more_red_dot;

    /**
     * Progress dialog shared by the OTA check, switch and unbind flows and dismissed in their
     * callbacks or in disconnect; the upgrade callbacks assign a new instance, so disconnect
     * dismisses whichever one is current.
     */
    private CircularProgressDialog dialog;

    /**
     * Stores the flag under "HASFWUPDATE", which initData reads to decide whether the red dot next
     * to the update row is shown.
     */
    public static DeviceInfoFragment newInstance(boolean hasFwUpdate) {
        Bundle args = new Bundle();
        args.putBoolean("HASFWUPDATE", hasFwUpdate);
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Created first because the click handlers and callbacks below call setTitle, show and
        // dismiss on this field without a null check.
        dialog = new CircularProgressDialog(_mActivity);
        titleBar.setTitle(getString(R.string.DM_Admin_Set_About_Device))
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(v -> _mActivity.onBackPressedSupport())
                .hideTaskLayout()
                .hideEditLayout();
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        boolean hasFwUpdate = getArguments().getBoolean("HASFWUPDATE");
        if (hasFwUpdate) {
            more_red_dot.setVisibility(View.VISIBLE);
        }
        // The remembered device name comes from local preferences, so it is shown even when no
        // device is connected.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_mActivity);
        String deviceName = preferences.getString("REM_DEVICE", null);
        if (deviceName != null) {
            XLog.p("deviceName:" + deviceName);
            tx_device_name.setText(deviceName);
        }
        // A non-null host means a device is connected; the three requests are independent and
        // their listeners may fill the views in any order.
        if (App.getInstance().getHost() != null) {
            getDeviceNiceName();
            getFwVersion();
            getDeviceInfo();
        } else {
            // Offline case: hides every row that needs data from the device, as well as the
            // error-report and update rows. Switch and unbind stay visible.
            getView().findViewById(R.id.layout_type).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_nickname).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_mac).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_ip).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_mask).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_fw).setVisibility(View.GONE);
            layout_sendError.setVisibility(View.GONE);
            layout_ota.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty nickname shows the "unset" placeholder, which modifyDeviceNickName later
     * compares against. On failure the error is only logged and the text is left as it was.
     */
    public void getDeviceNiceName() {
        App.getInstance().getDeviceUser().getDeviceNickName(new IDeviceUser.NickNameGetListener() {
            @Override public void onGetSuccess(String nickName) {
                if (nickName != null && nickName.length() > 0) {
                    XLog.p("onGetDeviceNickName:" + nickName);
                    tx_device_nickname.setText(nickName);
                } else {
                    tx_device_nickname.setText(R.string.DM_Me_PerCenter_Unset);
                }
            }

            @Override public void onGetFailed(int errorCode) {
                XLog.p("onGetDeviceNickName errorCode:" + errorCode);
            }
        });
    }

    /**
     * The version text set here is what sendError later splits into product and version, so its
     * "product-version" shape matters there. Failures leave the field unchanged.
     */
    public void getFwVersion() {
        App.getInstance().getDeviceUser().getFwVersion(new IDeviceUser.FwVersionGetListener() {
            @Override
            public void onGetSuccess(String ver) {
                fw_ver.setText(ver);
            }

            @Override
            public void onGetFailed(int errorCode) {

            }
        });
    }

    /**
     * A null result or a failure leaves the rows as they are; the MCU value is passed on because
     * whether its row is shown depends on a second request.
     */
    public void getDeviceInfo() {
        App.getInstance().getDeviceUser().getDeviceInfo(new IDeviceUser.DeviceInfoListener() {
            @Override
            public void onGetSuccess(DMDeviceInfo ret) {
                if (ret != null) {
                    tx_ip.setText(ret.getIp());
                    tx_mac.setText(ret.getMac());
                    tx_mask.setText(ret.getMask());
                    tx_type.setText(ret.getType());
                    isSupportMcu(ret.getMcu());
                }
            }

            @Override
            public void onGetFailed(int errorCode) {

            }
        });
    }

    /**
     * Shows the MCU row only when the device reports support for the MCU module, and fills it only
     * when the MCU value is non-null; without support the row is hidden even if a value was
     * returned.
     */
    private void isSupportMcu(String mcu) {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.MCU_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override public void onGetSuccess(boolean isSupport) {
                if (isSupport) {
                    layout_mcu.setVisibility(View.VISIBLE);
                    if (mcu != null) {
                        tx_mcu.setText(mcu);
                    }
                } else {
                    layout_mcu.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The waiting dialog is shown before the request starts and is dismissed in both getOtaInfo
     * callbacks.
     */
    @OnClick(R.id.layout_ota) void checkOtaInfo() {
        dialog.setTitle(R.string.DM_SetUI_Watting);
        dialog.show();
        getOtaInfo();
    }

    /**
     * If the label still shows the "unset" placeholder, the editor gets an empty string rather
     * than the placeholder text. The result comes back through onFragmentResult under request code
     * 1100.
     */
    @OnClick(R.id.layout_nickname) void modifyDeviceNickName() {
        String nick = "";
        if (!tx_device_nickname.getText().equals(getString(R.string.DM_Me_PerCenter_Unset))) {
            nick = tx_device_nickname.getText().toString();
        }
        startForResult(NickNameFragment.newInstance(1, nick), 1100);
    }

    public void getOtaInfo() {
        if (App.getInstance().getHost() != null) {
            String ip = App.getInstance().getHost();
            if (ip.startsWith("127.0.0.1")) {
                ip = "127.0.0.1";
            }
            String lan = "en";
            if (AndroidConfig.isZh()) {
                lan = "zh";
            }
            try {
                App.getInstance().getDeviceConnect().getFwOtaService().checkNewFw(ip, lan, new IFWOTAService.NewFwListener() {
                    @Override public void onGetNewFw(DMOtaInfo ret) {
                        dialog.dismiss();
                        if (ret != null) {
                            // Result handling: a forced update opens ForceUpgradeActivity and
                            // finishes this activity. The updating code only dismisses the dialog.
                            // A result of 0 offers the upgrade dialog. Any other code, or a null
                            // result, shows the no-update snackbar.
                            if (ret.result == DMErrorCode.DM_ERROR_NEED_TO_FORCE_UPDATE) {
                                startActivity(new Intent(_mActivity, ForceUpgradeActivity.class));
                                _mActivity.finish();
                            } else if (ret.result == DMErrorCode.DM_ERROR_FW_UPDATING) {
                                // nothing to show for this result
                            } else if (ret.result == 0) {
                                // The host is read again because it may have been cleared while
                                // the check was running; when it is null the upgrade dialog is
                                // skipped silently.
                                if (App.getInstance().getHost() != null) {
                                    String ip = App.getInstance().getHost();
                                    if (ip.startsWith("127.0.0.1")) {
                                        ip = "127.0.0.1";
                                    }
                                    NewUpgradeFwTaskDialog taskDialog = new NewUpgradeFwTaskDialog(_mActivity, ip, ret);
                                    taskDialog.show(false, new NewUpgradeFwTaskDialog.OnFwUpgradeListener() {
                                        // After the upgrade starts, a fresh waiting dialog is
                                        // shown and pauseAllTasks(true) pauses the stored tasks
                                        // and then disconnects.
                                        @Override public void onFwUpgradeSuccess() {
                                            dialog = new CircularProgressDialog(_mActivity);
                                            dialog.setTitle(R.string.DM_SetUI_Watting);
                                            dialog.show();
                                            pauseAllTasks(true);

                                        }

                                        @Override public void onFwUpgradeFailed(int error) {
                                            // A timeout is handled the same way as success, so the
                                            // app still leaves the device. Any other error leaves
                                            // the screen as it is.
                                            if (error == DMErrorCode.DM_OTA_UPDATE_TIMEOUT) {
                                                dialog = new CircularProgressDialog(_mActivity);
                                                dialog.setTitle(R.string.DM_SetUI_Watting);
                                                dialog.show();
                                                pauseAllTasks(true);
                                            }
                                        }
                                    });
                                }
                            } else {
                                Snackbar.make(layout_ota, R.string.DM_Remind_Set_NoUpdate, Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(layout_ota, R.string.DM_Remind_Set_NoUpdate, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    // A failed check shows the same snackbar as "no update", so the user cannot
                    // tell the two apart.
                    @Override public void onGetFailed(int errorCode) {
                        dialog.dismiss();
                        Snackbar.make(layout_ota, R.string.DM_Remind_Set_NoUpdate, Snackbar.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * disconnect runs when logout succeeds, when it fails, and when there is no device user, so
     * leaving the device never depends on the logout result.
     */
    public void logout() {
        if (App.getInstance().getDeviceUser() != null) {
            App.getInstance().getDeviceUser().logoutDevice(new IDeviceUser.DeviceLogoutListener() {
                @Override public void onLogoutSuccess() {
                    disconnect();
                }

                @Override public void onLogoutFailed(int errorCode) {
                    disconnect();
                }
            });
        } else {
            disconnect();
        }
    }

    /**
     * On an io thread it closes the connection and clears the device user, user service and host
     * in App. Then, on the main thread, it dismisses the dialog, stops FileTaskService and drops
     * AUTHID and AUTHCODE. Putting a null string removes each key. Finally it opens
     * ConnectActivity with gesture set to false and finishes this activity.
     */
    private void disconnect() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override public void call(Subscriber<? super Boolean> subscriber) {
                if (App.getInstance().getDeviceConnect() != null) {
                    App.getInstance().getDeviceConnect().disconnect();
                }
                App.getInstance().setDeviceUser(null);
                App.getInstance().setUserService(null);
                App.getInstance().setHost(null);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean ret) {
                dialog.dismiss();
                _mActivity.stopService(new Intent(_mActivity, FileTaskService.class));
                PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHID", null).apply();
                PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", null).apply();
                Bundle bundle = new Bundle();
                bundle.putBoolean("gesture", false);
                Intent intent = new Intent(_mActivity, ConnectActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                _mActivity.finish();
            }
        });
    }

    /**
     * Splits the firmware text at the first dash; for example "ABC-1.2-3" gives product "ABC" and
     * version "1.2-3". With no dash both stay empty. ErrorSendTask reports either a success flag
     * or an error code, and each has its own result dialog.
     */
    @OnClick(R.id.layout_sendError) void sendError() {
        String tx_fw = fw_ver.getText().toString();
        String product = "";
        String version = "";
        if (tx_fw != null) {
            int index = tx_fw.indexOf("-");
            if (index != -1) {
                product = tx_fw.substring(0, index);
                version = tx_fw.substring(index + 1, tx_fw.length());
            }
        }
        new ErrorSendTask(_mActivity, product, version).execute(new ErrorSendTask.OnErrorSendListener() {
            @Override
            public void onSendFinish(boolean isSuccessful) {
                showErrorSendResultDialog(isSuccessful);
            }

            @Override
            public void onSendErrorCode(int errorCode) {
                showErrorCodeResultDialog(errorCode);
            }
        });
    }

    /**
     * Reloads the nickname after any result from the nickname editor, whatever the request or
     * result code, so a cancelled edit still refreshes the row.
     */
    @Override protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        getDeviceNiceName();
    }

    /**
     * Cancel only closes the dialog. Confirm shows the waiting dialog and records the
     * "Click_Switch" analytics event. It pauses tasks only when connected, passing false so the
     * pause does not itself disconnect, and then logs out. The pause runs in the background with a
     * delay, so logout does not wait for it.
     */
    @OnClick(R.id.layout_switch_device) void switchDevice() {
        MessageDialog dlg = new MessageDialog(_mActivity);
        dlg.setTitleContent(getString(R.string.DM_Remind_Tips));
        dlg.setMessage(getString(R.string.DM_Logout_Remind));
        dlg.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dlg, int which) {

            }
        });
        dlg.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dlg, int which) {
                dialog.setTitle(R.string.DM_SetUI_Watting);
                dialog.show();
                MobclickAgent.onEvent(_mActivity, "Click_Switch");
                if (App.getInstance().getHost() !=null) {
                    pauseAllTasks(false);
                }
                logout();
            }
        });
        dlg.show();
    }

    /**
     * The confirmation text is built from the remembered device name. On confirm, the stored
     * AUTHID is the device id to unbind; when it is missing, the waiting dialog just closes and
     * nothing else happens.
     */
    @OnClick(R.id.layout_unbind_device) void unbindDevice() {
        MessageDialog dlg = new MessageDialog(_mActivity);
        dlg.setTitleContent(getString(R.string.DM_Remind_Tips));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_mActivity);
        String deviceName = preferences.getString("REM_DEVICE", null);
        dlg.setMessage(String.format(getString(R.string.DM_MDNS_Tip_Remove_Binding), deviceName));
        dlg.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dlg, int which) {

            }
        });
        dlg.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dlg, int which) {
                dialog.setTitle(R.string.DM_SetUI_Watting);
                dialog.show();
                String deviceID = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("AUTHID", null);
                if (deviceID == null) {
                    dialog.dismiss();
                } else {
                    unBindDevice(deviceID);
                }
            }
        });

        dlg.show();
    }

    /**
     * Success pauses tasks without disconnecting and then logs out, which disconnects and returns
     * to ConnectActivity. A failure code and an exception are handled the same way: the dialog
     * closes and a toast is shown.
     */
    private void unBindDevice(String deviceID) {
        App.getInstance().getUserService().unBindDevice(deviceID, new UserService.DeviceUnBindListener() {
            @Override
            public void onUnBindFail(int errorCode, String errMsg) {
                dialog.dismiss();
                Toast.makeText(_mActivity, R.string.DM_Toast_Unbind_Fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnBindSuccess() {
                pauseAllTasks(false);
                logout();
            }

            @Override
            public void onUnBindError(Exception e) {
                dialog.dismiss();
                Toast.makeText(_mActivity, R.string.DM_Toast_Unbind_Fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On an io thread it clears the upload, download and backup managers and posts three
     * cancel-current events. In a single database transaction it then marks every stored task with
     * status "2" or "0" as paused. The result reaches the main thread about one second later. Only
     * when isFwUpdate is true does it then call disconnect.
     */
    private void pauseAllTasks(boolean isFwUpdate) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override public void call(Subscriber<? super Integer> subscriber) {
                UploadTaskManager.getInstance().clear();
                DownloadTaskManager.getInstance().clear();
                BackupTaskManager.getInstance().clear();
                BusProvider.getBus().post(new TaskCancelCurrentEvent(2, 0));
                BusProvider.getBus().post(new TaskCancelCurrentEvent(0, 0));
                BusProvider.getBus().post(new TaskCancelCurrentEvent(1, 0));
                // The finally block ends the transaction in every case; updates are committed only
                // if setTransactionSuccessful was reached, so an exception in the loop rolls back
                // all the status changes.
                Connector.getDatabase().beginTransaction();
                try {
                    List<DMTask> tasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskstatus in (?,?)", "2", "0");
                    if (tasks != null && tasks.size() > 0) {
                        for (DMTask task : tasks) {
                            task.setTaskStatus(DMTask.DMTask_Status_Pause);
                            task.setTaskErrorCode(DMTask.DMTask_CODE_SUCCESS);
                            // setToDefault makes LitePal's update also write the error-code column
                            // back to its default, which update would otherwise skip for a
                            // default-valued field.
                            task.setToDefault("taskErrorCode");
                            task.update(task.getId());
                            Logger.d("pauseAllTasks", "pausetask");
                        }
                    }
                    Connector.getDatabase().setTransactionSuccessful();
                } finally {
                    Connector.getDatabase().endTransaction();
                }
                subscriber.onNext(0);
                subscriber.onCompleted();
            }
        }).delay(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override public void call(Integer ret) {
                if (isFwUpdate) {
                    disconnect();
                }
            }
        });
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_device_info;
    }

    /**
     * The local variable hides the progress-dialog field, so showing this result leaves that
     * dialog untouched.
     */
    private void showErrorSendResultDialog(boolean isSuccessful) {
        MessageDialog dialog = new MessageDialog(_mActivity, 1);
        dialog.setLeftBtnMessage(getString(R.string.DM_Control_Definite));
        if (isSuccessful) {
            dialog.setTitleContent(getString(R.string.DM_About_Remind_Send_Done));
            dialog.setMessage(getString(R.string.DM_About_Remind_Send_Done_Tip));
        } else {
            dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
            dialog.setMessage(getString(R.string.DM_Network_Remind_Anomaly));
        }
        dialog.show();
    }

    /**
     * Code 0 shows the success text, a cancelled task shows the "operation stopped" text, and
     * every other code shows the network-anomaly text.
     */
    private void showErrorCodeResultDialog(int errCode) {
        MessageDialog dialog = new MessageDialog(_mActivity, 1);
        dialog.setLeftBtnMessage(getString(R.string.DM_Control_Definite));
        if (errCode == 0) {
            dialog.setTitleContent(getString(R.string.DM_About_Remind_Send_Done));
            dialog.setMessage(getString(R.string.DM_About_Remind_Send_Done_Tip));
        } else if (errCode == DMErrorCode.DM_ERROR_TASK_CANCELED) {
            dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
            dialog.setMessage(getString(R.string.DM_Remind_Operate_Stop));
        } else {
            dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
            dialog.setMessage(getString(R.string.DM_Network_Remind_Anomaly));
        }
        dialog.show();
    }
}
