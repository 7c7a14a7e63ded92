/*
 * Hosts MainFragment and handles app-wide events around it: a forced-upgrade check at start,
 * device error codes from DMCSDK, bus events that close this screen or open the album calendar,
 * double-press back to exit, and a switch to gesture entry after the app went to the background.
 * The intent field is shared state: onStop or the error listener fill it, and onRestart starts it
 * and clears it. isSharing and isResume work together so that, after a share flow brings the user
 * back, the pending intent is only started if this activity actually resumes within 200 ms.
 */
package com.zenribex.nas.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.appupgrade.AppUpgrade;
import com.zenribex.appupgrade.listener.UpgradeInfoListener;
import com.zenribex.appupgrade.model.UpgradeInfo;
import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DeviceStatus;
import com.zenribex.nas.App;
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DevicePrepareEvent;
import com.zenribex.nas.event.OpenCalendarEvent;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.util.SpUtil;
import com.umeng.socialize.UMShareAPI;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainActivity extends BaseSupportActivity {

    /**
     * Time of the last back press that showed the exit toast, used with WAIT_TIME for the
     * two-second double-press window.
     */
    private long TOUCH_TIME = 0;

    private static final long WAIT_TIME = 2000L;

    /**
     * Keep-screen-on is turned on for this view in initData and off again in onDestroy.
     */
    @BindView(R.id.fl_container)
    View rootView;

    /**
     * Set from outside through setSharing, and cleared both in onResume and in onRestart.
     */
    private boolean isSharing;

    /**
     * True between onResume and onPause; the delayed check in onRestart reads it to tell whether
     * the user came back to this screen.
     */
    private boolean isResume;

    /**
     * Pending activity to start on the next onRestart; null when nothing is waiting.
     */
    Intent intent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // Whether to start in offline mode; false when the extra is absent, and passed straight to
        // MainFragment.
        boolean offLine = getIntent().getBooleanExtra("OFFLINE", false);
        Logger.d("MainActivity offLine:" + offLine);
        // Loading the root fragment only on a fresh start avoids a second MainFragment when the
        // activity is recreated with saved state.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance(offLine));
        }

        // 应用内更新（强制升级）
        AppUpgrade.with(this)
                .project("NAS-Android(C.01)")
                .runBackgroud(true)
                .getUpgradeInfo(new UpgradeInfoListener() {
                    @Override
                    public void onGetUpgradeInfo(UpgradeInfo info) {
                        // No info or no data means no upgrade decision, so the check ends quietly.
                        if (info == null || info.getData() == null)
                            return;

                        // A force value of 1 opens the same ForceUpgradeActivity screen, with the
                        // same CODE extra, as the DM_ERROR_LOW_VERSION error code below.
                        if (info.getData().getForce() == 1) {
                            Logger.d("APP需要强制升级");
                            Intent intent = new Intent(MainActivity.this, ForceUpgradeActivity.class);
                            intent.putExtra("CODE", Constant.DM_ERROR_LOW_VERSION);
                            startActivity(intent);
                        }
                    }
                });

        // A status-0 DevicePrepareEvent, as posted by InitProgressActivity on success, closes this
        // activity; other statuses are ignored. bindToLifecycle ends the subscription with the
        // activity.
        BusProvider.getBus().toObservable(DevicePrepareEvent.class)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevicePrepareEvent>() {
                    @Override
                    public void call(DevicePrepareEvent event) {
                        if (event.status == 0) {
                            finish();
                        }
                    }
                });

        BusProvider.getBus().toObservable(OpenCalendarEvent.class)
                .compose(this.bindToLifecycle())
                .subscribe(new Action1<OpenCalendarEvent>() {
                    @Override
                    public void call(OpenCalendarEvent event) {
                        startActivity(new Intent(MainActivity.this, AlbumCalendarActivity.class));
                        // Passing 0 for both animations makes the calendar open with no
                        // transition.
                        MainActivity.this.overridePendingTransition(0, 0);
                    }
                });

        rootView.setKeepScreenOn(true);

        listenErrorCode();
    }

    /**
     * Registers with the DMCSDK singleton: a too-low app version opens the force-upgrade screen, a
     * too-high version is ignored, and a firmware update in progress opens InitProgressActivity
     * with the firmware-update status.
     */
    private void listenErrorCode() {
        DMCSDK.getInstance().attachErrorListener(new DMCSDK.DMErrorListener() {
            @Override
            public void onGetErrorCode(int code) {
                Logger.d("收到错误码：" + code);
                switch (code) {
                    case Constant.DM_ERROR_LOW_VERSION: // APP强制升级
                        Logger.d("APP需要强制升级");
                        Intent intent = new Intent(MainActivity.this, ForceUpgradeActivity.class);
                        intent.putExtra("CODE", Constant.DM_ERROR_LOW_VERSION);
                        startActivity(intent);
                        break;
                    case Constant.DM_ERROR_HIGH_VERSION:
                        break;
                    case DMErrorCode.DM_ERROR_FW_UPDATING: // 设备固件正在更新，跳到进度界面
                        // The intent is stored in the shared field as well as started right away.
                        MainActivity.this.intent = new Intent(MainActivity.this, InitProgressActivity.class);
                        MainActivity.this.intent.putExtra("DeviceStatus", DeviceStatus.DEVICE_FW_IS_UPDATING.getValue());
                        startActivity(MainActivity.this.intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressedSupport() {
        // With more than one fragment on the back stack, back only pops the top one; the exit
        // logic runs only at the root.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {// 如果当前Activity中的Fragment数量大于1，则出栈
            pop();
        } else {
            if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
                App.getInstance().exitAppList();
            } else {
                TOUCH_TIME = System.currentTimeMillis();
                Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Umeng share SDK so it can finish its share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("TAG", "onResume");
        // Returning to the foreground ends any share in progress and marks the activity as resumed
        // for the delayed check in onRestart.
        isSharing = false;
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("TAG", "onRestart isSharing:" + isSharing);
        // After a share, a 200 ms wait lets onResume run first. Example: onResume sets isResume to
        // true within 200 ms, so the pending intent starts; if the user stayed in the other app,
        // isResume is still false and nothing starts.
        if (isSharing) {
            isSharing = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("TAG", "onRestart isSharing:" + isSharing);
                    if (!isResume) {
                        Log.i("TAG", "分享成功，留在微信");
                    } else {
                        if (intent != null) {
                            startActivity(intent);
                            intent = null;
                        }
                    }
                }
            }, 200);
        } else {
            // Without a share in progress, any pending screen starts right away and is cleared so
            // it runs only once.
            if (intent != null) {
                startActivity(intent);
                intent = null;
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the whole app has left the foreground, and is neither exiting nor moving to
        // another of its own pages, is gesture entry armed for the user stored under REM_PHONE;
        // onRestart then starts it.
        if (!isRunningForeground() && App.getInstance() != null
                && !App.getInstance().isExitApp() && !App.getInstance().isGotoOtherPage()) {
            String name = PreferenceManager.getDefaultSharedPreferences(this).getString("REM_PHONE", "");
            boolean needGesture = SpUtil.getBoolean(name, "GESTURE_LOGIN");
            if (needGesture) {
                intent = new Intent(this, GestureSettingActivity.class);
            }
        }
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public boolean isRunningForeground() {
        // Scans running processes for one at IMPORTANCE_FOREGROUND whose name matches this app's
        // process; a null list or no match gives false.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 枚举进程
        if (appProcessInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcessInfo.processName.equals(getApplicationInfo().processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isSharing() {
        return isSharing;
    }

    /**
     * Called before a share flow starts, so that the next onRestart waits to see whether the user
     * came back.
     */
    public void setSharing(boolean sharing) {
        isSharing = sharing;
        Log.d("TAG", "setSharing:" + isSharing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the keep-screen-on set in initData.
        rootView.setKeepScreenOn(false);
    }

}
