/*
 * Unlock screen that lets the user stored under REM_PHONE get past login by drawing a saved
 * gesture pattern or, when enabled, by fingerprint. initData reads that user key from default
 * preferences, fetches the user's gesture, avatar and fingerprint flag through SpUtil, shows a
 * masked name and wires up the gesture and fingerprint listeners. Both unlock paths end the same
 * way: with the back-from-background flag the host activity is finished, otherwise LoginFragment
 * is started with sdkStarted. The two text links clear stored login preferences and replace this
 * screen with LoginFragment, and a quick double back press exits the app.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.widget.dialog.ImageDialog;
import com.zenribex.nas.ui.widget.gesturelock.GestureLock;
import com.zenribex.nas.ui.widget.gesturelock.GestureLockView;
import com.zenribex.nas.ui.widget.gesturelock.StyleLockView;
import com.zenribex.nas.util.FingerprintUtil;
import com.zenribex.nas.util.SpUtil;
import com.zenribex.nas.util.StatusBarUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import zenribex.commonlibrary.logger.Logger;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.kit.Codec;
import me.yokeyword.fragmentation.log.XLog;

public class GestureLoginFragment extends SupportFragment {

    @BindView(R.id.gesture_lock)
    GestureLock gestureLock;
    @BindView(R.id.tv_gesture_tip)
    TextView tvGestureTip;
    @BindView(R.id.tv_profile_name)
    TextView tvProfileName;
    @BindView(R.id.iv_profile_image)
    CircleImageView ivProfileImage;
    @BindView(R.id.tv_forget_gesture)
    TextView tvForgetGesture;

    /**
     * Fingerprint attempts left. Each failed scan lowers it and the toast shows the new count, so
     * 5 becomes 4 after the first failure. It goes back to 5 whenever the fingerprint API reports
     * an error.
     */
    private int fingerprintUseTimes = 5;
    /**
     * Created only by showFingerPrintDialog, so it stays null when the fingerprint flag is off;
     * onBackPressedSupport checks for null before using it.
     */
    private ImageDialog fingerDialog;

    /**
     * Handler() binds to the looper of the thread that builds the fragment; it is used only to
     * delay clearing a wrong gesture.
     */
    private Handler gestureHandler = new Handler();
    /**
     * Parsed from the stored comma-separated pattern; stays null when no pattern is stored.
     */
    private int[] correctGestures;//手势轨迹

    /*按两次返回键退出应用程序*/
    private static final long WAIT_TIME = 2000L;
    /**
     * Time of the last back press that showed the quit toast. It starts at 0, so the first press
     * always only warns.
     */
    private long TOUCH_TIME = 0;

    /**
     * Read from the arguments in initData; decides whether a successful unlock finishes the host
     * activity or starts LoginFragment.
     */
    private boolean isBackFromBackground;//从后台唤醒

    /**
     * Puts no keys, so initData reads false for the background flag and 0 for sdkStarted.
     */
    public static GestureLoginFragment newInstance() {

        Bundle args = new Bundle();

        GestureLoginFragment fragment = new GestureLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the background flag; sdkStarted then reads as 0.
     */
    public static GestureLoginFragment newInstance(boolean backFromBackgroud){
        Bundle args = new Bundle();
        args.putBoolean("TAG_BACK_FROM_BACKGROUND", backFromBackgroud);
        GestureLoginFragment fragment = new GestureLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int sdkStarted;

    /**
     * Sets only sdkStarted; the background flag then reads as false.
     */
    public static GestureLoginFragment newInstance(int sdkStarted) {
        Bundle args = new Bundle();
        args.putInt("SdkStarted", sdkStarted);
        GestureLoginFragment fragment = new GestureLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gesture_login;
    }

    @Override
    public Object newP() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        // getBoolean and getInt return false and 0 for a missing key, which is why every
        // newInstance variant works even though each sets at most one key.
        isBackFromBackground = getArguments().getBoolean("TAG_BACK_FROM_BACKGROUND");
        sdkStarted = getArguments().getInt("SdkStarted");
        StatusBarUtil.translucentBar(_mActivity, true);
        gestureLock.setMode(0);
        // This user key is the lookup key for every SpUtil read below.
        String userCode = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE", "");
        final String gesturePassword = SpUtil.get(userCode, "GESTURE_PASSWORD");
        String avatarPath = SpUtil.get(userCode, "USER_AVATER");
        // Decodes the Base64 user key and masks the characters at indices 3 to 6. For example,
        // decoded "ab1234567xyz" has substring "2345" and becomes "ab1****67xyz". replace() swaps
        // every occurrence of that four-character run, not only the one at index 3. A decoded
        // value shorter than 7 characters makes substring throw.
        tvProfileName.setText(new String(Codec.BASE64.decode(userCode)).replace(new String(Codec.BASE64.decode(userCode)).substring(3, 7), "****"));
        if (!TextUtils.isEmpty(avatarPath))
            Glide.with(_mActivity).load(avatarPath).dontAnimate().error(R.drawable.img_user).into(ivProfileImage);
        // The pattern is stored as comma-separated block ids, e.g. "0,4,8" becomes {0, 4, 8}.
        if (!TextUtils.isEmpty(gesturePassword))
            correctGestures = parseIntArray(gesturePassword.split(","));

        // The adapter is installed only when a pattern is stored.
        if (!TextUtils.isEmpty(gesturePassword)) {
            gestureLock.setAdapter(new GestureLock.GestureLockAdapter() {
                @Override
                public int getDepth() {
                    return 3;
                }

                @Override
                public int[] getCorrectGestures() {
                    // Returns an empty array rather than null when no pattern was parsed.
                    return correctGestures != null && correctGestures.length > 0 ? correctGestures : new int[0];
                }

                @Override
                public int getUnmatchedBoundary() {
                    return 5;
                }

                @Override
                public int getBlockGapSize() {
                    return -90;
                }

                @Override
                public GestureLockView getGestureLockViewInstance(Context context, int id) {
                    // Every block of the lock is drawn as a StyleLockView.
                    return new StyleLockView(context);
                }
            });
        }

        gestureLock.setOnGestureEventListener(new GestureLock.OnGestureEventListener() {
            @Override
            public void onUnmatchedExceedBoundary() {

            }

            @Override
            public void onBlockSelected(int cId) {
                // Cancels a clear still pending from the last wrong attempt, so a pattern the user
                // starts within 2 s is not wiped while being drawn.
                gestureHandler.removeCallbacks(gestureClearRunnable);
            }

            @Override
            public void onGestureEvent(boolean matched) {
                // A match takes the same path as a fingerprint success.
                if (matched) {
                    if (isBackFromBackground) {
                        StatusBarUtil.translucentBar(_mActivity, Color.parseColor("#3a97f6"), false);
                        _mActivity.finish();
                    } else {
                        start(LoginFragment.newInstance(sdkStarted));
                    }
                } else {
                    Toast.makeText(_mActivity, R.string.DM_Login_Prompt_Password_Error, Toast.LENGTH_SHORT).show();
                    // Leaves the wrong pattern visible for 2000 ms; gestureClearRunnable then
                    // clears it.
                    gestureHandler.postDelayed(gestureClearRunnable, 2000);
                }
            }
        });


        // The dialog and fingerprint listener are set up only when the user's FINGERPRINT_LOGIN
        // flag is set.
        boolean isOpenFingerprint = SpUtil.getBoolean(userCode, "FINGERPRINT_LOGIN");
        if (isOpenFingerprint) {
            showFingerPrintDialog();
            FingerprintUtil.setFingerprintListener(new FingerprintUtil.OnCallBackListenr() {
                @Override
                public void onSupportFailed() {
                    Toast.makeText(_mActivity, "设备不支持", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onInsecurity() {
                    Toast.makeText(_mActivity, "当前设备未处于安全保护中", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onEnrollFailed() {
                    Toast.makeText(_mActivity, getString(R.string.DM_Unlock_Fingerprint_Unset), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onAuthenticationStart() {
                    XLog.d("fingerprint", "onAuthenticationStart : start");
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // The isAdded checks matter because callbacks can arrive after the fragment is
                    // detached, and getString needs an attached fragment.
                    if (isAdded()) {
                        fingerprintUseTimes = 5;
                        XLog.d("fingerprint error", "errMsgId : " + errMsgId + "errString : " + errString);
                        // Only error code 7 gets a toast; every other error is just logged.
                        if (errMsgId == 7 && isAdded()) {//尝试次数过多
                            Toast.makeText(_mActivity, getString(R.string.DM_Unlock_Fingerprint_Wrong_Wait), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    if (isAdded()) {
                        // fingerDialog is set here because showFingerPrintDialog runs before the
                        // listener is registered.
                        fingerDialog.dismiss();
                        Toast.makeText(_mActivity, R.string.DM_Unlock_Fingerprint_Success, Toast.LENGTH_SHORT).show();
                        if (isBackFromBackground) {
                            StatusBarUtil.translucentBar(_mActivity, Color.parseColor("#3a97f6"), false);
                            _mActivity.finish();
                        } else {
                            start(LoginFragment.newInstance(sdkStarted));
                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {

                    if (isAdded()) {

                        // For example, 5 drops to 4 and the toast shows "4"; when the count
                        // reaches 0, no toast is shown.
                        fingerprintUseTimes--;
                        if (fingerprintUseTimes != 0 && isAdded())
                            Toast.makeText(_mActivity, String.format(getString(R.string.DM_Unlock_Fingerprint_Wrong), "" + fingerprintUseTimes), Toast.LENGTH_SHORT).show();
                    }
                }

            });

        }
    }

    private void showFingerPrintDialog() {
        fingerDialog = new ImageDialog(_mActivity, 1);
        fingerDialog.setTitleContent(getString(R.string.DM_Unlock_Fingerprint_Tips));
        fingerDialog.setImageSource(R.drawable.finger);
        // Cancel only dismisses the dialog; the gesture lock underneath stays usable.
        fingerDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                //点击取消按钮调用的代码
            }
        });

        fingerDialog.show();
    }

    /**
     * Puts the OFFLINE extra on the MainActivity intent, then finishes the host so Back does not
     * return to this screen.
     */
    private void gotoMain(boolean offLineFlag) {
        Logger.d("gotoMain");
        Intent intent = new Intent(_mActivity, MainActivity.class);
        intent.putExtra("OFFLINE", offLineFlag);
        startActivity(intent);
        _mActivity.finish();
    }


    /**
     * 切换登录账户
     */
    @OnClick(R.id.tv_change_user)
    void changeLoginUser() {
        // Sets NEED_RELOGIN and clears AUTHID, AUTHCODE and REM_PASS. Each write is its own
        // synchronous commit, and putString with null removes the key.
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NEED_RELOGIN", true).commit();
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHID", null).commit();
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", null).commit();
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PASS", null).commit();
        // Passes true. forgetGesture passes sdkStarted instead, and that is the only difference
        // between the two handlers.
        replaceFragment(LoginFragment.newInstance(true), false);
    }

    /**
     * 用户登录
     */
    @OnClick(R.id.tv_forget_gesture)
    void forgetGesture() {
        // Makes the same four preference writes as changeLoginUser.
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NEED_RELOGIN", true).commit();
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHID", null).commit();
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", null).commit();
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PASS", null).commit();
        replaceFragment(LoginFragment.newInstance(sdkStarted), false);
    }

    /**
     * Integer.parseInt throws NumberFormatException for any non-numeric entry, such as an empty
     * piece between two commas.
     */
    private int[] parseIntArray(String[] arrays) {
        int[] num = new int[arrays.length];
        for (int i = 0; i < arrays.length; i++) {
            num[i] = Integer.parseInt(arrays[i]);
        }
        return num;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops fingerprint listening when the view is torn down, so no callback touches views
        // that are gone.
        FingerprintUtil.cancel();
    }

    /**
     * Initialised with the fragment, so it already exists before any gesture callback can post or
     * remove it.
     */
    private Runnable gestureClearRunnable = new Runnable() {
        @Override
        public void run() {
            gestureLock.clear();
        }
    };

    @Override
    public boolean onBackPressedSupport() {

        // An open fingerprint dialog is dismissed on every back press, whichever branch follows.
        if (fingerDialog != null && fingerDialog.isShowing()) {
            fingerDialog.dismiss();
        }

        // A second press within 2000 ms of the warning exits through App.exitAppList. For a
        // warning at t, a press at t+1500 exits, while a press at t+2500 warns again and restarts
        // the window.
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
            App.getInstance().exitAppList();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(_mActivity, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
        }
        // Always returns true, so back presses are never passed on from this screen.
        return true;
    }
}
