/*
 * Asks the user to draw a gesture pattern twice and, when both draws match and use at least four
 * blocks, saves it for the current user and returns RESULT_OK. newInstance records in the
 * arguments whether a new password is being created, and initData reads that flag, sets up the
 * title bar and the GestureLock, and installs a listener. That listener collects selected block
 * ids into tempGestureList during the first draw and into comfirmGestureList during the confirming
 * draw, with isComfirmGesturePassword choosing the list. Each finished draw goes to
 * onGestureEvent, which moves between the two phases. The create and modify flows take the same
 * steps; the flag changes only whether the back button reports RESULT_CANCELED.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.gesturelock.GestureLock;
import com.zenribex.nas.ui.widget.gesturelock.GestureLockView;
import com.zenribex.nas.ui.widget.gesturelock.StyleLockView;
import com.zenribex.nas.util.SpUtil;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

public class GestureInfoFragment extends SupportFragment {

	@BindView(R.id.titleBar)
	BaseTitleBar titleBar;
	@BindView(R.id.gesture_lock)
	GestureLock gestureLock;
	@BindView(R.id.tv_gesture_tip)
	TextView tvGestureTip;

	/**
	 * Block ids of the first draw, as strings in selection order.
	 */
	private ArrayList<String> tempGestureList;
	/**
	 * Block ids of the confirming draw; it is compared element by element with tempGestureList.
	 */
	private ArrayList<String> comfirmGestureList;
	/**
	 * False during the first draw and true during the confirming draw.
	 */
	private boolean isComfirmGesturePassword;//是否是确认手势密码
	private boolean isCreateGesturePassword;

	/**
	 * SecuritySettingFragment passes true when the gesture switch is turned on and false when it
	 * opens the modify row.
	 */
	public static GestureInfoFragment newInstance(boolean createPassward) {
		Bundle args = new Bundle();
		GestureInfoFragment fragment = new GestureInfoFragment();
		args.putBoolean("CREATE_PASSWARD", createPassward);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Object newP() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_gesture_info;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// getArguments() is set by newInstance, so building this fragment any other way leaves it
		// null here.
		isCreateGesturePassword = getArguments().getBoolean("CREATE_PASSWARD");
		titleBar.
					setTitle(getString(R.string.DM_Settings_Security_Settings)).
					setUploadLayoutVisible(View.GONE).
					showBackLayout(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the create flow reports RESULT_CANCELED, so the caller can turn
							// its gesture switch back off.
							if (isCreateGesturePassword) {
								setFragmentResult(RESULT_CANCELED,null);
							}
							_mActivity.onBackPressedSupport();
						}
					}).
					hideTaskLayout().
					hideEditLayout();
		//创建手势解锁,4是默认最少设置数量
		if (isCreateGesturePassword) {
			gestureLock.setMode(1);
			gestureLock.setAdapter(new GestureLock.GestureLockAdapter() {
				@Override
				public int getDepth() {
					return 3;
				}

				@Override
				public int[] getCorrectGestures() {
					// No stored pattern is given to match against, and the matched flag passed to
					// onGestureEvent is never read.
					return new int[0];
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
				public GestureLockView getGestureLockViewInstance(Context context, int position) {
					return new StyleLockView(context);
				}
			});
		} else {
			gestureLock.setMode(1);
			gestureLock.setAdapter(new GestureLock.GestureLockAdapter() {
				@Override
				public int getDepth() {
					return 3;
				}

				@Override
				public int[] getCorrectGestures() {
					return new int[0];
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
				public GestureLockView getGestureLockViewInstance(Context context, int position) {
					return new StyleLockView(context);
				}
			});
		}

		// Both lists start empty on each initData, so a draw always begins in the first phase.
		tempGestureList = new ArrayList<>();
		comfirmGestureList = new ArrayList<>();
		gestureLock.setOnGestureEventListener(new GestureLock.OnGestureEventListener() {
			@Override
			public void onBlockSelected(int cId) {
				// The selected block id goes to the list of the current phase.
				if (isCreateGesturePassword) {
					if (!isComfirmGesturePassword) {
						tempGestureList.add(String.valueOf(cId));
					} else {
						comfirmGestureList.add(String.valueOf(cId));
					}
				} else {
					if (!isComfirmGesturePassword) {
						tempGestureList.add(String.valueOf(cId));
					} else {
						comfirmGestureList.add(String.valueOf(cId));
					}
				}
			}

			@Override
			public void onGestureEvent(boolean matched) {
				if (isCreateGesturePassword) {
					// A non-empty first list and an empty confirm list mean the first draw just
					// ended. For example, three blocks show the minimum-count toast with "4" and
					// restart, while five blocks move on to the confirming draw.
					if (tempGestureList.size() > 0 && comfirmGestureList.size() == 0) {
						if (tempGestureList.size() >= 4) {
							tvGestureTip.setText(getString(R.string.DM_Security_Settings_Draw_Confirm));
							isComfirmGesturePassword = true;
							gestureLock.clear();
						} else {
							Toast.makeText(_mActivity, String.format(getString(R.string.DM_Security_Settings_Fingerprint_Tips), "4"), Toast.LENGTH_SHORT).show();
							tempGestureList.clear();
							gestureLock.clear();
						}
					} else {
						// ArrayList.equals compares order and values, so [1,2,3,6] against
						// [1,2,3,5] fails. Only the confirm list is cleared, so the user redraws
						// against the same first pattern.
						if (!comfirmGestureList.equals(tempGestureList)) {
							tvGestureTip.setText(R.string.DM_Security_Settings_Redraw);
							comfirmGestureList.clear();
							gestureLock.clear();
						} else {
							isComfirmGesturePassword = false;
							// Stops further drawing before the fragment closes, so no more events
							// can reach this listener.
							gestureLock.setTouchable(false);
							// Settings are keyed per user by the REM_PHONE preference, which
							// defaults to "" when unset.
							String userCode = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE", "");
							SpUtil.put(userCode, "GESTURE_LOGIN", true);
							// The list's toString "[1, 2, 3, 6]" is stripped to "1,2,3,6" before
							// it is stored.
							SpUtil.put(userCode, "GESTURE_PASSWORD", comfirmGestureList.toString().replace("[", "").replace("]", "").replace(" ", ""));
							Toast.makeText(_mActivity, getString(R.string.DM_Admin_Toast_Limit_Succ), Toast.LENGTH_SHORT).show();
							// The result must be set before the back press so the caller's
							// onFragmentResult receives RESULT_OK.
							setFragmentResult(RESULT_OK, null);
							_mActivity.onBackPressedSupport();
						}
					}
				} else {
					if (tempGestureList.size() > 0 && comfirmGestureList.size() == 0) {
						if (tempGestureList.size() >= 4) {
							tvGestureTip.setText(getString(R.string.DM_Security_Settings_Draw_Confirm));
							isComfirmGesturePassword = true;
							gestureLock.clear();
						} else {
							Toast.makeText(_mActivity, String.format(getString(R.string.DM_Security_Settings_Fingerprint_Tips), "4"), Toast.LENGTH_SHORT).show();
							tempGestureList.clear();
							gestureLock.clear();
						}
					} else {
						if (!comfirmGestureList.equals(tempGestureList)) {
							tvGestureTip.setText(R.string.DM_Security_Settings_Redraw);
							comfirmGestureList.clear();
							gestureLock.clear();
						} else {
							isComfirmGesturePassword = false;
							gestureLock.setTouchable(false);
							String userCode = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE", "");
							SpUtil.put(userCode, "GESTURE_LOGIN", true);
							SpUtil.put(userCode, "GESTURE_PASSWORD", comfirmGestureList.toString().replace("[", "").replace("]", "").replace(" ", ""));
							Toast.makeText(_mActivity, getString(R.string.DM_Admin_Toast_Limit_Succ), Toast.LENGTH_SHORT).show();
							setFragmentResult(RESULT_OK, null);
							_mActivity.onBackPressedSupport();
						}
					}
				}
			}

			@Override
			public void onUnmatchedExceedBoundary() {
			}
		});
	}

	/**
	 * Parses each string element to an int in the same order; a non-numeric element throws
	 * NumberFormatException.
	 */
	private int[] parseIntArray(String[] array) {
		int[] result = new int[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = Integer.parseInt(array[i]);
		}
		return result;
	}
}
