/*
 * Runs the launch sequence: it asks for runtime permissions, checks for an active network, starts
 * the device SDK, and shows a policy agreement dialog until the user has agreed. It then routes to
 * the guide, connect, main or a device-state screen. The route depends on the stored preferences
 * POLICY, GUIDE, NEED_RELOGIN, AUTHID and REM_PHONE, and on the result of an automatic login.
 * Granted permissions gate everything else, because initConnect and initEventBus run only from
 * that callback. checkLoginTask is assigned only when the automatic login starts, and the
 * DevicePrepareEvent handler calls into it. Most routes start the next screen and finish this one,
 * but the device-not-ready route leaves it open.
 */
package com.zenribex.nas.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.ISDK;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;
import com.zenribex.nas.filemanager.FileAutoBackupService;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.task.AutoLoginTask;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.SpUtil;

import zenribex.commonlibrary.logger.Logger;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SplashActivity extends BaseSupportActivity {

    /**
     * Visible only during the automatic login, which feeds it progress callbacks.
     */
    @BindView(R.id.progressbar_login_progress)
    ProgressBar progressbar;
    @BindView(R.id.tx_login_progress)
    TextView textView;

    /**
     * Assigned only in checkAndLoginServer. The DevicePrepareEvent handler uses it to query device
     * status again or to repeat the device login.
     */
    private AutoLoginTask checkLoginTask;

    @Override
    public void initData(Bundle savedInstanceState) {
        // When a task already in the background is relaunched, the intent carries
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT. The splash then closes at once, so the existing screens
        // resume instead of the launch sequence starting over.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Logger.d("SplashActivity from ground");
            finish();
            return;
        }
        // On Android O and above, fine location is requested as well; older versions ask only for
        // storage and phone state. Both branches handle the single combined result the same way:
        // continue only when all requested permissions were granted, otherwise show a toast and
        // close.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            getRxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        initConnect();
                        initEventBus();
                    } else {
                        Toast.makeText(SplashActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
        else {
            getRxPermissions().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        initConnect();
                        initEventBus();
                    } else {
                        Toast.makeText(SplashActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        }
        // This runs as soon as the request is issued, not after it is answered, so the backup
        // service is stopped on every launch whatever the permission outcome.
        FileAutoBackupService.stopService();
        stopService(new Intent(this, FileAutoBackupService.class));
    }

    /**
     * Events arrive on the main thread, and the subscription ends with this activity's lifecycle.
     * Status 0 queries device status again through the login task, -1 repeats the device login,
     * and any other value leaves for the connect screen with step 0.
     */
    private void initEventBus() {
        BusProvider.getBus().toObservable(DevicePrepareEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(SplashActivity.this.bindToLifecycle())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent event) {
                        if (event.status == 0) {
                            checkLoginTask.getDeviceStatus();
                        } else if (event.status == -1) {
                            checkLoginTask.loginDevice();
                        } else {
                            gotoConnect(0);
                        }
                    }
                });
    }


    /**
     * With no active network the SDK is not started, and after a 1000 ms delay the user goes to
     * the connect screen with step 0. Otherwise the SDK start listener decides the next step. A
     * failure shows a toast, with a dedicated message for a disconnect, and also goes to connect
     * with step 0. A success continues to the policy check.
     */
    private void initConnect() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoConnect(0);
                }
            }, 1000);
        } else {
            DMCSDK.getInstance().start(new ISDK.DMCSDKStartListener() {
                @Override
                public void onStartFailed(int errocode) {
                    if (errocode == DMErrorCode.DM_ERROR_DICONNECTED) {
                        Toast.makeText(SplashActivity.this, R.string.DM_MDNS_Disconect_WiFi, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "sdk start error：" + errocode, Toast.LENGTH_SHORT).show();
                    }
                    gotoConnect(0);
                }

                @Override
                public void onStartSuccess() {
                    Logger.d("SplashActivity onStartSuccess");
                    // POLICY defaults to false, so a fresh install always sees the agreement
                    // dialog before any routing.
                    boolean agree = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getBoolean("POLICY", false);
                    if (!agree) {
                        showPolicyDialog();
                    } else {
                        proceedAfterSdkInit();
                    }
                }
            });
        }
    }

    /**
     * The dialog cannot be closed by back or by tapping outside, so one button must be chosen.
     * Agree stores POLICY=true and continues routing. Disagree hands over to showDisagreeDialog,
     * which can come back here. Tapping the message text opens the full policy in WebActivity and
     * leaves this dialog in place.
     */
    private void showPolicyDialog() {
        MessageDialog dialog = new MessageDialog(SplashActivity.this);
        dialog.setTitleContent(getString(R.string.DM_Policy_Title));
        dialog.setMessage(Html.fromHtml(getString(R.string.DM_Policy_Remind)));
        dialog.setSecondMessage(getString(R.string.DM_Policy_Remind_Tips));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setLeftBtn(getString(R.string.DM_Policy_Choose_Disagree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showDisagreeDialog();
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Policy_Choose_Agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("POLICY", true).apply();
                dialog.dismiss();
                proceedAfterSdkInit();
            }
        });
        dialog.getMessage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.putExtra("TITLE",getString(R.string.DM_Policy_Title));
                intent.putExtra("URL","https://www.storage-vendor.example/knowledge/16.html?contentOnly");
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Exit closes the activity, and reconsider reopens showPolicyDialog. POLICY stays unset either
     * way, so after an exit the agreement is asked again on the next launch.
     */
    private void showDisagreeDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleContent(getString(R.string.DM_Policy_Title));
        String message = getString(R.string.DM_Policy_Disagree);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setLeftBtn(getString(R.string.DM_Policy_Choose_Disagree_Exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Policy_Disagree_Consider), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showPolicyDialog();
            }
        });
        dialog.show();
    }

    /**
     * GUIDE defaults to true and is cleared by UserGuideActivity's start button, so the guide
     * shows until the user completes it. After that, a missing AUTHID or a set NEED_RELOGIN goes
     * to connect with step 1. A stored device with gesture login enabled for the remembered phone
     * goes to connect with step 0. Any other case starts the automatic login.
     */
    private void proceedAfterSdkInit() {
        boolean isFirstUse = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getBoolean("GUIDE", true);
        if (isFirstUse) {
            startActivity(new Intent(SplashActivity.this, UserGuideActivity.class));
            finish();
        } else {
            boolean needReLogin = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getBoolean("NEED_RELOGIN", false);
            boolean needGesture = SpUtil.getBoolean(PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getString("REM_PHONE", ""), "GESTURE_LOGIN");
            Logger.d("needLogin:" + needReLogin);
            Logger.d("needGesture:" + needGesture);

            String recordDeviceId = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getString("AUTHID", null);
            if (recordDeviceId == null || needReLogin) {
                // This activity never clears the flag, so every later launch takes this branch
                // while the flag stays set.
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("NEED_RELOGIN", true).apply();
                gotoConnect(1);
            } else {
                if (needGesture) {
                    gotoConnect(0);
                } else {
                    Logger.d("record device:" + recordDeviceId);
                    checkAndLoginServer();
                }
            }
        }
    }


    /**
     * Shows the progress bar, then runs AutoLoginTask, whose callbacks decide the route. Success
     * opens MainActivity with OFFLINE set to the inverse of online; for example, online=true gives
     * OFFLINE=false. Progress updates drive the bar. Failure goes to connect with step 1.
     */
    private void checkAndLoginServer() {
        progressbar.setVisibility(View.VISIBLE);
        checkLoginTask = new AutoLoginTask(this).execute(new LoginDeviceListener() {
            @Override
            public void onLoginDeviceSuccess(boolean online) {
                gotoMain(!online);
            }

            @Override
            public void onLoginProgressChange(int progress) {
                progressbar.setProgress(progress);
            }

            @Override
            public void onDeviceNotReady(DMDeviceStatusInfo deviceInfo) {
                // Maps the device status to its own screen: forced firmware update, an update or
                // disk job in progress, a damaged database or disk, a data sync choice, disk
                // extension, or disk initialization. Screens that need details get the whole info
                // object, while the progress and failure screens get only the numeric status.
                // Statuses not listed start nothing, and in every case this activity stays open.
                DeviceStatus status = deviceInfo.getStatus();
                Intent intent = null;
                if (status == DeviceStatus.DEVICE_FW_NEED_FORCE_UPDATE) {
                    intent = new Intent(SplashActivity.this, ForceUpgradeActivity.class);
                    intent.putExtra("DeviceStatusInfo", deviceInfo);
                } else if (status == DeviceStatus.DEVICE_DB_IS_UPDATING || status == DeviceStatus.DEVICE_FW_IS_UPDATING || status == DeviceStatus.DEVICE_DISK_INITING || status == DeviceStatus.DEVICE_DISK_DATA_SYNCING) {
                    intent = new Intent(SplashActivity.this, InitProgressActivity.class);
                    intent.putExtra("DeviceStatus", status.getValue());
                } else if (status == DeviceStatus.DEVICE_DB_IS_DAMAGE || status == DeviceStatus.DEVICE_DISK_IS_NULL || status == DeviceStatus.DEVICE_DISK_RAID_ERROR) {
                    intent = new Intent(SplashActivity.this, DevicePrepareFailActivity.class);
                    intent.putExtra("DeviceStatus", status.getValue());
                } else if (status == DeviceStatus.DEVICE_DISK_NEED_DATA_SYNC) {
                    intent = new Intent(SplashActivity.this, DiskChangeSelectActivity.class);
                    intent.putExtra("DeviceStatusInfo", deviceInfo);
                } else if (status == DeviceStatus.DEVICE_DISK_CAN_EXTEND) {
                    intent = new Intent(SplashActivity.this, DiskExtendInfoActivity.class);
                    intent.putExtra("DeviceStatusInfo", deviceInfo);
                } else if (status == DeviceStatus.DEVICE_DISK_NEED_INIT) {
                    intent = new Intent(SplashActivity.this, DiskInitInfoActivity.class);
                    intent.putExtra("DeviceStatusInfo", deviceInfo);
                }
                if (intent != null)
                    startActivity(intent);
            }

            @Override
            public void onLoginDeviceFailed(int errorCode) {
                gotoConnect(1);
            }
        });

    }


    /**
     * Detaches any device connect listener from the app-wide connection before MainActivity opens.
     */
    private void gotoMain(boolean offline) {
        Logger.d("gotoMain");
        App.getInstance().getDeviceConnect().setDeviceConnectListener(null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("OFFLINE", offline);
        startActivity(intent);
        finish();
    }

    /**
     * step is sent as the SdkStarted extra. This class passes 0 after a network or SDK failure, an
     * unrecognised prepare event, or when gesture login is enabled. It passes 1 when a login is
     * required or has failed.
     */
    private void gotoConnect(int step) {
        Logger.d("gotoConnect");
        Intent intent = new Intent(this, ConnectActivity.class);
        intent.putExtra("SdkStarted", step);
        startActivity(intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * No presenter is used by this screen.
     */
    @Override
    public Object newP() {
        return null;
    }
}
