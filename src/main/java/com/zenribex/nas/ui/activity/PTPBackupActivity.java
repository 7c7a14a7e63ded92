/*
 * Shows the progress of the device's USB backup in a list and, when the device supports it, shows
 * a bar with a button that stops the backup. initData fills the list from the intent's "DATA"
 * extra, registers a progress listener with the device user, closes the screen on a
 * network-disabled bus event and asks whether cancelling is supported. Each progress callback runs
 * on the main thread. It merges the reported entries with those kept in firstDoneInfos, hides the
 * stop bar once every entry counts as done, and hands the merged list to the adapter. onDestroy
 * clears the running flag, the bus subscription and the listener registration.
 */
package com.zenribex.nas.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.DMPTPBackupInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.PTPBackupInfoAdapter;
import com.zenribex.nas.event.NetworkDisableEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.util.StatusBarUtil;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PTPBackupActivity extends BaseSupportActivity {
    /**
     * Static flag set true when initData runs and false in onDestroy, readable without a reference
     * to an instance.
     */
    public static boolean mRunning = false;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.titleBottom)
    RelativeLayout titleBottom;

    private CircularProgressDialog mLoadingDialog;

    private Subscription mNetworkDisableSubscription;


    private PTPBackupInfoAdapter adapter;
    /**
     * Handle returned by addPTPBackupListen; onDestroy passes it back to removePTPBackupListen to
     * end the progress callbacks.
     */
    private int cookie_ptp;
    /**
     * Entries kept across progress callbacks and matched by device name. A reported entry with
     * non-zero connect status is added once, and a kept entry can later be removed by the check in
     * the progress callback.
     */
    private ArrayList<DMPTPBackupInfo> firstDoneInfos = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_ptpbackup;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public void initData(Bundle savedInstanceState) {

        StatusBarUtil.translucentBar(this, Color.parseColor("#3a97f6"), false);
        mRunning = true;
        titleBar.setBaseTitle(R.string.DM_Backup_USB_Backup).setUploadLayoutVisible(View.GONE).showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).hideTaskLayout().hideEditLayout();
        adapter = new PTPBackupInfoAdapter(this);
        listView.setAdapter(adapter);

        // Without the extra, the empty list from the field initializer is shown until the first
        // progress callback arrives.
        if (getIntent().hasExtra("DATA"))
            firstDoneInfos = getIntent().getExtras().getParcelableArrayList("DATA");

        adapter.setData(firstDoneInfos);

        listenPTPBackup();

        // onBackpressureLatest keeps only the newest pending event, and observeOn delivers it on
        // the main thread, so finish runs there.
        mNetworkDisableSubscription = BusProvider.getBus()
                .toObservable(NetworkDisableEvent.class)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetworkDisableEvent>() {
                    @Override
                    public void call(NetworkDisableEvent networkDisableEvent) {
                        finish();
                    }
                });

        getSupportStopBackup();
    }

    /**
     * 查询设备是否支持停止usb备份
     */
    private void getSupportStopBackup() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.CANCEL_USB_BACKUP_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean support) {
                // Only the supported case changes the bar; otherwise it stays as the layout sets
                // it.
                if (support) {
                    titleBottom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void listenPTPBackup() {

        cookie_ptp = App.getInstance().getDeviceUser().addPTPBackupListen(new IDeviceUser.DMPTPBackupListener() {
            @Override
            public void onPTPBackupProgressChange(final ArrayList<DMPTPBackupInfo> infos) {
                // runOnUiThread makes the body, which touches the views, the adapter and
                // firstDoneInfos, run on the main thread whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        int done_count = 0;
                        // A report with the same device name as a kept entry is skipped, so the
                        // first kept snapshot for a device is not refreshed here.
                        for (DMPTPBackupInfo info : infos
                                ) {
                            if (info.getConnectStatus()!=0){
                                boolean contains = false;
                                for (DMPTPBackupInfo tmp :firstDoneInfos
                                        ) {
                                    if (info.getDevName().equals(tmp.getDevName())) {
                                        contains = true;
                                        break;
                                    }
                                }
                                if (!contains){
                                    firstDoneInfos.add(info);
                                }
                            }

                            // An entry counts as done unless its connect status is 0 and its
                            // backup status is not 2, so either a non-zero connect status or
                            // backup status 2 makes it done.
                            if (info.getConnectStatus() == 0 && info.getBackupStatus() != 2) {
                            } else {
                                done_count++;
                            }
                        }


                        // When every entry counts as done the stop bar is hidden; an empty report
                        // also matches (0 == 0) and hides it.
                        if (infos.size() == done_count)
                            titleBottom.setVisibility(View.INVISIBLE);


                        // Each callback looks only at the first kept entry with non-zero connect
                        // status. That entry is removed when the same device is now reported with
                        // connect status 0 and backup status other than 2, so at most one kept
                        // entry leaves per callback.
                        if (firstDoneInfos.size()>0) {

                            // Example: nothing kept, report [A connect 1, B connect 0 backup 1]. A
                            // is kept, 1 of 2 is done so the bar stays, and no idle A is reported,
                            // so the list shows [A, B]. Next report [A connect 0 backup 1, B
                            // connect 0 backup 2]: the kept A matches the idle A report and is
                            // removed, so the list shows [new A, B].
                            DMPTPBackupInfo interruptBackup = null;
                            for (DMPTPBackupInfo info : firstDoneInfos
                                    ) {
                                if (info.getConnectStatus()!= 0) {
                                    interruptBackup = info;
                                    break;
                                }
                            }

                            if (interruptBackup != null) {
                                for (DMPTPBackupInfo info : infos
                                        ) {

                                    if (info.getConnectStatus() == 0 && info.getBackupStatus() != 2) {
                                        if (info.getDevName().equals(interruptBackup.getDevName())) {
                                            firstDoneInfos.remove(interruptBackup);
                                            break;

                                        }
                                    }
                                }
                            }

                        }


                        // Kept entries come first, then each reported entry whose device name is
                        // not among them, so a kept snapshot takes precedence over a newer report
                        // for the same device.
                        ArrayList<DMPTPBackupInfo> data = new ArrayList<>();
                        data.addAll(firstDoneInfos);
                        for (DMPTPBackupInfo info : infos
                                ) {

                            boolean contain = false;
                            for (DMPTPBackupInfo tmp :firstDoneInfos
                                    ) {
                                if (tmp.getDevName().equals(info.getDevName())) {
                                    contain=true;
                                    break;
                                }
                            }

                            if (!contain)
                                data.add(info);
                        }

                        adapter.setData(data);
                    }
                });
            }
        });

    }

    /**
     * 停止备份
     */
    @OnClick(R.id.btn_stop)
    void onStopBackup() {
        // A new progress dialog is created on each click and dismissed in either cancel callback.
        mLoadingDialog = new CircularProgressDialog(this);
        mLoadingDialog.show();
        App.getInstance().getDeviceUser().cancelPTPBackup(new IDeviceUser.PTPBackupCancelListener() {
            @Override
            public void onCancelSuccess() {
                mLoadingDialog.dismiss();
                // A successful cancel hides the stop bar at once rather than waiting for a
                // progress callback.
                titleBottom.setVisibility(View.INVISIBLE);
                Toast.makeText(PTPBackupActivity.this, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelFailed(int errorCode) {
                mLoadingDialog.dismiss();
                Toast.makeText(PTPBackupActivity.this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                Logger.d("取消usb备份失败："+errorCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the setup done in initData: the running flag, the network-disabled subscription
        // and the device listener registered under cookie_ptp.
        mRunning = false;
        if (mNetworkDisableSubscription != null)
            mNetworkDisableSubscription.unsubscribe();
        App.getInstance().getDeviceUser().removePTPBackupListen(cookie_ptp
        );
    }
}
