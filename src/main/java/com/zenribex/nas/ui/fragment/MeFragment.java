/*
 * Builds the account page of the app: the user's avatar and masked phone number, device name,
 * storage usage, app and firmware versions, and entries that open other screens. initData reads
 * the offline flag from the arguments, fills the page from stored preferences, and starts
 * asynchronous device SDK queries whose callbacks update views only while the fragment is still
 * added. refreshInfo reloads storage, nickname, hidden-space and share-group data, either on a
 * MeUpdateEvent or when another class calls it. Hidden space is opened through a chain of steps:
 * password state query, then the set-password dialog, then the password dialog, then login, then
 * launch; hasLauchedHideSpace lets later clicks skip this chain until a HideSpaceLogoutEvent
 * clears it. Upgrade and share-group checks switch on red dots in the parent MainFragment, and
 * every screen is opened through that parent's start.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenribex.appupgrade.AppUpgrade;
import com.zenribex.appupgrade.listener.UpgradeInfoListener;
import com.zenribex.appupgrade.model.UpgradeInfo;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IFWOTAService;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.DMOtaInfo;
import com.zenribex.dmcsdk.model.DMUserSpace;
import com.zenribex.dmcsdk.model.UserInfo;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.HideSpaceLogoutEvent;
import com.zenribex.nas.event.MeUpdateEvent;
import com.zenribex.nas.event.UpdateAvatarEvent;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.FindPwdActivity;
import com.zenribex.nas.ui.fragment.settings.SettingsFragment;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.PasswordDialog;
import com.zenribex.nas.ui.widget.dialog.SetPasswordDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.SpUtil;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import zenribex.commonlibrary.logger.Logger;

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
 * Views are bound by annotation from the layout returned by getLayoutId, and newP returns null, so
 * the fragment runs with no presenter object.
 */
public class MeFragment extends SupportFragment {
    @BindView(R.id.img_user)
    CircleImageView img_user;
    @BindView(R.id.layout_backup)
    RelativeLayout layout_backup;
    @BindView(R.id.layout_recycle)
    RelativeLayout layout_recycle;
    @BindView(R.id.app_ver)
    TextView app_ver;
    @BindView(R.id.fw_ver)
    TextView fw_ver;
    @BindView(R.id.tx_storage)
    TextView tx_storage;
    @BindView(R.id.device_storage_info)
    TextView device_storage_info;
    @BindView(R.id.layout_hidespace)
    RelativeLayout layout_hidespace;
    @BindView(R.id.layout_share)
    RelativeLayout layout_share;
    @BindView(R.id.more_red_dot)
    ImageView more_red_dot;
    @BindView(R.id.layout_sharegroup)
    RelativeLayout layout_sharegroup;
    @BindView(R.id.tx_count_red_dot)
    TextView tx_count_red_dot;
    @BindView(R.id.tx_phone)
    TextView tx_phone;
    @BindView(R.id.tx_device_name)
    TextView tx_device_name;
    @BindView(R.id.layout_debug)
    RelativeLayout layout_debug;

    /**
     * Holds the phone number still Base64-encoded as stored under REM_PHONE, or null when none is
     * stored; getUserInfo passes this encoded value unchanged to SpUtil.put when it saves the
     * avatar path.
     */
    private String rem_phone;
    /**
     * Device name stored under REM_DEVICE; getDeviceNickName adds the device nickname to it in
     * parentheses.
     */
    private String deviceName;
    /**
     * Set to true by getOtaInfo and checkAppUpdate; only the public setters set them back to
     * false, and onClickSettings turns them into bit flags.
     */
    private boolean hasFwUpgrade;
    private boolean hasAppUpgrade;

    /**
     * Created at most once; because nothing here sets it back to null, a repeated PasswordChanged
     * state cannot open a second dialog.
     */
    private MessageDialog passwordChangeDailog;

    /**
     * Read from the arguments in initData; when true, the device-side queries in initData and
     * refreshInfo are skipped.
     */
    private boolean mOffLine;
    /**
     * True after a successful hidden-space login and false again after a HideSpaceLogoutEvent, so
     * onClickHideSpace opens the space directly without asking for the password again.
     */
    private boolean hasLauchedHideSpace;
    /**
     * A Handler made with no arguments is tied to the looper of the thread that runs initData; the
     * user-state callback posts its dialog work here, so the dialog is built on that thread.
     */
    private Handler mHandler;

    /**
     * The hidden-space password dialog that is currently open; closePasswordDialog dismisses it
     * and sets it to null, so at most one is held at a time.
     */
    private PasswordDialog passwordDialog;

    /**
     * The offline flag is passed under the key "OFFLINE", which initData reads back; a fragment
     * created without this factory has no arguments, so getArguments() returns null and initData
     * fails.
     */
    public static MeFragment newInstance(boolean offline) {
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE",offline);
        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mOffLine = getArguments().getBoolean("OFFLINE");
        mHandler = new Handler();
        // The three bus subscriptions are opened once per initData call and end when the view is
        // destroyed.
        BusProvider.getBus()
                .toObservable(UpdateAvatarEvent.class)
                .compose(this.<UpdateAvatarEvent>bindToLifecycle())
                .subscribe(new Action1<UpdateAvatarEvent>() {
                    @Override
                    public void call(UpdateAvatarEvent event) {
                        // Events whose URL is null are ignored and the current avatar stays; when
                        // a load is still pending or fails, the default user drawable is shown.
                        if(event.getUrl()!=null){
                            Glide.with(App.getContext())
                                    .load(event.getUrl())
                                    .fitCenter()
                                    .dontAnimate()
                                    .placeholder(R.drawable.img_user)
                                    .error(R.drawable.img_user)
                                    .into(img_user);
                        }
                    }
                });
        BusProvider.getBus()
                .toObservable(MeUpdateEvent.class)
                .compose(this.<MeUpdateEvent>bindToLifecycle())
                .subscribe(new Action1<MeUpdateEvent>() {
                    @Override
                    public void call(MeUpdateEvent event) {
                        // Runs the same reload as an outside call to refreshInfo, so it does
                        // nothing while offline.
                        refreshInfo();
                    }
                });
        BusProvider.getBus()
                .toObservable(HideSpaceLogoutEvent.class)
                .compose(this.<HideSpaceLogoutEvent>bindToLifecycle())
                .subscribe(new Action1<HideSpaceLogoutEvent>() {
                    @Override
                    public void call(HideSpaceLogoutEvent event) {
                        // The next click on the hidden-space entry goes through the password check
                        // again.
                        hasLauchedHideSpace = false;
                    }
                });

        // Default SharedPreferences of the host activity; the value is null when no phone number
        // was stored.
        rem_phone = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE",null);

        if(rem_phone!=null){
            // Decodes the Base64 value into the plain number before masking it.
            String phone = new String(Codec.BASE64.decode(rem_phone));
            // Keeps characters 0 to 2 and everything from index 7 onward, and replaces indexes 3
            // to 6 with four asterisks; for example, 12345678901 is shown as 123****8901. The
            // decoded number needs at least 7 characters for these substrings.
            String abc = phone.substring(0,3)+"****"+phone.substring(7,phone.length());
            tx_phone.setText(abc);
        }

        deviceName = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_DEVICE",null);
        if(deviceName!=null){
            XLog.p("deviceName:"+deviceName);
            // Shows the stored name first; getDeviceNickName may later replace this text with the
            // name plus the nickname.
            tx_device_name.setText(String.format(getString(R.string.DM_Me_Device_Name),deviceName));
        }


        // Runs in both modes, so the avatar loads even when offline; getUserInfo itself skips
        // registering the password-change listener when offline.
        getUserInfo();
        // Storage usage and the device nickname are not loaded here; those come from refreshInfo.
        // Offline, the backup entry is hidden and the capacity text shows its empty value.
        if(!mOffLine){
            getOtaInfo();
            getFwVersion();
            checkHideSpaceEnable();
            checkSupportRecycleBin();
        }else{
            layout_backup.setVisibility(View.GONE);
            tx_storage.setText(R.string.DM_Me_Disk_Capacity_Null);
        }

        // Runs even when offline, because the app update check goes through AppUpgrade and not
        // through the device connection.
        checkAppUpdate();


        String appVersion = AndroidConfig.getVersionName(_mActivity);
        // Joins the label and the version with a full-width colon, for example label + "：" +
        // "1.2.3".
        String appVerShow = getString(R.string.DM_Settings_APP_Version)+"："+appVersion;
        app_ver.setText(appVerShow);

        String[] spilt = appVersion.split("\\.");
        System.out.println("split string:"+appVersion);
        System.out.println("split len:"+spilt.length);
    }

    /**
     * All four queries need the device, so the method does nothing while offline.
     */
    public void refreshInfo(){
        XLog.p("me refreshInfo");
        if(!mOffLine){
            getUserSpace();
            getDeviceNickName();
            checkHideSpaceEnable();
            checkNewShareGroup();
        }
    }

    public void getDeviceNickName(){
        if (App.getInstance().getDeviceUser() != null) {
            App.getInstance()
                    .getDeviceUser()
                    .getDeviceNickName(new IDeviceUser.NickNameGetListener() {
                        @Override
                        public void onGetSuccess(String nickName) {
                            // Empty or null nicknames are ignored. The isAdded check is needed
                            // because getString throws on a fragment that is no longer attached
                            // when the callback comes back.
                            if(isAdded()&&(nickName!=null&&nickName.length()>0)){
                                Logger.d("onGetDeviceNickName:"+nickName);
                                if(deviceName!=null){
                                    // For a stored name "Box" and nickname "Home", the formatted
                                    // text gets "Box(Home)"; with no stored name, only "Home" is
                                    // used.
                                    String host = "("+nickName+")";
                                    tx_device_name.setText(String.format(getString(R.string.DM_Me_Device_Name),deviceName+host));
                                }else{
                                    tx_device_name.setText(String.format(getString(R.string.DM_Me_Device_Name),nickName));
                                }

                            }
                        }

                        // A failed lookup leaves the device name text unchanged.
                        @Override
                        public void onGetFailed(int errorCode) {

                        }
                    });
        }
    }



    /**
     * The visibility of layout_share set here is what onClickLab passes on to MyLabFragment.
     */
    void setMyShareVisible(boolean support){
        if(support){
            layout_share.setVisibility(View.VISIBLE);
        }else{
            layout_share.setVisibility(View.GONE);
        }
    }

    void setShareGroupVisible(boolean support){
        if(support){
            layout_sharegroup.setVisibility(View.VISIBLE);
        }else{
            layout_sharegroup.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the hidden-space entry only when the device reports the feature as enabled; a failed
     * query leaves the entry's current visibility unchanged and only logs the error code.
     */
    private void checkHideSpaceEnable(){
        if (App.getInstance().getDeviceUser() != null) {
            App.getInstance()
                    .getDeviceUser()
                    .getStorageService()
                    .getHideSpace()
                    .getEnableState(new IHideSpace.HideSpaceEnableStateListener() {
                        @Override
                        public void onGetSuccess(boolean enable) {
                            if(enable){
                                layout_hidespace.setVisibility(View.VISIBLE);
                            }else{
                                layout_hidespace.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onGetFailed(int errorCode) {
                            Logger.d("检查藏空间是否开启失败："+errorCode);
                        }
                    });
        }
    }

    /**
     * Saves the support result on the App instance as well as showing or hiding the recycle bin
     * entry; only the success callback is overridden here.
     */
    private void checkSupportRecycleBin(){
        if(App.getInstance().getDeviceUser() != null){
            App.getInstance()
                    .getDeviceUser()
                    .isSupportModule(DMModule.RESYSCLE_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
                        @Override
                        public void onGetSuccess(boolean support) {
                            App.getInstance().setSupportRecycleBin(support);
                            if(support){
                                layout_recycle.setVisibility(View.VISIBLE);
                            }else{
                                layout_recycle.setVisibility(View.GONE);
                            }

                        }
                    });
        }
    }

    public void getFwVersion(){
        if (App.getInstance().getDeviceUser() != null) {
            App.getInstance()
                    .getDeviceUser()
                    .getFwVersion(new IDeviceUser.FwVersionGetListener() {
                        @Override
                        public void onGetSuccess(String version) {
                            // Skips the update after detach, because getString needs an attached
                            // fragment; on failure the firmware label is left as it was.
                            if(isAdded()){
                                String fwVerShow = getString(R.string.DM_Settings_FW_Version)+"："+version;
                                fw_ver.setText(fwVerShow);
                            }
                        }

                        @Override
                        public void onGetFailed(int errorCode) {

                        }
                    });
        }
    }

    /**
     * Does nothing when App has no user service. On success the avatar path is saved and loaded
     * into img_user, and the password-change listener is registered only when the path is non-null
     * and the fragment is online, because that call sits inside the path check.
     */
    public void getUserInfo(){
        if(App.getInstance().getUserService()!=null){
            App.getInstance().getUserService().getUserInfo(new UserService.GetUserInfoListener() {
                @Override
                public void onGetSuccess(UserInfo userInfo) {
                    if(userInfo!=null && isAdded()){

                        String path = userInfo.getUserImage();

                        if(path!=null){
                            SpUtil.put(rem_phone,"USER_AVATER",path);
                            Glide.with(_mActivity)
                                    .load(path)
                                    .dontAnimate()
                                    .error(R.drawable.img_user)
                                    .into(img_user);

                            if(!mOffLine){
                                // getUserId from the returned UserInfo identifies which user's
                                // state changes the device should report.
                                setUserStateListener((userInfo.getUserId()));
                            }
                        }
                    }
                }

                @Override
                public void onGetError(Exception e) {
                    // Both failure paths show the same Snackbar anchored to img_user and differ
                    // only in what they log.
                    e.printStackTrace();
                    Logger.d("获取用户信息错误");
                    Snackbar.make(img_user,"获取用户信息失败",Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onGetFail(int i, String s) {
                    Logger.d("获取用户信息失败:"+i);
                    Snackbar.make(img_user,"获取用户信息失败",Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Only the exact state string "PasswordChanged" causes a reaction, and the callback returns 0
     * in every case; the two set callbacks are left empty.
     */
    private void setUserStateListener(String userId){
        App.getInstance().getDeviceUser()
                .setUserStateChangeListener(userId, new IDeviceUser.DMUserStateListener() {
                    @Override
                    public int onUserStateChange(String state) {
                        if(isAdded()&&(state!=null&&state.equals("PasswordChanged"))){
                            // The thread that calls onUserStateChange is not set by this class, so
                            // the dialog is built through mHandler; isAdded is checked again
                            // inside because the fragment may detach before the posted Runnable
                            // runs.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //自己退出连接界面并置空状态
                                    if(passwordChangeDailog==null&&(isAdded())){
                                        passwordChangeDailog = new MessageDialog(_mActivity,1);
                                        passwordChangeDailog.setTitleContent(getString(R.string.DM_Remind_Tips));
                                        passwordChangeDailog.setMessage(getString(R.string.DM_Toast_ReLogin));
                                        // The dialog's only button logs out, so acknowledging it
                                        // sends the user back to the connect screen.
                                        passwordChangeDailog.setLeftBtn(getString(R.string.DM_Control_Know),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        logout();
                                                    }
                                                });
                                        passwordChangeDailog.show();
                                    }

                                }
                            });
                        }

                        return 0;
                    }

                    @Override
                    public void onSetSuccess() {

                    }

                    @Override
                    public void onSetFailed(int errorCode) {

                    }
                });
    }

    /**
     * Ends the session in this order: disconnect the device, clear the device user, user service
     * and host held by App, stop FileTaskService, clear the stored auth values, open
     * ConnectActivity, and finish the current activity so back navigation cannot return to it.
     */
    public void logout() {

            if (App.getInstance().getDeviceConnect() != null) {
                App.getInstance().getDeviceConnect().disconnect();
            }
            App.getInstance().setDeviceUser(null);
            App.getInstance().setUserService(null);
            App.getInstance().setHost(null);

            _mActivity.stopService(new Intent(_mActivity, FileTaskService.class));

            // In SharedPreferences, putString with a null value removes the key, so AUTHID and
            // AUTHCODE are deleted rather than saved as empty strings.
            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHID", null).apply();
            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", null).apply();

            Bundle bundle = new Bundle();
            // ConnectActivity receives "gesture" set to false in its extras.
            bundle.putBoolean("gesture", false);
            Intent intent = new Intent(_mActivity, ConnectActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

            _mActivity.finish();
    }

    /**
     * Needs App's device user to be set when called; refreshInfo only calls it while online.
     */
    public void getUserSpace(){

        App.getInstance().getDeviceUser().getStorageService().getUserSpaceInfoAsync(new IStorageService.UserSpaceInfoListener() {
            @Override
            public void onGetSuccess(DMUserSpace dmUserSpace) {

                if(isAdded()){

                    // Used space is total minus free; for example, a 4 TB disk with 1 TB free
                    // shows the formatted 3 TB against the formatted 4 TB.
                    String size = FileInfoUtils.getLegibilityFileSize(dmUserSpace.getDiskTotalSize()-dmUserSpace.getDiskFreeSize());
                    String total = FileInfoUtils.getLegibilityFileSize(dmUserSpace.getDiskTotalSize());
                    tx_storage.setText(getString(R.string.DM_Me_Disk_Capacity)+":" + size + " / " + total);

                    // With an allocation, the personal-space line shows used against allocated;
                    // when the allocation is zero there is no total to show, so only the used
                    // amount follows the label.
                    if(dmUserSpace.getAllocateSpace()!=0) {
                        String size_used = FileInfoUtils.getLegibilityFileSize(dmUserSpace.getUsedSpace());
                        String size_total = FileInfoUtils.getLegibilityFileSize(dmUserSpace.getAllocateSpace());
                        device_storage_info.setText(getString(R.string.DM_Backup_USB_To_Myspace) + ":" + size_used + " / " + size_total);
                    }else{
                        String size_used = getString(R.string.DM_Backup_USB_To_Myspace) + ":"+ getString(R.string.DM_Admin_Capactity_Used);
                        device_storage_info.setText(size_used+FileInfoUtils.getLegibilityFileSize(dmUserSpace.getUsedSpace()));
                    }
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("onGetUserSpace failed:"+errorCode);
            }
        });
    }


    /**
     * Runs in the background through AppUpgrade under a fixed project identifier; only a response
     * whose data status is 1 counts as an available upgrade.
     */
    private void checkAppUpdate() {
        AppUpgrade.with(_mActivity)
                .project("NAS-Android(C.01)")
                .runBackgroud(true)
                .getUpgradeInfo(new UpgradeInfoListener() {
                    @Override
                    public void onGetUpgradeInfo(UpgradeInfo info) {
                        if(isAdded()&&(info != null && info.getData() != null && info.getData().getStatus() == 1)){
                            // Set before the parent check, so onClickSettings still reports the
                            // app upgrade even when no MainFragment parent is found.
                            hasAppUpgrade = true;
                            MainFragment mainFragment = (MainFragment)getParentFragment();
                            if(mainFragment != null){
                                mainFragment.setRedDotVisible(View.VISIBLE);
                                more_red_dot.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * The native count query runs on an IO thread and the result is handled on the main thread.
     */
    private void checkNewShareGroup(){
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int ret = DMNativeAPIs.getInstance().nativeGetShareGroupNewNum();
                subscriber.onNext(ret);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        MainFragment mainFragment = (MainFragment)getParentFragment();
                        // A non-zero count shows the count badge and the parent's red dot. Zero
                        // hides both, which also hides the parent dot that an upgrade check may
                        // have shown earlier. Neither branch changes anything when there is no
                        // MainFragment parent.
                        if(result != 0){
                            if(mainFragment != null){
                                mainFragment.setRedDotVisible(View.VISIBLE);
                                tx_count_red_dot.setVisibility(View.VISIBLE);
                                // Converts the integer to text, so a count of 3 shows "3".
                                tx_count_red_dot.setText(""+result);
                            }
                        }else{
                            if(mainFragment != null){
                                mainFragment.setRedDotVisible(View.GONE);
                                tx_count_red_dot.setVisibility(View.GONE);
                                tx_count_red_dot.setText("");
                            }
                        }
                    }
                });
    }

    public void getOtaInfo(){
        if(App.getInstance().getHost()!=null){
            String ip = App.getInstance().getHost();
            if(ip.startsWith("127.0.0.1")){
                ip = "127.0.0.1";
            }
            // Asks for release information in Chinese when the system language is Chinese, and in
            // English otherwise.
            String lan = "en";
            if(AndroidConfig.isZh()){
                lan = "zh";
            }
            // The catch covers exceptions thrown while the check is being started, including a
            // null device connection; errors delivered later come through onGetFailed, which does
            // nothing.
            try{
                App.getInstance().getDeviceConnect().getFwOtaService().checkNewFw(ip, lan, new IFWOTAService.NewFwListener() {
                    @Override
                    public void onGetFailed(int i) {

                    }

                    @Override
                    public void onGetNewFw(DMOtaInfo dmOtaInfo) {
                        if(dmOtaInfo!=null){
                            // Any non-null OTA info marks a firmware upgrade for Settings, but the
                            // red dots are shown only for a non-forced update while the fragment
                            // is still added.
                            hasFwUpgrade = true;
                            if(!dmOtaInfo.force && isAdded()){
                                MainFragment mainFragment = (MainFragment)getParentFragment();
                                if(mainFragment != null){
                                    mainFragment.setRedDotVisible(View.VISIBLE);
                                    more_red_dot.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });


            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Closes any earlier password dialog first without hiding the keyboard. The dialog cannot be
     * cancelled, and its buttons do not dismiss it on their own, so a wrong password leaves it
     * open for another try.
     */
    private void showHideSpacePasswordDialog() {
        closePasswordDialog(false);
        passwordDialog = new PasswordDialog(_mActivity, 2);
        passwordDialog.setClickButtonDismiss(false);
        passwordDialog.setCancelable(false);
        String titleContent = _mActivity.getString(R.string.DM_Private_Remind_Enter_Password);
        passwordDialog.setTitleContent(titleContent);

        final EditText editText = passwordDialog.getAdminPasswordView();
        showSoftInput(editText);

        final ImageView eyeView = passwordDialog.getEyeView();
        TextView forgetPasswordView = passwordDialog.getForgetPasswordView();
        // A selected eye shows the password as plain text; each toggle calls setSelection to move
        // the cursor back to the end after the transformation changes.
        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eyeView.isSelected()) {
                    eyeView.setSelected(false);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editText.setSelection(editText.length());
                } else {
                    eyeView.setSelected(true);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editText.setSelection(editText.length());
                }
            }
        });
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_mActivity,FindPwdActivity.class);
                startActivity(intent);
            }
        });
        passwordDialog.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Sends the trimmed input. On success it sets the launched flag, closes the
                // dialog, hides the keyboard if it is showing, and then opens the hidden space.
                App.getInstance().getDeviceUser()
                        .getStorageService()
                        .getHideSpace()
                        .login(editText.getText().toString().trim(), new IHideSpace.HideSpaceLoginListener() {
                            @Override
                            public void onLoginSuccess() {
                                hasLauchedHideSpace = true;
                                closePasswordDialog(false);
                                if (AndroidConfig.isSoftShowing(_mActivity)) {
                                    InputMethodManager inputMethodManager =
                                            (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                launch(HideSpaceFragment.newInstance());
                            }

                            @Override
                            public void onLoginFailed(int errorCode) {
                                Logger.d("隐藏空间登陆失败："+errorCode);
                                // Only an HTTP client request error gets its own message; every
                                // other error code is reported as a wrong password.
                                if(errorCode==DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ){
                                    Toast.makeText(_mActivity, R.string.DM_Error_Http_Client_Req, Toast.LENGTH_SHORT)
                                            .show();
                                }else{
                                    Toast.makeText(_mActivity, R.string.DM_Login_Prompt_Password_Error, Toast
                                            .LENGTH_SHORT).show();
                                }

                            }
                        });
            }
        });

        passwordDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling also hides the keyboard, which the success path does through its own
                // isSoftShowing check instead.
                closePasswordDialog(true);
            }
        });
        passwordDialog.show();
    }

    /**
     * When isHideSoft is true, the keyboard is hidden from the focused view's window when a view
     * has focus, and through toggleSoftInput otherwise. In both cases the dialog is dismissed if
     * it is showing and the field is cleared, so the next call starts fresh.
     */
    public void closePasswordDialog(boolean isHideSoft) {
        if (isHideSoft) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null && imm.isActive()) {
                return;
            }
            if (isSoftShowing()) {
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        }

        if (passwordDialog != null) {
            if (passwordDialog.isShowing()) {
                passwordDialog.dismiss();
            }
            passwordDialog = null;
        }
    }

    /**
     * Treats the keyboard as open when the visible frame ends above two thirds of the decor view's
     * height; for example, with a height of 1920 the limit is 1280, so a frame bottom of 1100
     * returns true and 1920 returns false.
     */
    private boolean isSoftShowing() {

        int screenHeight = getActivity().getWindow().getDecorView().getHeight();

        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        return 2 * screenHeight / 3 > rect.bottom;
    }


    @OnClick(R.id.layout_info)
    void onClickInfo(){
        launch(UserInfoFragment.newInstance());
    }

    @OnClick(R.id.layout_backup)
    void onClickBackup(){
        launch(AutoBackupFragment.newInstance());
    }

    @OnClick(R.id.layout_share)
    void onClickMyShare(){
        launch(MyShareFragment.newInstance());
    }

    @OnClick(R.id.layout_hidespace)
    void onClickHideSpace(){
        // Logs an analytics event before deciding whether a password is needed.
        MobclickAgent.onEvent(_mActivity,"Clicl_MyPrivate");

        if(hasLauchedHideSpace){
            launch(HideSpaceFragment.newInstance());
        }else{
            getHideSpacePwdState();
        }
    }

    /**
     * The device's answer chooses the dialog: a password that is already set leads to the login
     * prompt, and an unset one leads to the dialog that creates it. A failed query shows a generic
     * failure toast.
     */
    private void getHideSpacePwdState() {

        App.getInstance().getDeviceUser().getStorageService().getHideSpace().getPasswordState(new IHideSpace.HideSpacePasswordStateListener() {
            @Override
            public void onGetSuccess(boolean isSet) {
                if(isSet){
                    showHideSpacePasswordDialog();
                }else{
                    showPwdSetDialog();
                }
            }

            @Override
            public void onGetFailed(int errorCode) {
                Logger.d("查询隐藏空间密码状态失败："+errorCode);
                Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPwdSetDialog() {
        // This local dialog has the same name as the field but is separate from it, so
        // closePasswordDialog neither sees nor closes it.
        final SetPasswordDialog passwordDialog = new SetPasswordDialog(_mActivity, 2);
        passwordDialog.setCancelable(false);
        passwordDialog.setClickButtonDismiss(false);
        passwordDialog.setTitleContent(_mActivity.getString(R.string.DM_Private_Remind_Set_Password));
        passwordDialog.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String numOne = passwordDialog.getPasswordView().getText().toString().trim();
                String numTwo = passwordDialog.getPasswordConfirmView().getText().toString().trim();
                // Both trimmed entries must be 6 to 32 characters long, limits included; for
                // example, a 5-character "abc12" is rejected before the two entries are compared.
                if (numOne.length() > 32 || numTwo.length() > 32 || numOne.length() < 6 || numTwo.length() < 6) {
                    Toast.makeText(_mActivity, R.string.DM_Private_Password_Length_Error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!numOne.equals(numTwo)) {
                    Toast.makeText(_mActivity, R.string.DM_Login_Prompt_Password_Not_Match, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed only after both checks pass, so bad input keeps it open
                // with the toast shown.
                passwordDialog.dismiss();
                setHideSpacePwd(numOne);
            }
        });
        passwordDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        passwordDialog.show();
    }

    /**
     * After the password is set, the login prompt opens at once so the user signs in with the new
     * password; a failure shows a generic toast.
     */
    private void setHideSpacePwd(String password) {
        App.getInstance().getDeviceUser()
                .getStorageService()
                .getHideSpace()
                .setPassword(password, new IHideSpace.HideSpaceSetListener() {
                    @Override
                    public void onSetSuccess() {
                        showHideSpacePasswordDialog();
                    }

                    @Override
                    public void onSetFailed(int errorCode) {
                        Logger.d("隐藏空间设置密码失败："+errorCode);
                        Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * These accessors let other classes read or reset the upgrade flags that onClickSettings turns
     * into bits.
     */
    public boolean isHasAppUpgrade() {
        return hasAppUpgrade;
    }

    public void setHasAppUpgrade(boolean hasAppUpgrade) {
        this.hasAppUpgrade = hasAppUpgrade;
    }

    public boolean isHasFwUpgrade() {
        return hasFwUpgrade;
    }

    public void setHasFwUpgrade(boolean hasFwUpgrade) {
        this.hasFwUpgrade = hasFwUpgrade;
    }

    @OnClick(R.id.layout_download)
    void onClickDownload(){
        MobclickAgent.onEvent(_mActivity,"Clicl_Mydownload");
        launch(MyDownloadFragment.newInstance());
    }


    @OnClick(R.id.layout_recycle)
    void onClickRecycle(){
        launch(RecycleBinFragment.newInstance());
    }

    @OnClick(R.id.layout_lab)
    void onClickLab(){
        // MyLabFragment is told whether the my-share entry is visible at the moment of the click.
        launch(MyLabFragment.newInstance(layout_share.getVisibility()==View.VISIBLE));
    }

    @OnClick(R.id.layout_sharegroup)
    void onClickShareGroup(){
        launch(BrowseShareGoupFragment.newInstance());
    }

    @OnClick(R.id.layout_settings)
    void onClickSettings(){
        // Firmware adds bit 1 and app adds bit 2, so SettingsFragment gets 0 for none, 1 for
        // firmware only, 2 for app only and 3 for both.
        int update = 0;
        if(hasFwUpgrade){
            update |= 1;
        }
        if(hasAppUpgrade){
            update |= 2;
        }

        launch(SettingsFragment.newInstance(update));
    }

    /**
     * Screens open on the parent's stack, so this fragment must be nested inside a SupportFragment
     * parent; otherwise the cast or the start call fails.
     */
    private void launch(SupportFragment fragment) {
        ((SupportFragment) getParentFragment()).start(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public Object newP() {
        return null;
    }
}
