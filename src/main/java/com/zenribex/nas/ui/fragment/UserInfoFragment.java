/*
 * Shows and edits the signed-in user's profile (account, nickname, avatar) and handles logout. An
 * avatar change runs through TakePhoto: capture or gallery with a square crop and compression,
 * then takeSuccess uploads the file, updateUserInfo saves the returned URL as the avatar, and
 * UpdateAvatarEvent is posted. Logout pauses every transfer, logs out the device user if there is
 * one, then disconnect clears the App's session objects on an io thread and on the main thread
 * clears stored credentials and opens ConnectActivity. The shared `dialog` field is created by
 * whichever flow starts (avatar upload or logout) and dismissed by that flow's callbacks. The
 * profile is fetched again on every resume and whenever a started-for-result fragment returns.
 */
package com.zenribex.nas.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.model.UserInfo;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.zenribex.nas.event.TaskRefreshEvent;
import com.zenribex.nas.event.UpdateAvatarEvent;
import com.zenribex.nas.filemanager.BackupTaskManager;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.filemanager.UploadTaskManager;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.SDCardUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Codec;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements InvokeListener so TakePhoto's permission checks are routed through invoke, and
 * TakeResultListener to receive the crop result.
 */
public class UserInfoFragment extends SupportFragment implements InvokeListener, TakePhoto.TakeResultListener {

    @BindView(R.id.img_user)
    CircleImageView img_user;

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.tx_account)
    TextView tx_account;

    @BindView(R.id.tx_nickname)
    TextView tx_nickname;

    /**
     * Created lazily by getTakePhoto and reused, so onActivityResult reaches the same object that
     * started the pick.
     */
    private TakePhoto mTakePhoto;
    /**
     * Call saved by invoke while a permission request is pending; onRequestPermissionsResult hands
     * it back to PermissionManager to resume it.
     */
    private InvokeParam invokeParam;
    /**
     * Built lazily by getCropOptions and shared by the capture and gallery paths.
     */
    private CropOptions mCropOptions;

    /**
     * Progress dialog shared by the avatar upload and logout flows; each flow creates and shows it
     * before starting, and its callbacks dismiss it.
     */
    private CircularProgressDialog dialog;
    public UserInfoFragment() {}

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static UserInfoFragment newInstance() {
        Bundle args = new Bundle();
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar
                .setBaseTitle(R.string.DM_Me_PerCenter_Title)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();
        // The phone number is stored Base64-encoded under REM_PHONE; when the key is absent, the
        // account view keeps its layout text.
        String rem_phone = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE", null);
        if (rem_phone != null) {
            String phone = new String(Codec.BASE64.decode(rem_phone));
            tx_account.setText(phone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume so the nickname and avatar follow the server's current data.
        getUserInfo();
    }

    public void getUserInfo() {
        // Asynchronous: the listener gets either user info, a failure code with a message, or an
        // exception.
        App.getInstance().getUserService().getUserInfo(new UserService.GetUserInfoListener() {
            @Override
            public void onGetFail(int i, String s) {
                Snackbar.make(titleBar, R.string.DM_Remind_Operate_Open_By_Fail, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onGetSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    String name = userInfo.getNickName();
                    XLog.p("onGetUserInfo nick:" + name);
                    tx_nickname.setText(name);

                    String path = userInfo.getUserImage();
                    XLog.p("onGetUserInfo:" + path);
                    // With no image URL the avatar view keeps whatever the layout set.
                    if (path != null) {
                        Glide.with(App.getInstance())
                                .load(path)
                                .fitCenter()
                                .dontAnimate()
                                .placeholder(R.drawable.img_user)
                                .error(R.drawable.img_user)
                                .into(img_user);
                    }
                }
            }

            @Override
            public void onGetError(Exception e) {
                e.printStackTrace();
                // The Snackbar is shown only while the fragment is still attached to its activity.
                if (isAdded()) {
                    Snackbar.make(titleBar, R.string.DM_Remind_Operate_Open_By_Fail, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void logout() {
        // Transfers are stopped before the session ends so that no upload, download or backup
        // keeps running against the device.
        pauseAllTasks();
        // Without a device user there is no session to log out of, so disconnect runs at once.
        if (App.getInstance().getDeviceUser() != null) {
            App.getInstance().getDeviceUser().logoutDevice(new IDeviceUser.DeviceLogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    //注销成功
                    disconnect();
                }

                @Override
                public void onLogoutFailed(int responseCode) {
                    // This is the dialog created by onClickLogout.
                    dialog.dismiss();
                    //注销失败
                    Snackbar.make(titleBar, R.string.DM_Remind_Logout_Fail, Snackbar.LENGTH_SHORT).show();
                }
            });
        } else {
            disconnect();
        }
    }

    private void disconnect() {
        // Disconnecting and clearing the App's device user, user service and host runs on an io
        // thread; the preference and navigation steps below run on the main thread once it emits.
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        if (App.getInstance().getDeviceConnect() != null) {

                            App.getInstance().getDeviceConnect().disconnect();
                        }
                        App.getInstance().setDeviceUser(null);
                        App.getInstance().setUserService(null);
                        App.getInstance().setHost(null);
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        dialog.dismiss();
                        // Stops the file task service, sets NEED_RELOGIN to true and clears the
                        // stored AUTHID, AUTHCODE and REM_PASS values.
                        _mActivity.stopService(new Intent(_mActivity, FileTaskService.class));
                        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NEED_RELOGIN", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHID", null).apply();
                        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", null).apply();
                        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("REM_PASS", null).apply();
                        // Opens ConnectActivity and finishes the current activity, which leaves
                        // the connect screen in front.
                        startActivity(new Intent(_mActivity, ConnectActivity.class));
                        App.getInstance().setHost(null);
                        _mActivity.finish();
                    }
                });
    }

    public void pauseAllTasks() {
        XLog.d("pauseAllTasks", "pausetask");
        // Clears the three task managers' queues, then posts TaskCancelCurrentEvent with first
        // argument 2, 0 and 1 (second argument -5) to whatever subscribers handle the running
        // transfer.
        UploadTaskManager.getInstance().clear();
        DownloadTaskManager.getInstance().clear();
        BackupTaskManager.getInstance().clear();
        BusProvider.getBus().post(new TaskCancelCurrentEvent(2, -5));
        BusProvider.getBus().post(new TaskCancelCurrentEvent(0, -5));
        BusProvider.getBus().post(new TaskCancelCurrentEvent(1, -5));
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // On an io thread, every stored DMTask whose taskstatus is "2" or "0" is
                        // set to DMTask_Status_Pause with error code DMTask_CODE_NET_CHANGE and
                        // saved by its id.
                        List<DMTask> tasks = FileOperationHelper
                                .getInstance()
                                .getTasksBySql("select * from DMTask where taskstatus in (?,?)",
                                        "2", "0");
                        if (tasks != null && tasks.size() > 0) {
                            for (DMTask task : tasks) {
                                task.setTaskStatus(DMTask.DMTask_Status_Pause);
                                task.setTaskErrorCode(DMTask.DMTask_CODE_NET_CHANGE);
                                task.update(task.getId());
                            }
                        }
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Posted after the database update so that subscribers reload the task
                        // status that has just been written.
                        BusProvider.getBus().post(new TaskRefreshEvent());
                    }
                });
    }

    @OnClick(R.id.layout_img)
    void onSelectPhoto() {
        selectUpdateAvatarMethod();
    }

    private void selectUpdateAvatarMethod() {
        new AlertDialog.Builder(_mActivity)
                .setTitle(R.string.DM_Me_PerCenter_Avatar_Update)
                .setItems(R.array.update_avatar,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each choice gets a new timestamped target file; a null Uri (no
                                // SD card) ends the action after the toast in getOriginUri.
                                Uri uri = getOriginUri();
                                if (uri != null) {
                                    TakePhoto takePhoto = getTakePhoto();
                                    // Compression limits the image to 200 * 1024 bytes (200 KB)
                                    // and 800 pixels before it is uploaded.
                                    takePhoto.onEnableCompress(
                                            new CompressConfig.Builder()
                                                    .setMaxSize(200 * 1024)
                                                    .setMaxPixel(800)
                                                    .create(), true);

                                    // Set before leaving for the camera or gallery, and set back
                                    // to false in takeSuccess and takeCancel.
                                    PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("UPDATE_USER_AVATAR", true).commit();

                                    // Item 0 of update_avatar opens the camera and any other item
                                    // opens the gallery; both crop with getCropOptions.
                                    if (which == 0) takePhoto.onPickFromCaptureWithCrop(uri, getCropOptions());
                                    else takePhoto.onPickFromGalleryWithCrop(uri, getCropOptions());
                                }
                            }
                        })
                .show();

    }

    @SuppressLint("SimpleDateFormat")
    private Uri getOriginUri() {
        Uri fileUri = null;
        // yyyyMMddHHmmss gives a 14-digit, second-resolution stamp, so names look like
        // DM_NAS_<stamp>.jpg; two picks within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "DM_NAS_" + timeStamp + ".jpg";
        if (SDCardUtil.isSDCardExist()) {
            File cropFile = FileUtil.createImageFile(getContext(), fileName);
            fileUri = Uri.fromFile(cropFile);
        } else {
            Toast.makeText(_mActivity, R.string.DM_Upload_Phone_NoSD, Toast.LENGTH_SHORT).show();
        }
        return fileUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the platform result into TakePhoto's permission type, then lets PermissionManager
        // resume or drop the call kept in invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    private TakePhoto getTakePhoto() {
        if (mTakePhoto == null) {
            // The TakePhotoInvocationHandler proxy passes each TakePhoto call through invoke for a
            // permission check before it runs.
            mTakePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return mTakePhoto;
    }

    /**
     * Upload is the first of two steps: on success the returned URL goes to updateUserInfo. A
     * failure or error at either step dismisses dialog and shows the avatar failure toast.
     */
    private void uploadImage(String path) {
        App.getInstance().getUserService().uploadImage(path, new UserService.UploadImageListener() {
            @Override
            public void onUploadFail(int i, String s) {
                System.out.println("uploadImage fail:" + s);
                Toast.makeText(_mActivity, R.string.DM_Toast_Avatar_Fail, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onUploadSuccess(String url) {
                System.out.println("onUploadSuccess :" + url);
                updateUserInfo(url);
            }

            @Override
            public void onUploadError(Exception e) {
                e.printStackTrace();
                Toast.makeText(_mActivity, R.string.DM_Toast_Avatar_Fail, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    private void updateUserInfo(final String url) {
        App.getInstance().getUserService().setImage(url, new UserService.SetImageListener() {
            @Override
            public void onSetFail(int i, String s) {
                System.out.println("updateUserInfo fail:" + s);
                dialog.dismiss();
                Toast.makeText(_mActivity, R.string.DM_Toast_Avatar_Fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSetSuccess() {
                dialog.dismiss();
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Succ, Toast.LENGTH_SHORT).show();
                // Loads the new avatar from the uploaded URL, then posts UpdateAvatarEvent so
                // other subscribers can show it too.
                Glide.with(App.getInstance())
                        .load(url)
                        .fitCenter()
                        .dontAnimate()
                        .error(R.drawable.img_user)
                        .into(img_user);
                BusProvider.getBus().post(new UpdateAvatarEvent(url));
            }

            @Override
            public void onSetError(Exception e) {
                e.printStackTrace();
                dialog.dismiss();
                Toast.makeText(_mActivity, R.string.DM_Toast_Avatar_Fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private CropOptions getCropOptions() {
        if (mCropOptions == null) {
            // A 1:1 aspect ratio gives a square crop, and setWithOwnCrop(true) uses the TakePhoto
            // library's own crop screen.
            mCropOptions = new CropOptions
                    .Builder()
                    .setAspectX(1)
                    .setAspectY(1)
                    .setWithOwnCrop(true)
                    .create();
        }
        return mCropOptions;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto gets the result first, because it started the capture, gallery and crop
        // activities and turns their results into takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object newP() {
        // This fragment uses no presenter.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_userinfo;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // invokeParam is kept only when the check returns WAIT, meaning permissions must still be
        // requested.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Shown before the upload starts and dismissed by the upload or set-image callbacks.
        dialog = new CircularProgressDialog(_mActivity);
        dialog.setTitle(R.string.DM_SetUI_Watting);
        dialog.show();
        // Uploads the compressed copy made under the limits set in selectUpdateAvatarMethod.
        uploadImage(result.getImage().getCompressPath());
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("UPDATE_USER_AVATAR", false).commit();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Shows the failure message provided by TakePhoto.
        Toast.makeText(_mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        // Clears the flag set before the pick, since no image was taken.
        PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("UPDATE_USER_AVATAR", false).commit();
    }

    @OnClick(R.id.layout_nickname)
    void onSelectNickName() {
        // Request code 1100; when NickNameFragment returns, onFragmentResult fetches the profile
        // again.
        startForResult(NickNameFragment.newInstance(0, tx_nickname.getText().toString()), 1100);
    }

    @OnClick(R.id.layout_password)
    void onPasswordModify() {
        // Opens the password page with the reset URL from the SDK's account service; true is
        // passed as the second argument.
        start(PasswordModifyFragment.newInstance(DMCSDK.getInstance().getAccountService().getResetUrl(), true));
    }

    @OnClick(R.id.btn_logout)
    void onClickLogout() {
        // The dialog stays up until onLogoutFailed or disconnect's main-thread step dismisses it.
        dialog = new CircularProgressDialog(_mActivity);
        dialog.setTitle(R.string.DM_SetUI_Watting);
        dialog.show();
        logout();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // requestCode and resultCode are ignored: any returning fragment triggers a fresh profile
        // fetch.
        getUserInfo();
    }
}
