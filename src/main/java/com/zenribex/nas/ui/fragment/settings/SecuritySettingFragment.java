/*
 * Shows the security settings screen, with a gesture-unlock switch and a fingerprint-unlock switch
 * backed by per-user SpUtil flags. initData reads the flags for the user stored under REM_PHONE,
 * sets the switches and row visibility, and only then attaches the switch listeners. Turning the
 * gesture switch on opens GestureInfoFragment for a result, and onFragmentResult then shows the
 * dependent rows or turns the switch back off. Turning the gesture switch off clears the gesture
 * password and both login flags.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.util.FingerprintUtil;
import com.zenribex.nas.util.SpUtil;
import com.suke.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

public class SecuritySettingFragment extends SupportFragment {


	@BindView(R.id.titleBar)
	BaseTitleBar titleBar;
	@BindView(R.id.btn_gesture_allow_switch)
	SwitchButton gestureSwitch;
	@BindView(R.id.btn_fingerprint_allow_switch)
	SwitchButton fingerprintSwitch;
	@BindView(R.id.layout_allow_fingerprint)
	RelativeLayout rlFingerprint;
	@BindView(R.id.layout_modify_gesture)
	RelativeLayout rlModifyGesture;

	private FingerprintManagerCompat managerCompat;
	private String userCode;

	public static SecuritySettingFragment newInstance() {
		Bundle args = new Bundle();
		SecuritySettingFragment fragment = new SecuritySettingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Object newP() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_security_setting;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The same REM_PHONE value is the key GestureInfoFragment saves under, so both screens
		// read and write the same entries.
		userCode = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE", "");

		boolean isOpenGesture = SpUtil.getBoolean(userCode, "GESTURE_LOGIN");
		boolean isOpenFingerprint = SpUtil.getBoolean(userCode, "FINGERPRINT_LOGIN");

		//初始化手势解锁按钮
		if (isOpenGesture) {
			// The switches are set before their listeners are attached below, so restoring the
			// saved state starts no flow.
			gestureSwitch.setChecked(true);
		} else {
			gestureSwitch.setChecked(false);
		}
		String gesturePassword = SpUtil.get(userCode, "GESTURE_PASSWORD");
		// The modify row needs both a saved password and the gesture flag.
		if (TextUtils.isEmpty(gesturePassword) || !isOpenGesture) {
			rlModifyGesture.setVisibility(View.GONE);
		} else {
			rlModifyGesture.setVisibility(View.VISIBLE);
		}

		//初始化指纹解锁
		managerCompat = FingerprintManagerCompat.from(App.getContext());
		// Fingerprint unlock is offered only on top of gesture unlock and only when the device
		// reports fingerprint hardware.
		if (!managerCompat.isHardwareDetected() || !isOpenGesture) {
			//无指纹硬件或未开启手势解锁
			rlFingerprint.setVisibility(View.GONE);
		} else {
			if (isOpenFingerprint) {
				fingerprintSwitch.setChecked(true);
			} else {
				fingerprintSwitch.setChecked(false);
			}
		}

		titleBar.
				setTitle(getString(R.string.DM_Settings_Security_Settings)).
				setUploadLayoutVisible(View.GONE).
				showBackLayout(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_mActivity.onBackPressedSupport();
					}
				}).
				hideTaskLayout().
				hideEditLayout();


		//手势密码监听
		gestureSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if (isChecked) {
					//统计事件
					MobclickAgent.onEvent(_mActivity,"Open_Gesture");
					// Request code 1000 is not checked in onFragmentResult; only the result code
					// decides what happens.
					startForResult(GestureInfoFragment.newInstance(true),1000);
				} else {
					// Disabling gestures also clears FINGERPRINT_LOGIN, because fingerprint unlock
					// depends on gesture unlock.
					SpUtil.put(userCode, "GESTURE_LOGIN", false);
					SpUtil.put(userCode, "GESTURE_PASSWORD", "");
					SpUtil.put(userCode, "FINGERPRINT_LOGIN", false);
					fingerprintSwitch.setChecked(false);
					rlFingerprint.setVisibility(View.GONE);
					rlModifyGesture.setVisibility(View.GONE);
				}
			}
		});
		//指纹登录监听
		fingerprintSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if (isChecked) {
					// With no enrolled fingerprints the flag stays unset, the system fingerprint
					// settings page opens, and the switch is reset through a message instead of
					// inside this listener.
					if (!managerCompat.hasEnrolledFingerprints()) {
						Toast.makeText(_mActivity, getString(R.string.DM_Unlock_Fingerprint_Unset), Toast.LENGTH_SHORT).show();
						App.getInstance().setGotoOtherPage(true);
						FingerprintUtil.openFingerPrintSettingPage(_mActivity);
						//通过Handler将开关重置为关闭
						new SwitchHandler().sendEmptyMessage(0);
					} else {
						// The flag is written only when fingerprints are enrolled.
						SpUtil.put(userCode, "FINGERPRINT_LOGIN", true);
					}
				} else {
					SpUtil.put(userCode, "FINGERPRINT_LOGIN", false);
				}
			}
		});
	}

	@OnClick(R.id.layout_modify_gesture)
	void gotoModifyGesture() {
		start(GestureInfoFragment.newInstance(false));
	}

	@Override
	protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// On success the fingerprint row appears only if the hardware exists, matching the check
		// in initData.
		if (resultCode == RESULT_OK) {
			if (managerCompat.isHardwareDetected()) {
				rlFingerprint.setVisibility(View.VISIBLE);
			}
			rlModifyGesture.setVisibility(View.VISIBLE);
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled creation puts the gesture switch back to off.
			gestureSwitch.setChecked(false);
		}
	}

	/**
	 * Handler() with no Looper binds to the creating thread's looper, here the main thread, so the
	 * reset runs on a later pass of that loop. Any message unchecks fingerprintSwitch.
	 */
	class SwitchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fingerprintSwitch.setChecked(false);
		}
	}
}
