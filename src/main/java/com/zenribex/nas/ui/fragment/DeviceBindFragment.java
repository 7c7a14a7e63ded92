/*
 * Shows the account's bound devices in online and offline groups and lets the user log into,
 * unbind or restart one of them. initData loads the list through the user service and wires the
 * adapter callbacks. Tapping an online device starts a LoginTask whose listener either opens the
 * main screen or opens a setup or repair screen chosen by the device status; an offline device
 * goes straight to the main screen in offline mode. DevicePrepareEvent bus events steer the
 * pending loginTask by status code. The loginTask field is shared by connectDevice, the event
 * subscriber, gotoMain and the add-device button, and is cleared whenever the screen hands off
 * elsewhere.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.classic.common.MultipleStatusView;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.BindDeviceAdapter;
import com.zenribex.nas.event.DevicePrepareEvent;
import com.zenribex.nas.model.DMDeviceSticky;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.task.DeviceRestartTask;
import com.zenribex.nas.task.LoginTask;
import com.zenribex.nas.ui.activity.DevicePrepareFailActivity;
import com.zenribex.nas.ui.activity.DiskChangeSelectActivity;
import com.zenribex.nas.ui.activity.DiskExtendInfoActivity;
import com.zenribex.nas.ui.activity.DiskInitInfoActivity;
import com.zenribex.nas.ui.activity.ForceUpgradeActivity;
import com.zenribex.nas.ui.activity.InitProgressActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.ReportErrorActivity;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.stickheader.StickyHeaderLayoutManager;
import com.zenribex.nas.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DeviceBindFragment extends SupportFragment {

    @BindView(R.id.btn_refresh)
    Button btn_refresh;
    @BindView(R.id.btn_refresh_devices)
    Button btn_refresh_devices;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.statusview)
    MultipleStatusView statusView;
    @BindView(R.id.tx_deviceSelect)
    TextView tx_deviceSelect;

    private UserService userService;
    private BindDeviceAdapter deviceAdapter;
    private CircularProgressDialog loadingDialog;


    /**
     * The login in progress, kept so that bus events can resume it; while it is null,
     * DevicePrepareEvent events are ignored.
     */
    private LoginTask loginTask;

    /**
     * Creates the fragment with an empty arguments bundle, since the screen needs no input.
     */
    public static DeviceBindFragment newInstance() {
        Bundle args = new Bundle();

        DeviceBindFragment fragment = new DeviceBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_bind;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * loadingDialog and userService are assigned before getBindDevices is called because that
     * method shows the dialog and calls the service.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        tx_deviceSelect.setText(R.string.DM_MDNS_Bindlist_MyDevice);
        loadingDialog = new CircularProgressDialog(_mActivity);
        userService = App.getInstance().getUserService();
        getBindDevices();
        deviceAdapter = new BindDeviceAdapter(_mActivity);
        deviceAdapter.setDeviceClickListener(new BindDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onBindDevice(DMDevice device) {

                loadingDialog.setTitle(_mActivity.getText(R.string.DM_Login_Remind_Logging_Device));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Only online devices go through a login; an offline device skips it, so the
                // dialog just shown is dismissed at once and the main screen opens with offline
                // set to true.
                if(device.isOnline()){
                    connectDevice(device);
                }else {
                    loadingDialog.dismiss();
                    gotoMain(true);
                }

            }

            @Override
            public void onUnBindDevice(String deviceName, final String deviceID) {
                MessageDialog dlg = new MessageDialog(_mActivity);
                dlg.setTitleContent(getString(R.string.DM_Remind_Tips));
                dlg.setMessage(String.format(getString(R.string.DM_MDNS_Tip_Remove_Binding), deviceName));
                // The cancel handler is empty, so choosing cancel sends no unbind request.
                dlg.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {

                    }
                });
                dlg.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        loadingDialog.setTitle(R.string.DM_SetUI_Watting);
                        loadingDialog.show();
                        MobclickAgent.onEvent(_mActivity, "Click_Unbind");
                        // On success the list is reloaded rather than the item removed locally;
                        // getBindDevices shows the loading dialog again and dismisses it in each
                        // of its callbacks, which also closes the dialog shown here.
                        userService.unBindDevice(deviceID, new UserService.DeviceUnBindListener() {
                            @Override
                            public void onUnBindFail(int errorCode, String errorMessage) {
                                loadingDialog.dismiss();
                                Toast.makeText(_mActivity, R.string.DM_Toast_Unbind_Fail, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onUnBindSuccess() {
                                getBindDevices();

                            }

                            @Override
                            public void onUnBindError(Exception e) {
                                loadingDialog.dismiss();
                                Toast.makeText(_mActivity, R.string.DM_Toast_Unbind_Fail, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });
                dlg.show();
            }

            @Override
            public void onRestartDevice(DMDevice device) {
                // A successful restart reloads the list so the device's new state is shown; no
                // failure listener is passed, so a failed restart leaves the list as it is.
                new DeviceRestartTask(_mActivity, device).execute(new DeviceRestartTask.DeviceRestartListener() {
                    @Override
                    public void onRestartSuccess() {
                        getBindDevices();
                    }
                });
            }
        });
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(deviceAdapter);

        // bindToLifecycle ends the subscription with the fragment's lifecycle, and observeOn moves
        // handling to the main thread because the handlers touch the dialog and the Snackbar.
        BusProvider.getBus()
                .toObservable(DevicePrepareEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent event) {
                        Logger.d("DeviceBindFragment here");
                        // Status 0 makes the task query the device status, -1 makes it retry the
                        // login, and any other value ends the attempt with a failure Snackbar; the
                        // task itself is kept in every branch.
                        if(loginTask!=null) {
                            if (event.status == 0) {
                                loginTask.getDeviceStatus();
                            } else if (event.status == -1) {
                                loginTask.loginDevice();
                            } else {
                                loadingDialog.dismiss();
                                Snackbar.make(statusView, R.string.DM_MDNS_Device_Login_Fail, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Shows the loading dialog and replaces the whole list; fail and error results are handled the
     * same way: error view, with the main button relabelled to rescan.
     */
    private void getBindDevices() {
        loadingDialog.show();
        userService.getBindDeviceInfoList(new UserService.GetBindDeviceListener() {
            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                statusView.showError();
                btn_refresh.setText(R.string.DM_MDNS_Btn_Rescan);

            }

            @Override
            public void onGetSuccess(List<DMDevice> devices) {
                loadingDialog.dismiss();
                // With a non-empty list both sections are always added, even if one is empty: for
                // example 3 online and 0 offline devices give an online section of 3 and an
                // offline section of 0.
                if (devices.size() > 0) {
                    statusView.showContent();
                    btn_refresh.setVisibility(View.VISIBLE);
                    btn_refresh.setText(R.string.DM_MDNS_Btn_Add_New);
                    btn_refresh_devices.setVisibility(View.VISIBLE);
                    List<DMDeviceSticky> data = new ArrayList<>();

                    List<DMDevice> onlines = new ArrayList<>();
                    List<DMDevice> offlines = new ArrayList<>();
                    for (DMDevice bean : devices) {
                        if (bean.isOnline()) {
                            onlines.add(bean);
                        } else {
                            offlines.add(bean);
                        }
                    }
                    Logger.d("onlines:" + onlines.size());
                    Logger.d("offlines:" + offlines.size());

                    DMDeviceSticky online = new DMDeviceSticky(true, onlines);
                    DMDeviceSticky offline = new DMDeviceSticky(false, offlines);
                    data.add(online);
                    data.add(offline);

                    deviceAdapter.setData(data);
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    // An empty list turns the main button into an add-device action;
                    // btn_refresh_devices is not made visible here, so after a manual refresh it
                    // stays hidden.
                    statusView.showEmpty();
                    btn_refresh.setText(R.string.DM_MDNS_Add_Device);
                }
            }

            @Override
            public void onGetError(Exception e) {
                loadingDialog.dismiss();
                statusView.showError();
                btn_refresh.setText(R.string.DM_MDNS_Btn_Rescan);
            }
        });
    }

    /**
     * The task that execute returns is stored in loginTask so the DevicePrepareEvent subscriber
     * can call getDeviceStatus or loginDevice on it later.
     */
    private void connectDevice(DMDevice device) {
        loginTask = new LoginTask(_mActivity, userService, device).execute(new LoginDeviceListener() {
            @Override
            public void onLoginDeviceSuccess(boolean online) {
                loadingDialog.dismiss();
                // The listener reports online, while gotoMain takes offline, hence the negation:
                // online true opens the main screen in online mode.
                gotoMain(!online);
            }

            @Override
            public void onLoginProgressChange(int progress) {

            }

            @Override
            public void onDeviceNotReady(DMDeviceStatusInfo info) {
                // Force update and the disk change, extend and init screens receive the full
                // status info; the in-progress and failure screens receive only the status's int
                // value. Any other status starts nothing, but the dialog is still dismissed, and
                // loginTask stays set so that later events can continue the login.
                DeviceStatus status = info.getStatus();
                Intent intent = null;
                if (status == DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE) {
                    intent = new Intent(_mActivity, ForceUpgradeActivity.class);
                    intent.putExtra("DeviceStatusInfo", info);
                } else if (status == DeviceStatus.DEVICE_DB_IS_UPDATING ||
                        status == DeviceStatus.DEVICE_FW_IS_UPDATING ||
                        status == DeviceStatus.DEVICE_DISK_INITING ||
                        status == DeviceStatus.DEVICE_DISK_DATA_SYNCING) {
                    intent = new Intent(_mActivity, InitProgressActivity.class);
                    intent.putExtra("DeviceStatus", status.getValue());
                } else if (status == DeviceStatus.DEVICE_DB_IS_DAMAGE ||
                        status == DeviceStatus.DEVICE_DISK_IS_NULL ||
                        status == DeviceStatus.DEVICE_DISK_RAID_ERROR) {
                    intent = new Intent(_mActivity, DevicePrepareFailActivity.class);
                    intent.putExtra("DeviceStatus", status.getValue());
                } else if (status == DeviceStatus.DEVICE_DISK_NEED_DATA_SYNC) {
                    intent = new Intent(_mActivity, DiskChangeSelectActivity.class);
                    intent.putExtra("DeviceStatusInfo", info);
                } else if (status == DeviceStatus.DEVICE_DISK_CAN_EXTEND) {
                    intent = new Intent(_mActivity, DiskExtendInfoActivity.class);
                    intent.putExtra("DeviceStatusInfo", info);
                } else if (status == DeviceStatus.DEVICE_DISK_NEED_INIT) {
                    intent = new Intent(_mActivity, DiskInitInfoActivity.class);
                    intent.putExtra("DeviceStatusInfo", info);
                }

                if(intent!=null) {
                    startActivity(intent);
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onLoginDeviceFailed(int errorCode) {
                // Dialog and Snackbar are touched only while the fragment is attached; a failure
                // reported after it is detached is dropped without any message.
                if (isAdded()) {
                    loadingDialog.dismiss();
                    Snackbar.make(statusView, R.string.DM_MDNS_Device_Login_Fail, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick(R.id.btn_refresh)
    public void onBtnClick() {
        // 0/2: list shown or empty -> add a device; 3: error -> rescan
        switch (statusView.getViewStatus()) {
            case 0:
            case 2:


                // Before the binding flow starts, the current device connection is closed and
                // loginTask is cleared so that stray DevicePrepareEvent events cannot drive the
                // abandoned login; any other view status leaves the click without effect.
                DeviceConnect connect = App.getInstance().getDeviceConnect();
                if(connect!=null){
                    connect.disconnect();
                }

                loginTask = null;
                start(BindTypeSelectFragment.newInstance());
                break;
            case 3:
                getBindDevices();
                break;
        }
    }

    @OnClick(R.id.btn_refresh_devices)
    void refreshDeiveList() {
        // The button is hidden while reloading and becomes visible again only when the reload
        // returns at least one device.
        btn_refresh_devices.setVisibility(View.GONE);
        getBindDevices();
    }

    /**
     * Opens the error-report screen on top of this one without leaving the fragment.
     */
    @OnClick(R.id.btn_help)
    void getHelp() {
        startActivity(new Intent(_mActivity, ReportErrorActivity.class));
    }

    /**
     * Opens the download list for result with request code 0; onFragmentResult runs when it
     * returns.
     */
    @OnClick(R.id.btn_dowmload)
    void getDownload() {
        startForResult(MyDownloadFragment.newInstance(), 0);
    }

    /**
     * In online mode the connection listener is cleared before leaving this screen; offline mode
     * leaves the connection untouched. loginTask is cleared in both modes, and the main screen
     * opens only while the fragment is attached.
     */
    private void gotoMain(boolean offLine){
        if(!offLine){
            App.getInstance().getDeviceConnect().setDeviceConnectListener(null);
        }
        loginTask = null;
        if(isAdded()){
            Intent intent = new Intent(_mActivity, MainActivity.class);
            // MainActivity reads the OFFLINE extra to learn which mode it was opened in.
            intent.putExtra("OFFLINE", offLine);
            startActivity(intent);
            // Finishing the hosting activity keeps Back on the main screen from returning to the
            // device list.
            _mActivity.finish();
        }
    }


    /**
     * On return from a fragment started for result, such as the download list, the translucent
     * status bar is applied again and any audio still playing in AodPlayer is stopped.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {//app回来
        super.onFragmentResult(requestCode, resultCode, data);
        StatusBarUtil.translucentBar(_mActivity, true);
        if(AodPlayer.getInstance().getIsPlaying()){
            AodPlayer.getInstance().stop();
        }
    }




}
