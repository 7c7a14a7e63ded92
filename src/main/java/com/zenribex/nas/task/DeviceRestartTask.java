/*
 * Restarts a bound device after asking for its admin password, then waits for it to come back
 * online. execute shows a password dialog, and a non-empty password leads to a confirmation
 * dialog. Confirming that calls the user service's restart with the device uuid and password.
 * After the restart succeeds, a Handler polls the bound-device list, first after 30 seconds and
 * then 2 seconds after each unmatched or failed attempt, until the device is listed online or 60
 * seconds have passed since the success. A non-cancelable progress dialog stays up meanwhile; the
 * listener hears only of success, and failures are shown as toasts.
 */
package com.zenribex.nas.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.PasswordDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskBaseDialog;

import zenribex.commonlibrary.logger.Logger;

import java.util.List;

public class DeviceRestartTask {

    /**
     * Deadline for the reconnect polling, counted from RECONNECT_TIME: 1000 * 60 ms = 60 s. Since
     * the first poll runs after 30 s, roughly 30 s of 2-second retries remain.
     */
    private static final long RECONNECT_WAIT_TIME = 1000 * 60;
    /**
     * Holds the time the restart succeeded; checkTime measures against it and sets it back to 0 on
     * timeout.
     */
    private long RECONNECT_TIME = 0;

    /**
     * 管理员登录对话框
     */
    private PasswordDialog adminPasswordDialog;

    private DeviceRestartListener listener;
    private Context context;
    private CircularProgressDialog mLoadingDialog;
    private UserService userService;
    /**
     * Created in the constructor without a Looper argument, so it posts the delayed polls to the
     * constructing thread's Looper, which must exist.
     */
    private Handler handler;

    /**
     * Device being restarted; polling matches the bound-device list against its uuid.
     */
    private DMDevice mDevice;

    public DeviceRestartTask(Context context, DMDevice device) {
        this.context = context;
        this.mDevice = device;

        handler = new Handler();
    }


    /**
     * Only shows the password dialog; the restart itself follows from the user's taps. The
     * listener is kept for the success callback.
     */
    public DeviceRestartTask execute(DeviceRestartListener listener) {
        this.listener = listener;
        showPasswordDialog(mDevice);
        return this;
    }

    /**
     * Cannot be cancelled by the user; it is dismissed on restart failure, on success or when
     * checkTime times out.
     */
    private void showReconnectDialog() {
        mLoadingDialog = new CircularProgressDialog(context);
        mLoadingDialog.setTitle(context.getString(R.string.DM_Admin_Restarting));
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }

    /**
     * 管理员登录对话框
     */
    private void showPasswordDialog(final DMDevice device) {
        // Dismisses any earlier password dialog so that only one is shown.
        closePasswordDialog();

        adminPasswordDialog = new PasswordDialog(context, 2);
        // Each button handler closes the dialog itself through closePasswordDialog, which lets an
        // empty password leave it open.
        adminPasswordDialog.setClickButtonDismiss(false);
        adminPasswordDialog.setCancelable(false);
        String titleContent = context.getString(R.string.DM_Admin_Login_Remind_Enter);
        adminPasswordDialog.setTitleContent(String.format(titleContent, device.getName()));

        final EditText editText = adminPasswordDialog.getAdminPasswordView();
        final ImageView eyeView = adminPasswordDialog.getEyeView();
        TextView forgetPasswordView = adminPasswordDialog.getForgetPasswordView();

        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected shows the password in plain text and unselected masks it. The cursor is
                // put back at the end after each switch.
                if (eyeView.isSelected()) {
                    eyeView.setSelected(false);
                    editText.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    editText.setSelection(editText.length());
                } else {
                    eyeView.setSelected(true);
                    editText.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    editText.setSelection(editText.length());
                }
            }
        });

        // Forgot password closes this dialog and shows the reset instructions instead; the restart
        // flow ends there.
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePasswordDialog();
                showResetDialog();
            }
        });

        adminPasswordDialog.setRightBtn(context.getString(R.string.DM_Control_Definite),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = editText.getText().toString();
                        // An empty password shows a toast and the dialog stays open.
                        if (password.length() < 1) {
                            Toast.makeText(context,
                                    R.string.DM_More_Rename_No_Enpty, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            closePasswordDialog();
                            showRestartConfirmDialog(device, editText.getText().toString());
                        }
                    }
                });

        adminPasswordDialog.setLeftBtn(context.getString(R.string.DM_Control_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePasswordDialog();
                    }
                });

        adminPasswordDialog.show();
    }


    /**
     * 关闭密码输入框
     */
    public void closePasswordDialog() {
        if (adminPasswordDialog != null) {
            if (adminPasswordDialog.isShowing()) {
                adminPasswordDialog.dismiss();
            }
            adminPasswordDialog = null;
        }
    }

    /**
     * 重启确认对话框
     */
    private void showRestartConfirmDialog(final DMDevice device, final String password) {
        final MessageDialog dlg = new MessageDialog(context);
        dlg.setTitleContent(context.getString(R.string.DM_Remind_Tips));
        dlg.setMessage(String.format(context.getString(R.string.DM_Device_List_Restart_Confirm), device.getName()));
        dlg.setLeftBtn(context.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.setRightBtn(context.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
                restartDevice(device.getUuid(), password);
            }
        });
        dlg.show();
    }

    /**
     * Shows the progress dialog before the request so that it covers the whole wait. Uses the user
     * service stored in App, which AutoLoginTask sets; with none stored, no request is sent.
     */
    private void restartDevice(String uuid, String password) {
        showReconnectDialog();
        userService = App.getInstance().getUserService();
        if (userService != null) {
            userService.restart(uuid, password, new UserService.DeviceRestartListener() {
                @Override
                public void onRestartFail(int errorCode, String errorMessage) {
                    mLoadingDialog.dismiss();
                    Logger.d("远程重启失败:" + errorCode + "," + errorMessage);
                    Toast.makeText(context, context.getString(R.string.DM_Device_List_Restart_Fail) + ":" + errorCode, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRestartSuccess() {
                    // Starts the 60-second window here, then posts the first poll 30000 ms (30 s)
                    // later.
                    RECONNECT_TIME = System.currentTimeMillis();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBindDevices();
                        }
                    }, 30000);
                }

                @Override
                public void onRestartError(Exception exception) {
                    mLoadingDialog.dismiss();
                    Logger.d("远程重启异常:" + exception.getMessage());
                    Toast.makeText(context, context.getString(R.string.DM_Device_List_Restart_Fail) + ":" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Shows reset-password instructions, choosing the image and text by the device name saved
     * under REM_DEVICE. A name containing S6 gets the default image, one containing S3 gets its
     * own image and tip, and an absent name gets the default image. A name with neither substring
     * leaves the image unset.
     */
    private void showResetDialog() {
        final UDiskBaseDialog resetDialog;
        resetDialog = new UDiskBaseDialog(context);
        resetDialog.setCancelable(false);
        resetDialog.initView(1, R.layout.dialog_photo_message);
        resetDialog.setTitleContent(context.getResources().getText(R.string.DM_Admin_Reset_Password).toString());
        TextView message = (TextView) resetDialog.getCustomView().findViewById(R.id.tv_dialog_msg);
        ImageView ivPic = (ImageView) resetDialog.getCustomView().findViewById(R.id.iv_dialog_pic);
        message.setText(context.getText(R.string.DM_Admin_Reset_Password_Tip));

        String deviceName = PreferenceManager.getDefaultSharedPreferences(context).getString("REM_DEVICE", null);
        if (deviceName != null) {
            if (deviceName.contains("S6")) {
                Glide.with(context).load(R.drawable.img_reset_device).into(ivPic);
            } else if (deviceName.contains("S3")) {
                Glide.with(context).load(R.drawable.img_reset_device_s3).into(ivPic);
                message.setText(context.getText(R.string.DM_Admin_Reset_Password_Tip_S3));
            }
        } else {
            Glide.with(context).load(R.drawable.img_reset_device).into(ivPic);
        }

        resetDialog.setLeftBtn(context.getString(R.string.DM_Control_Know),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (resetDialog != null && resetDialog.isShowing()) {
                            resetDialog.dismiss();
                        }
                    }
                });
        resetDialog.show();
    }

    /**
     * Polls the bound devices after a restart. If the target uuid is listed online, the progress
     * dialog closes, a success toast shows and the listener is told. A failure, an error or a list
     * without an online match schedules another poll 2 s later while checkTime still allows it.
     */
    private void getBindDevices() {
        userService.getBindDeviceInfoList(new UserService.GetBindDeviceListener() {
            @Override
            public void onGetFail(int errorCode, String errorMessage) {
                Logger.d("onGetBindData error:" + errorMessage);
                if (checkTime()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBindDevices();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onGetSuccess(List<DMDevice> list) {
                // checkTime is tested first, so a response arriving after the deadline triggers
                // the failure toast instead of a list check.
                if (checkTime() && list != null && list.size() > 0) {
                    for (DMDevice device : list) {
                        // 在线状态、uuid
                        if (device.isOnline() && device.getUuid().equals(mDevice.getUuid())) {
                            mLoadingDialog.dismiss();
                            Toast.makeText(context, R.string.DM_Device_List_Restart_Succeed, Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onRestartSuccess();
                            }
                            return;
                        }
                    }
                    if (checkTime()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getBindDevices();
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onGetError(Exception e) {
                e.printStackTrace();
                if (checkTime()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBindDevices();
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Returns true while no more than 60 s have passed since RECONNECT_TIME. Example: success at t
     * and a poll at t+62 s gives 62000 > 60000, so the dialog closes, the failure toast shows and
     * false is returned. RECONNECT_TIME is then 0, so any later call also returns false, since now
     * minus 0 far exceeds 60 s.
     */
    private boolean checkTime() {
        if ((System.currentTimeMillis() - RECONNECT_TIME) > RECONNECT_WAIT_TIME) {
            RECONNECT_TIME = 0;
            mLoadingDialog.dismiss();
            Toast.makeText(context, R.string.DM_Device_List_Restart_Fail, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Called once the restarted device is seen online again. There is no failure callback;
     * failures only appear as toasts.
     */
    public interface DeviceRestartListener {
        void onRestartSuccess();
    }
}
