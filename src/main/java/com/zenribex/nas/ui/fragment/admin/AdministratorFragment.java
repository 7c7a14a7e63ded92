package com.zenribex.nas.ui.fragment.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.ModifyAdminPasswordEvent;
import com.zenribex.nas.ui.fragment.AutoBackupFragment;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.ModifyPasswordDialog;
import com.zenribex.nas.ui.widget.dialog.PasswordDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskBaseDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskTextViewDialog;
import com.zenribex.nas.util.AndroidConfig;

import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AdministratorFragment extends SupportFragment{


	@BindView(R.id.titleBar)
	BaseTitleBar baseTitleBar;
	@BindView(R.id.layout_manager_container)
	LinearLayout mllContainer;
	@BindView(R.id.tv_modify_text)
	TextView tvModifyText;
    @BindView(R.id.layout_database_backup_restore)
    RelativeLayout rlDatabase;
	@BindView(R.id.layout_user_management)
	RelativeLayout rlUserManagement;
	@BindView(R.id.layout_modify_administrator_password)
	RelativeLayout rlModifyPassword;
	@BindView(R.id.layout_disk_status)
	RelativeLayout rlDiskStatus;
	@BindView(R.id.layout_disk_replace_dilatation)
	RelativeLayout rlDiskReplacceDilatation;
	@BindView(R.id.layout_invite_friends)
	RelativeLayout rlInviteDevice;
	@BindView(R.id.layout_device_settting)
	RelativeLayout rlDeviceSetting;
	@BindView(R.id.layout_usb_backup_settting)
	RelativeLayout layout_usb_backup_settting;
	/**
	 * The login dialog currently owned by this screen, or null once closePasswordDialog has run;
	 * the delayed focus task and the close helper both test it for null.
	 */
	private PasswordDialog adminPasswordDialog;
	private ModifyPasswordDialog modifyPasswordDialog;
	/**
	 * Mirror of the login field's text, updated on every edit by the TextWatcher and read only
	 * when the confirm button sends it to loginDeviceManager.
	 */
	private String passwordValue = "";
	/**
	 * Stays null when the device was not connected during initData; the confirm handler checks for
	 * this before logging in.
	 */
	private IDeviceManager deviceManager;
	/**
	 * Shared-preferences key set to true as soon as the original-password prompt has been shown;
	 * nothing here ever sets it back to false, so the prompt appears at most once per preferences
	 * store.
	 */
	public static final String TAG_CANCLE_MODIFY_ADMIN_PASSWORD= "CANCLE_MODIFY_PASSWORD";
	private String mDeviceName;

	/**
	 * Sets an empty arguments bundle, so initData reads a null DEVICE_NAME and the login title is
	 * formatted with null.
	 */
	public static AdministratorFragment newInstance()
	{
		Bundle args = new Bundle();
		AdministratorFragment fragment = new AdministratorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static AdministratorFragment newInstance(String deviceName)
	{
		Bundle args = new Bundle();
		args.putString("DEVICE_NAME",deviceName);
		AdministratorFragment fragment = new AdministratorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_administrator;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Both factories set arguments, so getArguments() is non-null here; only the DEVICE_NAME
		// value may be absent.
		mDeviceName = getArguments().getString("DEVICE_NAME");
		updateTitleBar();
		try
		{
			// If the device is not connected, the exception is only logged and deviceManager stays
			// null, but the login dialog is still shown.
			deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
		}catch(DeviceNotConnectedException e)
		{
			e.printStackTrace();
		}
		showPasswordDialog(mDeviceName);
		// A one-shot 500 ms delay gives the dialog time to appear before focus is requested. Timer
		// runs its task on a background thread, which is why the view work is posted back with
		// runOnUiThread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// On the timer's thread; by now the dialog may be closed or the fragment detached.
				_mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (adminPasswordDialog == null || getContext() == null) {
							return;
						}
						EditText editText= adminPasswordDialog.getAdminPasswordView();
						editText.setFocusable(true);
						editText.setFocusableInTouchMode(true);
						editText.requestFocus();
						InputMethodManager inputManager =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						// SHOW_FORCED toggles the soft keyboard open even though the focus came
						// from code and not from a touch.
						inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				});
			}
		},500);
		String host = App.getInstance().getHost();
		// A loopback host gets the modify-password label tinted black_c; clickEvent also refuses
		// to open password modification for such hosts.
		if(host != null && host.startsWith("127.0.0.1")){
			tvModifyText.setTextColor(getResources().getColor(R.color.black_c));
		}
		// Each ModifyAdminPasswordEvent rebuilds the login dialog and hides the menu again, so
		// after a password change the administrator has to log in anew. bindToLifecycle drops the
		// subscription with the fragment, and observeOn moves the call to the main thread because
		// it builds views.
		BusProvider.getBus().toObservable(ModifyAdminPasswordEvent.class)
				.compose(this.<ModifyAdminPasswordEvent>bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ModifyAdminPasswordEvent>() {
					@Override
					public void call(ModifyAdminPasswordEvent modifyAdminPasswordEvent) {
						showPasswordDialog(mDeviceName);
					}
				});
		App.getInstance().getDeviceUser().isSupportModule(DMModule.USB_IMPORT_AND_EXPORT_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
			@Override
			public void onGetSuccess(boolean support) {
				if(!support){
					layout_usb_backup_settting.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public Object newP() {
		return null;
	}

	/**
	 * One handler serves every bound row; it switches on the clicked view's id and pushes the
	 * matching fragment with start().
	 */
	@OnClick({R.id.layout_database_backup_restore,R.id.layout_modify_administrator_password,
			R.id.layout_invite_friends,R.id.layout_device_settting,R.id.layout_user_management,
			R.id.layout_disk_replace_dilatation,R.id.layout_disk_status,R.id.layout_usb_backup_settting})
	public void clickEvent(View view)
	{
		switch (view.getId()) {
			case R.id.layout_modify_administrator_password:
				final String host = App.getInstance().getHost();
				if(host.startsWith("127.0.0.1")){
					Toast.makeText(_mActivity,R.string.DM_Admin_Toast_Not_Network,Toast.LENGTH_SHORT).show();
				}else{
					start(ModifyAdminPasswordFragment.newInstance());
				}
				break;
			case R.id.layout_invite_friends:
				start(InviteBindFragment.newInstance());
				break;
			case R.id.layout_device_settting:
				start(DeviceSettingFragment.newInstance());
				break;
			case R.id.layout_user_management:
				start(UserManageFragment.newInstance());
				break;
			case R.id.layout_disk_replace_dilatation:
				start(AutoBackupFragment.newInstance());
				break;
			case R.id.layout_disk_status:
				start(DeviceStatusFragment.newInstance());
				break;
			case R.id.layout_usb_backup_settting:
				start(UsbBackupSettingFragment.newInstance());
				break;
		}
	}

	/**
	 * Shows the login title and only a back button. The title becomes DM_Admin_Title after a
	 * successful login or when the menu is revealed, and back goes through the activity's support
	 * back handling.
	 */
	public void updateTitleBar() {
		baseTitleBar.setBaseTitle(R.string.DM_Admin_Login);
		baseTitleBar.setUploadLayoutVisible(View.GONE);
		baseTitleBar.hideTaskLayout();
		baseTitleBar.hideEditLayout();
		baseTitleBar.hideAdminLayout();
		baseTitleBar.showBackLayout(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_mActivity.onBackPressedSupport();
			}
		});
	}
	/**
	 * Closes any earlier dialog first so only one exists, then hides the menu. With click-dismiss
	 * off and cancel off, the dialog stays open after a failed login so the user can retry, and it
	 * only goes away through the close helper.
	 */
	private void showPasswordDialog(String mDeviceName)
	{
		closePasswordDialog();
		mllContainer.setVisibility(View.GONE);
		adminPasswordDialog = new PasswordDialog(_mActivity, 2);
		adminPasswordDialog.setClickButtonDismiss(false);
		adminPasswordDialog.setCancelable(false);
		String titleContent = _mActivity.getString(R.string.DM_Admin_Login_Remind_Enter);
		// The localized prompt is used as a format string with the device name as its argument.
		adminPasswordDialog.setTitleContent(String.format(titleContent,mDeviceName));
		final EditText editText = adminPasswordDialog.getAdminPasswordView();
		final ImageView eyeView = adminPasswordDialog.getEyeView();
		TextView forgetPasswordView = adminPasswordDialog.getForgetPasswordView();
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				passwordValue = s.toString();

			}

		});
		eyeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The eye's selected state means the password is visible: selected switches to
				// plain text, unselected back to masked. Each switch puts the cursor back at the
				// end of the text.
				if(eyeView.isSelected())
				{
					eyeView.setSelected(false);
					editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editText.setSelection(editText.length());
				}
				else
				{
					eyeView.setSelected(true);
					editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					editText.setSelection(editText.length());
				}
			}
		});
		forgetPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the login dialog with the reset instructions; acknowledging them leaves
				// this screen.
				closePasswordDialog();
				showResetDialog();
			}
		});
		adminPasswordDialog.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a device manager no login is possible, so a toast is shown and the
				// dialog stays open.
				if (deviceManager == null) {
					Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
					return;
				}
				deviceManager.loginDeviceManager(passwordValue, new IDeviceManager.DeviceManagerLoginListener() {
					@Override
					public void onLoginSuccess() {
						// Login callbacks touch views directly; a loopback host skips the
						// password-state query and opens the menu right away.
						final String host = App.getInstance().getHost();
						if(host != null && host.startsWith("127.0.0.1")){
							closePasswordDialog();
							mllContainer.setVisibility(View.VISIBLE);
							baseTitleBar.setBaseTitle(R.string.DM_Admin_Title);
						}else{
							checkAdminPasswordState();
						}
					}
					@Override
					public void onLoginFailed(int errorCode) {
						// Only DM_ERROR_HTTP_CLIENT_REQ gets the request-failure message; every
						// other code is reported as a wrong password. The dialog stays open in
						// both cases.
						if (errorCode == DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ)
							Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(_mActivity, _mActivity.getString(R.string.DM_Login_Prompt_Password_Error), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		adminPasswordDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling closes the dialog and backs out, because the hidden menu cannot be
				// reached without logging in.
				closePasswordDialog();
				_mActivity.onBackPressedSupport();
			}
		});
		adminPasswordDialog.show();
	}

	/**
	 * Asks the device whether the admin password is still the original one. If it is and the
	 * prompt flag is not yet set, the login dialog is swapped for the change-password prompt and
	 * the flag is stored. Otherwise the menu is revealed and the dialog closed.
	 */
	private void checkAdminPasswordState()
	{
		String ip = App.getInstance().getHost();
		if(ip.startsWith("127.0.0.1")){
			ip = "127.0.0.1";
		}
		deviceManager.getDeviceManagerPasswordState(ip, new IDeviceManager.DeviceManagerPasswordStateListener() {
			@Override
			public void onGetSuccess(IDeviceManager.PasswordState passwordState) {
				boolean isCancle = PreferenceManager.getDefaultSharedPreferences(_mActivity).getBoolean(TAG_CANCLE_MODIFY_ADMIN_PASSWORD, false);
				if(!isCancle && passwordState == IDeviceManager.PasswordState.State_Original){
					closePasswordDialog();
					showModifyPasswordDialog();
					// The flag is written after the prompt is shown, so a later login goes
					// straight to the menu even if the user ignored the prompt.
					PreferenceManager.getDefaultSharedPreferences(_mActivity).edit()
							.putBoolean(TAG_CANCLE_MODIFY_ADMIN_PASSWORD, true)
							.apply();
				}else{
					mllContainer.setVisibility(View.VISIBLE);
					baseTitleBar.setBaseTitle(R.string.DM_Admin_Title);
					closePasswordDialog();
				}
			}

			@Override
			public void onGetFailed(int errorCode) {

			}
		});
	}
	/**
	 * Dismisses the dialog, toggles the keyboard closed only if it is showing (toggling while it
	 * is hidden would open it), and nulls the field so a second call does nothing.
	 */
	public void closePasswordDialog(){
		if(adminPasswordDialog != null){
			if(adminPasswordDialog.isShowing()){
				adminPasswordDialog.dismiss();
			}
			if(AndroidConfig.isSoftShowing(_mActivity)){
				InputMethodManager inputManager =(InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
			adminPasswordDialog = null;
		}
	}

	/**
	 * With click-dismiss on, either button closes the prompt. Both buttons reveal the menu first,
	 * so it is visible when the user returns from ModifyAdminPasswordFragment or chooses to ignore
	 * the prompt.
	 */
	public void showModifyPasswordDialog(){
		closeModifyPasswordDialog();
		modifyPasswordDialog = new ModifyPasswordDialog(_mActivity, 2);
		modifyPasswordDialog.setClickButtonDismiss(true);
		modifyPasswordDialog.setCancelable(false);
		final TextView firstText = modifyPasswordDialog.getFirstMessageView();
		firstText.setText(getResources().getText(R.string.DM_Admin_Initial_Password_Tip));
		TextView secondText = modifyPasswordDialog.getSecondMessageView();
		secondText.setVisibility(View.GONE);
		modifyPasswordDialog.setTitleContent(getResources().getText(R.string.DM_Remind_Tips).toString());
		modifyPasswordDialog.setRightBtn(_mActivity.getString(R.string.DM_Admin_Tip_Modify), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mllContainer.setVisibility(View.VISIBLE);
				start(ModifyAdminPasswordFragment.newInstance());
			}
		});
		modifyPasswordDialog.setLeftBtn(_mActivity.getString(R.string.DM_Admin_Tip_Ignore), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mllContainer.setVisibility(View.VISIBLE);
				closeModifyPasswordDialog();
			}
		});
		modifyPasswordDialog.show();
	}

	public void closeModifyPasswordDialog(){
		if(modifyPasswordDialog != null){
			if(modifyPasswordDialog.isShowing()){
				modifyPasswordDialog.dismiss();
			}
			modifyPasswordDialog = null;
		}
	}

	/**
	 * A one-button notice whose button just dismisses it; the dialog is a local and is not tracked
	 * in a field.
	 */
	public void showInviteSuccessDialog() {
		final UDiskTextViewDialog inviteSuccessDialog = new UDiskTextViewDialog(_mActivity, 1);
		inviteSuccessDialog.setTitleContent(getResources().getText(R.string.DM_Admin_Invite_Tip_Succ).toString());
		inviteSuccessDialog.setContent(getResources().getText(R.string.DM_Admin_Invite_Remind_Succ).toString());
		inviteSuccessDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Know), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(inviteSuccessDialog != null){
					inviteSuccessDialog.dismiss();
				}
			}
		});
		inviteSuccessDialog.show();
	}
	/**
	 * Chooses picture and text from the remembered REM_DEVICE model. A model containing "S6", or
	 * no stored model at all, gets img_reset_device with the generic tip. A model containing "S3"
	 * gets the S3 image and the S3 tip. Any other model, say "X1", loads no image and keeps the
	 * generic tip.
	 */
	private void showResetDialog(){
		final UDiskBaseDialog resetDialog = new UDiskBaseDialog(_mActivity);
		resetDialog.setCancelable(false);
		resetDialog.initView(1, R.layout.dialog_photo_message);
		resetDialog.setTitleContent(getResources().getText(R.string.DM_Admin_Reset_Password).toString());
		TextView contentView = (TextView) resetDialog.getCustomView().findViewById(R.id.tv_dialog_msg);
		ImageView imageView = (ImageView) resetDialog.getCustomView().findViewById(R.id.iv_dialog_pic);
		contentView.setText(getResources().getText(R.string.DM_Admin_Reset_Password_Tip));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_mActivity);
		String deviceModel = preferences.getString("REM_DEVICE", null);
		if (deviceModel != null) {
			if(deviceModel.contains("S6")) {
				Glide.with(_mActivity).load(R.drawable.img_reset_device).into(imageView);
			}else if(deviceModel.contains("S3")){
				Glide.with(_mActivity).load(R.drawable.img_reset_device_s3).into(imageView);
				contentView.setText(getResources().getText(R.string.DM_Admin_Reset_Password_Tip_S3));
			}
		} else {
			Glide.with(_mActivity).load(R.drawable.img_reset_device).into(imageView);
		}
		resetDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Know), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Acknowledging also backs out of the screen, because the login dialog was closed
				// before this one opened and the menu is still hidden.
				if (resetDialog != null && resetDialog.isShowing()) {
					resetDialog.dismiss();
					_mActivity.onBackPressedSupport();
				}
			}
		});
		resetDialog.show();
	}

}
