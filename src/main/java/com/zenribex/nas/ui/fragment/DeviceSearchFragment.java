/*
 * Lists NAS devices, either from the SDK's LAN scan or a single device looked up by a BC code in
 * the arguments, and logs into the one the user taps. initData builds the adapter, picks the
 * device source and subscribes to DevicePrepareEvent, which drives the LoginTask that
 * connectDevice stores. A successful login goes on to checkAdminPassword, which either pushes
 * ForceModifyAdminPwdFragment or opens MainActivity and finishes the host activity. A device that
 * is not ready is routed to an activity matching its status. The shared loadingDialog is shown
 * before each lookup or login and dismissed in the result callbacks.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;

import com.classic.common.MultipleStatusView;
import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.SearchDeviceAdapter;
import com.zenribex.nas.event.DevicePrepareEvent;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.task.LoginTask;
import com.zenribex.nas.ui.activity.DevicePrepareFailActivity;
import com.zenribex.nas.ui.activity.DiskChangeSelectActivity;
import com.zenribex.nas.ui.activity.DiskExtendInfoActivity;
import com.zenribex.nas.ui.activity.DiskInitInfoActivity;
import com.zenribex.nas.ui.activity.ForceUpgradeActivity;
import com.zenribex.nas.ui.activity.InitProgressActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.ReportErrorActivity;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DeviceSearchFragment extends SupportFragment {

    @BindView(R.id.statusview)
    MultipleStatusView statusView;
    @BindView(R.id.btn_refresh)
    Button btn_refresh;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tx_deviceSelect)
    TextView tx_deviceSelect;
    private SearchDeviceAdapter searchDeviceAdapter;
    private UserService userService;
    /**
     * Set on each accepted tap, just before the login for that device starts.
     */
    private DMDevice mDevice;
    /**
     * Null means LAN mode; non-null means the list holds the single device found for this BC code.
     */
    private String mBcCode;
    private boolean logined;
    /**
     * Shared by initial loading, refresh and login, so every result path must dismiss it or it
     * stays on screen.
     */
    private CircularProgressDialog loadingDialog;
    /**
     * Null until the first accepted tap, and the DevicePrepareEvent subscriber ignores events
     * while it is null.
     */
    private LoginTask loginTask;
    /**
     * Puts an empty Bundle so getArguments() in initData is non-null; getString("BCCODE") then
     * returns null and the fragment lists LAN devices.
     */
    public static DeviceSearchFragment newInstance() {

        Bundle args = new Bundle();

        DeviceSearchFragment fragment = new DeviceSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }
    public static DeviceSearchFragment newInstance(String bcCode) {

        Bundle args = new Bundle();
        // Stored under the same key initData reads, which switches the fragment to lookup by BC
        // code.
        args.putString("BCCODE",bcCode);
        DeviceSearchFragment fragment = new DeviceSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Shown at once; both getLanDevices and getDeviceInfoByBc dismiss it on every branch.
        loadingDialog = new CircularProgressDialog(_mActivity);
        loadingDialog.show();
        userService = App.getInstance().getUserService();
        searchDeviceAdapter = new SearchDeviceAdapter(_mActivity);
        searchDeviceAdapter.setRecItemClick(new RecyclerItemCallback<DMDevice, SearchDeviceAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMDevice model, int tag, SearchDeviceAdapter.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                // An offline device only gets a toast; any other tap records the device, shows the
                // dialog again and starts a login.
                if (model != null && !model.isOnline()) {
                    Toast.makeText(_mActivity,R.string.DM_Bind_Fail_Device_Offline,Toast.LENGTH_SHORT).show();
                }
                else
                {
                    mDevice = model;
                    loadingDialog.show();
                    connectDevice(model);
                }
            }
        });
        statusView.showContent();
        // The same null check decides the source again in onBtnClick, so initial load and refresh
        // stay consistent.
        mBcCode = getArguments().getString("BCCODE");
        recyclerView.setAdapter(searchDeviceAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        if (mBcCode != null) {
            getDeviceInfoByBc(mBcCode);
        } else {
            getLanDevices();
        }
        // Bound to the fragment lifecycle so the subscription ends with the fragment, and observed
        // on the main thread because the handler touches the dialog and Snackbar.
        BusProvider.getBus().toObservable(DevicePrepareEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent devicePrepareEvent) {
                        Logger.d("DeviceSearchFragment here");
                        if(loginTask != null)
                        {
                            // Status 0 asks the current task for the device status, -1 retries the
                            // login, and any other value, for example 2, ends the attempt with a
                            // login-failed Snackbar.
                            if(devicePrepareEvent.status == 0)
                            {
                                loginTask.getDeviceStatus();
                            }
                            else if(devicePrepareEvent.status == -1)
                            {
                                loginTask.loginDevice();
                            }
                            else
                            {
                                loadingDialog.dismiss();
                                Snackbar.make(statusView,R.string.DM_MDNS_Device_Login_Fail,Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    /**
     * Repeats the source lookup from initData; the button stays hidden until a failure branch
     * makes it visible again.
     */
    @OnClick(R.id.btn_refresh)
    public void onBtnClick() {
        loadingDialog.show();
        btn_refresh.setVisibility(View.GONE);
        if (mBcCode != null) {
            getDeviceInfoByBc(mBcCode);
        } else {
            getLanDevices();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_search;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Success shows a one-item list and hides the refresh button; both the fail and error
     * callbacks show the empty state, a refresh button and a help text that opens a help page in
     * WebActivity.
     */
    private void getDeviceInfoByBc(String bcCode) {

        userService.getDeviceInfoByBC(bcCode, new UserService.DeviceInfoListener() {
            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                statusView.showEmpty();
                btn_refresh.setVisibility(View.VISIBLE);
                // The help text view lives inside the status view's empty layout, so it is looked
                // up there after showEmpty.
                TextView tx_help = (TextView) statusView.findViewById(R.id.tx_help);
                String text = getString(R.string.DM_Error_Help);
                tx_help.setText(Html.fromHtml(text));
                tx_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(_mActivity, WebActivity.class);
                        intent.putExtra("URL", "https://help.example/document/65.html?contentOnly");
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onGetSuccess(DMDevice device) {
                loadingDialog.dismiss();
                // The adapter takes a list, so the single found device is wrapped in a one-element
                // list.
                List<DMDevice> devices = new ArrayList<>();
                devices.add(device);
                statusView.showContent();
                searchDeviceAdapter.setData(devices);
                System.out.println("getDeviceInfoByBc len:" + devices.size());
                btn_refresh.setVisibility(View.GONE);
            }

            @Override
            public void onGetError(Exception exception) {
                loadingDialog.dismiss();
                statusView.showEmpty();
                btn_refresh.setVisibility(View.VISIBLE);
                TextView tx_help = (TextView) statusView.findViewById(R.id.tx_help);
                String text = getString(R.string.DM_Error_Help);
                tx_help.setText(Html.fromHtml(text));
                tx_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(_mActivity, WebActivity.class);
                        intent.putExtra("URL", "https://help.example/document/65.html?contentOnly");
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Reads the SDK's LAN device list synchronously; a null list and an empty list both lead to
     * the empty state with refresh and help.
     */
    private void getLanDevices() {
        List<DMDevice> devices = DMCSDK.getInstance().getLanDeviceList();
        if (devices != null && devices.size() > 0) {
            System.out.println("getLanDevices:" + devices.size());
            statusView.showContent();
            searchDeviceAdapter.setData(devices);
            loadingDialog.dismiss();
        } else {
            statusView.showEmpty();
            btn_refresh.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();
            TextView tx_help = (TextView) statusView.findViewById(R.id.tx_help);
            String text = getString(R.string.DM_Error_Help);
            tx_help.setText(Html.fromHtml(text));
            tx_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_mActivity, WebActivity.class);
                    intent.putExtra("URL", "https://help.example/document/65.html?contentOnly");
                    startActivity(intent);
                }
            });
        }
    }
    private void connectDevice(DMDevice device) {
        // The task is kept in loginTask so DevicePrepareEvent can later ask it for the device
        // status or to log in again.
        loginTask = new LoginTask(_mActivity, userService, device, true).execute(new LoginDeviceListener() {
            @Override
            public void onLoginProgressChange(int progress) {

            }

            @Override
            public void onLoginDeviceSuccess(boolean b) {
                // The loading dialog stays up here; checkAdminPassword dismisses it once the
                // password state is known.
                checkAdminPassword();
            }

            @Override
            public void onDeviceNotReady(DMDeviceStatusInfo statusInfo) {
                // Each status picks one activity: force upgrade, progress, failure, sync choice,
                // extend or init. The first four groups pass the status's int value or the whole
                // statusInfo as shown; any status not listed leaves intent null, so no screen
                // opens and the user stays on the list with the dialog closed.
                loadingDialog.dismiss();
                // Route to the screen that handles the device's current state
                DeviceStatus deviceStatus = statusInfo.getStatus();
                Intent intent = null;
                if (deviceStatus == DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE) {
                    intent = new Intent(_mActivity, ForceUpgradeActivity.class);
                    intent.putExtra("DeviceStatusInfo", statusInfo);
                } else if (deviceStatus == DeviceStatus.DEVICE_DB_IS_UPDATING ||
                        deviceStatus == DeviceStatus.DEVICE_FW_IS_UPDATING ||
                        deviceStatus == DeviceStatus.DEVICE_DISK_INITING ||
                        deviceStatus == DeviceStatus.DEVICE_DISK_DATA_SYNCING
                        ) {
                    intent = new Intent(_mActivity, InitProgressActivity.class);
                    intent.putExtra("DeviceStatus", deviceStatus.getValue());
                } else if (deviceStatus == DeviceStatus.DEVICE_DB_IS_DAMAGE ||
                        deviceStatus == DeviceStatus.DEVICE_DISK_IS_NULL ||
                        deviceStatus == DeviceStatus.DEVICE_DISK_RAID_ERROR) {
                    intent = new Intent(_mActivity, DevicePrepareFailActivity.class);
                    intent.putExtra("DeviceStatus", deviceStatus.getValue());
                } else if (deviceStatus == DeviceStatus.DEVICE_DISK_NEED_DATA_SYNC) {
                    intent = new Intent(_mActivity, DiskChangeSelectActivity.class);
                    intent.putExtra("DeviceStatusInfo", statusInfo);
                } else if (deviceStatus == DeviceStatus.DEVICE_DISK_CAN_EXTEND) {
                    intent = new Intent(_mActivity, DiskExtendInfoActivity.class);
                    intent.putExtra("DeviceStatusInfo", statusInfo);
                } else if (deviceStatus == DeviceStatus.DEVICE_DISK_NEED_INIT) {
                    intent = new Intent(_mActivity, DiskInitInfoActivity.class);
                    intent.putExtra("DeviceStatusInfo", statusInfo);
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }

            @Override
            public void onLoginDeviceFailed(int errorCode) {
                // UI work is skipped when the fragment is no longer attached.
                if (isAdded())
                {
                    loadingDialog.dismiss();
                    // A bind refusal gets an explanatory dialog, an offline device gets the
                    // offline message, and every other code gets the generic login-failed
                    // Snackbar.
                    if(errorCode == DMErrorCode.DM_ERROR_NOT_ALLOW_BIND)
                    {
                        showNotAllowBindDialog();
                    }
                    else if(errorCode == DMErrorCode.DM_Device_Offline)
                    {
                        Snackbar.make(statusView,R.string.DM_Bind_Fail_Device_Offline,Snackbar.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Snackbar.make(statusView,R.string.DM_MDNS_Device_Login_Fail,Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shows a reminder that the device cannot be bound; its second message opens a help page in
     * WebActivity and the left button acknowledges it.
     */
    private void showNotAllowBindDialog() {
        MessageDialog dialog=new MessageDialog(_mActivity, 1);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_Remind_Unable_Bound));
        String text = getString(R.string.DM_Error_Help);
        dialog.setSecondMessage(Html.fromHtml(text));
        dialog.getSecondMessage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_mActivity, WebActivity.class);
                intent.putExtra("URL","https://help.example/document/66.html?contentOnly");
                startActivity(intent);
            }
        });
        dialog.setLeftBtnMessage(getString(R.string.DM_Control_Know));
        dialog.show();
    }
    private void checkAdminPassword() {

        try {
            String deviceIp = App.getInstance().getHost();
            if (deviceIp.startsWith("127.0.0.1"))
                deviceIp = "127.0.0.1";

            IDeviceManager deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();


            deviceManager.getDeviceManagerPasswordState(deviceIp, new IDeviceManager.DeviceManagerPasswordStateListener() {
                @Override
                public void onGetSuccess(IDeviceManager.PasswordState passwordState) {

                    loadingDialog.dismiss();
                    // Only State_Original forces an admin password change; any other state, a
                    // failed query or a DeviceNotConnectedException all go to the main screen with
                    // the offline flag false.
                    if (passwordState == IDeviceManager.PasswordState.State_Original) {
                        start(ForceModifyAdminPwdFragment.newInstance());
                    } else {
                        gotoMain(false);
                    }
                }

                @Override
                public void onGetFailed(int i) {
                    Logger.d("main 获取管理员密码状态失败");

                    loadingDialog.dismiss();
                    gotoMain(false);
                }
            });

        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();

            loadingDialog.dismiss();
            gotoMain(false);
        }
    }

    @OnClick(R.id.img_nas_help)
    void getHelp(){
        startActivity(new Intent(_mActivity, ReportErrorActivity.class));
    }
     /**
      * The host activity is finished after starting MainActivity, so Back does not return to the
      * search list; every call in this class passes false, which also clears the connection
      * listener.
      */
     private void gotoMain(boolean isOffline) {

        if (!isOffline)
            App.getInstance().getDeviceConnect().setDeviceConnectListener(null);

        Intent intent = new Intent(_mActivity, MainActivity.class);
        intent.putExtra("OFFLINE", isOffline);
        _mActivity.startActivity(intent);
        _mActivity.finish();
    }
}
