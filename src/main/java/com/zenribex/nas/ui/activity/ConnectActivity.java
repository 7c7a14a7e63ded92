/*
 * Hosts the login flow and app-wide music playback. On first creation it picks a gesture or
 * password login fragment from stored flags. It also checks for a forced upgrade and opens
 * ForceUpgradeActivity when one is required. A music player status listener and a bus subscription
 * to MusicPlayEvent share the player dialog and post MusicPlayInfoEvent updates. The listener is
 * registered in initAodPlayer and removed by its cookie in onDestroy.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.dialog.MusicPlayerDialog;
import com.zenribex.appupgrade.AppUpgrade;
import com.zenribex.appupgrade.listener.UpgradeInfoListener;
import com.zenribex.appupgrade.model.UpgradeInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;
import com.zenribex.nas.event.MusicPlayEvent;
import com.zenribex.nas.event.MusicPlayInfoEvent;
import com.zenribex.nas.ui.fragment.GestureLoginFragment;
import com.zenribex.nas.ui.fragment.LoginFragment;
import com.zenribex.nas.util.SpUtil;

import zenribex.commonlibrary.logger.Logger;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ConnectActivity extends BaseSupportActivity {
    /**
     * Longest gap in milliseconds between two back presses that still exits the app.
     */
    private static final long WAIT_TIME = 2000L;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long TOUCH_TIME = 0;
    /**
     * Handle returned by addAodPlayerStatusListener; onDestroy needs it to remove the same
     * listener.
     */
    private long cookie_status;
    public MusicPlayerDialog mMusicPlayerDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Adds the root fragment only on a fresh start; with saved state, the framework restores
        // the existing fragments.
        if (savedInstanceState == null) {
            // When there are no extras, 0 is passed on to the login fragment.
            int isSdkStarted = 0;
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                isSdkStarted = bundle.getInt("SdkStarted");
            }

            //查询设备的重登标志
            boolean needRelogin = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getBoolean("NEED_RELOGIN", false);

            // Gesture login is used only if no re-login is flagged and the gesture flag is set for
            // the phone stored under REM_PHONE. Otherwise the password LoginFragment is used.
            if (!needRelogin) {
                String device_1 = PreferenceManager.getDefaultSharedPreferences(this).getString("REM_PHONE", "");
                boolean needGestureLogin = SpUtil.getBoolean(device_1, "GESTURE_LOGIN");
                if (needGestureLogin) {
                    loadRootFragment(R.id.fl_container, GestureLoginFragment.newInstance(isSdkStarted));
                } else {
                    loadRootFragment(R.id.fl_container, LoginFragment.newInstance(isSdkStarted));
                }
            } else {
                loadRootFragment(R.id.fl_container, LoginFragment.newInstance(isSdkStarted));
            }
        }
        AppUpgrade.with(this)
                .project("NAS-Android(C.01)")
                .runBackgroud(true)
                .getUpgradeInfo(new UpgradeInfoListener() {
                    @Override
                    public void onGetUpgradeInfo(UpgradeInfo upgradeInfo) {
                        if (upgradeInfo != null && upgradeInfo.getData() != null) {
                            // Only a force value of 1 opens the upgrade screen. A null response or
                            // null data is ignored.
                            if (upgradeInfo.getData().getForce() == 1) {
                                Logger.d("APP需要强制升级");
                                Intent intent = new Intent(ConnectActivity.this, ForceUpgradeActivity.class);
                                intent.putExtra("CODE", Constant.DM_ERROR_LOW_VERSION);
                                ConnectActivity.this.startActivity(intent);
                            }
                        }
                    }
                });
        initAodPlayer();
        // The subscription ends with the activity's lifecycle; each MusicPlayEvent shows, or
        // re-shows, the player dialog.
        BusProvider.getBus().toObservable(MusicPlayEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicPlayEvent>() {
                    @Override
                    public void call(MusicPlayEvent musicPlayEvent) {
                        showMusicDialog();
                        AodPlayer.getInstance().getCurPlayPath();
                    }
                });
    }

    private void showMusicDialog() {
        XLog.p("showMusicDialog main");
        // Returns early while the activity is finishing, so no dialog is created or shown then.
        if (isFinishing()) return;
        // The dialog is created once and reused, but its info listener is replaced on every call.
        if (mMusicPlayerDialog == null) {
            mMusicPlayerDialog = new MusicPlayerDialog(this);
        }
        mMusicPlayerDialog.setCurrentMusicInfoListener(new MusicPlayerDialog.CurrentMusicInfoListener() {
            @Override
            public void thumbResut(String musicThumbUrl) {
                if (!musicThumbUrl.startsWith("file://")) {
                    musicThumbUrl += "&THUMBNAIL=small";
                }
            }

            @Override
            public void playStatusResult(int status, boolean change) {
                // Only status 2 is forwarded, as an event with music status 1 and the change flag.
                if (status == 2) {
                    MusicPlayInfoEvent musicPlayInfoEvent = new MusicPlayInfoEvent();
                    musicPlayInfoEvent.setChange(change);
                    musicPlayInfoEvent.setMusicPlayState(status);
                    musicPlayInfoEvent.setMusicStatus(1);
                    BusProvider.getBus().post(musicPlayInfoEvent);
                }
            }
        });
        if (mMusicPlayerDialog != null && !mMusicPlayerDialog.isShowing()) {
            mMusicPlayerDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("ConnectActivity onNewIntent");
        // Passing false keeps LoginFragment itself and removes only the fragments above it.
        popTo(LoginFragment.class, false);
        LoginFragment loginFragment = findFragment(LoginFragment.class);
        if (loginFragment != null) {
            boolean shouldRelogin = false;
            // A missing RELOGIN extra counts as false, so the fragment's UI is reset instead.
            if (intent.hasExtra("RELOGIN")) {
                shouldRelogin = intent.getBooleanExtra("RELOGIN", false);
            }
            if (shouldRelogin) {
                loginFragment.relogin();
            } else {
                loginFragment.resetUI();
            }
        }
    }


    private void initAodPlayer() {
        cookie_status = AodPlayer.getInstance().addAodPlayerStatusListener(new AodPlayer.OnAodPlayerStatusListener() {
            @Override
            public void status(int status) {
                XLog.p("mMUSIC STATUS:" + status);
                // Status 0 posts an event with music status 0; status 1 only asks the player for
                // its current path.
                if (status == 0) {
                    MusicPlayInfoEvent musicPlayInfoEvent = new MusicPlayInfoEvent();
                    musicPlayInfoEvent.setMusicStatus(0);
                    BusProvider.getBus().post(musicPlayInfoEvent);
                } else if (status == 1) {
                    AodPlayer.getInstance().getCurPlayPath();
                }
            }
        });
        // Hands the player an intent for MainActivity.
        Intent mIntent = new Intent(this, MainActivity.class);
        AodPlayer.getInstance().setIntent(mIntent);
    }

    @Override
    public void onBackPressedSupport() {
        // With more than one fragment on the back stack, back pops; only at the root does the
        // double-press exit apply.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 is
            // 1500 ms later, under 2000, so the app exits. A press at 12500 would show the toast
            // again and store the new time.
            if (System.currentTimeMillis() - this.TOUCH_TIME < ConnectActivity.WAIT_TIME) {
                App.getInstance().exitAppList();
            } else {
                this.TOUCH_TIME = System.currentTimeMillis();
                Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the cookie stored in initAodPlayer so that the player no longer calls into this
        // destroyed activity.
        AodPlayer.getInstance().removeAodPlayerStatusListener(cookie_status);
        if (mMusicPlayerDialog != null && mMusicPlayerDialog.isShowing()) {
            mMusicPlayerDialog.dismiss();
        }
    }


}
