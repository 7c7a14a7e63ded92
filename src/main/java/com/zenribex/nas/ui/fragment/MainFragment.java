/*
 * Hosts the app's four main tabs (files, photos, me, recent) and the shared title bar, task bar,
 * warning banner and music button above them. initData builds the child fragments once and wires
 * the tab and task-bar clicks and the bus subscriptions. When online, it also links device
 * connection, network and battery broadcasts, the presenter's task and auto-backup checks, and PTP
 * backup progress. Each of these feeds the title bar, the yellow banner or the task count.
 * Multi-select edit mode is shared state: entering it swaps the tab bar for the task bar, and
 * onBackPressedSupport, onFragmentResult and EditStateEvent each restore the normal layout.
 * Module-support flags are fetched asynchronously and stay false until their callbacks run; the
 * task bar and the "more" popup read them.
 */
package com.zenribex.nas.ui.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.dialog.MusicPlayerDialog;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IFaceService;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMDeviceStatusInfo;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMModule;
import com.zenribex.dmcsdk.model.DMPTPBackupInfo;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.dmcsdk.util.DMSDKUtils;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.BackEvent;
import com.zenribex.nas.event.BrowseAlbumByMonthEvent;
import com.zenribex.nas.event.CreatEvenAlbumEvent;
import com.zenribex.nas.event.DirChangeEvent;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.EvenAlbumEvent;
import com.zenribex.nas.event.FileAlbumEvent;
import com.zenribex.nas.event.FileSelectedEvent;
import com.zenribex.nas.event.HideSpaceLogoutEvent;
import com.zenribex.nas.event.MeUpdateEvent;
import com.zenribex.nas.event.MusicPlayEvent;
import com.zenribex.nas.event.MusicPlayInfoEvent;
import com.zenribex.nas.event.NetworkDisableEvent;
import com.zenribex.nas.event.PageScrollEvent;
import com.zenribex.nas.event.SearchEndEvent;
import com.zenribex.nas.event.SearchEvent;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.event.TaskRefreshEvent;
import com.zenribex.nas.event.USBFileEvent;
import com.zenribex.nas.filemanager.BackupTaskManager;
import com.zenribex.nas.filemanager.BrowserStack;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DetailTask;
import com.zenribex.nas.filemanager.FileAutoBackupService;
import com.zenribex.nas.filemanager.FileBackupTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.filemanager.MoveToHideSpaceTask;
import com.zenribex.nas.filemanager.RenameTask;
import com.zenribex.nas.filemanager.ShareTask;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.DMTaskSetting;
import com.zenribex.nas.model.LoginDeviceListener;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.model.PhonePower;
import com.zenribex.nas.model.SearchHistory;
import com.zenribex.nas.present.MainPresent;
import com.zenribex.nas.task.NetworkChangeTask;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.OpenInCBActivity;
import com.zenribex.nas.ui.activity.PTPBackupActivity;
import com.zenribex.nas.ui.activity.SplashActivity;
import com.zenribex.nas.ui.fragment.admin.AdministratorFragment;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.DMPopup;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.MsgWidthCheckBoxDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.GlideUtil;
import com.zenribex.nas.util.SpUtil;
import com.zenribex.nas.util.StatusBarUtil;
import com.tutk.IOTC.P2PInitTask;
import com.umeng.analytics.MobclickAgent;

import zenribex.commonlibrary.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainFragment extends SupportFragment<MainPresent> {
    /**
     * Window in milliseconds for a second tap on the already-selected recent tab to count as a
     * double tap (see scrollToListTop).
     */
    private static final long WAIT_TIME = 500;
    /**
     * Time of the last single tap that armed scrollToListTop; 0 until the first tap, so the first
     * tap only records a time.
     */
    private long TOUCH_TIME = 0;
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOUTH = 3;

    /**
     * The four tab fragments, filled only when initData runs with no saved state; index with
     * FIRST..FOUTH.
     */
    private SupportFragment[] mFragments = new SupportFragment[4];
    /**
     * Index of the visible tab; starts on FOUTH (recent) after initData and drives title bar
     * layout, selection and back handling.
     */
    private int mCurrentPos = 0;
    @BindViews({R.id.tab_files, R.id.tab_cloud_album, R.id.tab_me, R.id.tab_recent})
    List<RelativeLayout> tabList;
    @BindViews({R.id.ct_files, R.id.ct_cloud_album, R.id.ct_me, R.id.ct_recent})
    List<CheckedTextView> ctTabs;
    @BindView(R.id.fw_tab_bar)
    LinearLayout fw_tab_bar;
    @BindView(R.id.fw_task_bar)
    LinearLayout fw_task_bar;
    /**
     * Order matters: click handlers and resetTaskBar use the index in this list (0 download, 1
     * copy, 2 move, 3 delete, 4 more, 5 share, 6 union), and checkSupportShare swaps slots 2 and
     * 5.
     */
    @BindViews({R.id.task_download, R.id.task_copy, R.id.task_move, R.id.task_delete, R.id.task_more, R.id.task_share, R.id.task_union})
    List<RelativeLayout> taskList;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.more_red_dot)
    ImageView more_red_dot;
    /**
     * Progress dialog shown while tasks are scanned or face groups merged; it is dismissed by
     * onAddTaskSuccess, onStopService or the union callbacks.
     */
    CircularProgressDialog loadingDialog;
    /**
     * Last pager position reported by PageScrollEvent for the files tab; 0 means the all-files
     * browser, where mTittleText controls the title.
     */
    private int mCurrentFileFragmentPagePos;
    /**
     * Last pager position reported for the photos tab; position 2 makes the edit task bar show
     * only the union button, and position 1 disables Edit.
     */
    private int mCurrentAlbumFragmentPagePos;
    private DeviceConnect deviceConnect;
    private IDeviceUser deviceUser;
    /**
     * Set before handing files to another app (share, third-party open); onResume then leaves
     * multi-select mode once and clears it.
     */
    private boolean backFromOtherApp;
    /**
     * Name of the directory browsed in the files tab, from DirChangeEvent; null means the root,
     * where the plain tab title and task button show instead of a back button.
     */
    private String mTittleText;
    /**
     * Starts true, so the first initData on an instance skips the gesture-login screen; only a
     * later initData on the same instance can push it.
     */
    private boolean isLogin = true;

    @BindView(R.id.yellow_bar_container)
    RelativeLayout yellow_bar_container;
    @BindView(R.id.img_bar_warn)
    ImageView img_bar_warn;

    @BindView(R.id.yellow_bar)
    TextView tx_yellow_bar;

    @BindView(R.id.btn_music)
    ImageButton btn_music;

    /**
     * Token returned when the music status listener is added; onDestroyView passes it back to
     * remove that listener.
     */
    private long cookie_status;
    private long cookie_ptp;
    /**
     * True when every entry in the latest PTP progress callback was newly recorded as finished or
     * disconnected; decides whether tapping the banner hides it.
     */
    private boolean mPtpBackupDone = false;
    /**
     * PTP devices already seen finishing or disconnecting, matched by device name so each is kept
     * once; cleared when the PTP screen returns or a dropped device resumes.
     */
    private ArrayList<DMPTPBackupInfo> mDonePTPBackupInfos = new ArrayList<>();


    /**
     * Static so other classes can read the result of the last module query; each stays false until
     * its isSupportModule callback arrives.
     */
    public static boolean isSupportShareGroup;
    public static boolean isSupportEventAlbum;
    public static boolean isSupportDate;

    /**
     * Read from the "OFFLINE" argument; when true no device connection, receivers, services or
     * backup listener are set up and the title bar hides its task, edit and admin controls.
     */
    private boolean mOffLine;

    /**
     * Without the "OFFLINE" key, getBoolean in initData returns false, so this instance runs
     * online.
     */
    public static MainFragment newInstance() {

        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MainFragment newInstance(boolean offLine) {

        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", offLine);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public MainPresent newP() {
        return new MainPresent();
    }

    /**
     * Runs once per view creation. With no saved state it builds the tabs and wiring; with saved
     * state it restarts the app from the splash screen rather than rebuilding.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // The gesture flag is stored under a key taken from the remembered phone value, so each
        // remembered account has its own setting.
        boolean needGesture = SpUtil.getBoolean(PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_PHONE", ""), "GESTURE_LOGIN");


        if (!isLogin && needGesture) {
            start(GestureLoginFragment.newInstance(true), SECOND);
        }
        isLogin = false;


        loadingDialog = new CircularProgressDialog(_mActivity);

        // Must be read before the child fragments are created, since each tab is built with the
        // same offline flag.
        mOffLine = getArguments().getBoolean("OFFLINE");
        if (savedInstanceState == null) {
            mFragments[FIRST] = FileFragment.newInstance(mOffLine);
            mFragments[SECOND] = AlbumFragment.newInstance(mOffLine);
            mFragments[THIRD] = MeFragment.newInstance(mOffLine);
            mFragments[FOUTH] = RecentFragment.newInstance(mOffLine);
            // Loads all four tabs into one container and shows only FOUTH; the others stay hidden
            // until showHideFragment switches to them.
            loadMultipleRootFragment(R.id.fl_tab_container, FOUTH,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOUTH]);
            // Offline mode never touches the device connection, so deviceConnect and deviceUser
            // stay null here and code that uses them runs only under !mOffLine.
            if (!mOffLine) {
                //连接
                deviceConnect = App.getInstance().getDeviceConnect();
                // The listener must be set before any disconnect arrives so the warning banner can
                // appear; changeNetWork sets it again after each reconnect.
                addDeviceConnectListener();
                // If the device is not connected yet, App keeps its previous device user and the
                // error is only logged; later calls through App.getDeviceUser depend on it being
                // set.
                try {
                    deviceUser = deviceConnect.getDeviceUser();
                    App.getInstance().setDeviceUser(deviceUser);
                } catch (DeviceNotConnectedException e) {
                    e.printStackTrace();
                    Logger.i("MainFragment DeviceUser setDeviceUser:" + e.getMessage());
                }
            }


            // Start on the recent tab: mark it checked and shape the title bar for it, matching
            // the fragment shown by loadMultipleRootFragment.
            mCurrentPos = FOUTH;
            tabList.get(FOUTH).setVisibility(View.VISIBLE);
            ctTabs.get(mCurrentPos).setChecked(true);
            updateTitleBar();
            // Kept for showMoreTaskPop, which sizes the popup to half the screen width.
            mWindowManager = _mActivity.getWindowManager();

            for (RelativeLayout tab : tabList) {
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tab's index in tabList is its position, so tab order in the layout
                        // binding maps straight to FIRST..FOUTH.
                        int pos = tabList.indexOf(tab);
                        onBackPressedSupport();//切换标签时先退出多选编辑模式
                        // Tapping a different tab swaps the checked state and visible fragment,
                        // then re-syncs the title; tapping the current tab only feeds the
                        // double-tap check on the recent tab.
                        if (pos != mCurrentPos) {
                            ctTabs.get(pos).setChecked(true);
                            ctTabs.get(mCurrentPos).setChecked(false);
                            showHideFragment(mFragments[pos], mFragments[mCurrentPos]);
                            mCurrentPos = pos;
                            updateTitleBar();
                            //刷新我的页面的数据。
                            if (pos == THIRD) {
                                ((MeFragment) mFragments[mCurrentPos]).refreshInfo();
                            }

                            // Re-posting the remembered pager position makes the PageScrollEvent
                            // handler rebuild the title for that page, since the title bar was
                            // just reset by updateTitleBar.
                            if (pos == FIRST) {
                                BusProvider.getBus().post(new PageScrollEvent(0, mCurrentFileFragmentPagePos));
                            } else if (pos == SECOND) {
                                BusProvider.getBus().post(new PageScrollEvent(1, mCurrentAlbumFragmentPagePos));
                            }

                        } else {
                            if (pos == FOUTH) {
                                scrollToListTop();
                            }
                        }
                    }
                });
            }

            // One handler for all task-bar buttons; it branches on the button's index in taskList.
            for (RelativeLayout task : taskList) {
                task.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = taskList.indexOf(task);
                        List<DMFile> files = getSelectFiles();
                        // The union check comes before the empty check, so tapping union with zero
                        // or one file shows the merge reminder, not the select-file warning.
                        if (pos == 6 && files.size() < 2) {
                            Snackbar.make(v, R.string.DM_People_Merge_Select_Remind, Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        if (files.size() == 0) {
                            Snackbar.make(v, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // Download on Wi-Fi starts the task scan at once with true as the last
                        // argument; on other networks the user chooses first in
                        // showMobileNetworkWarnDialog.
                        if (pos == 0) {
                            MobclickAgent.onEvent(_mActivity, "Click_Download");
                            boolean isWifi = Kits.NetWork.isWifiNetWork(App.getInstance());
                            if (isWifi) {
                                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                                loadingDialog.show();
                                getP().addTask(_mActivity, getSelectFiles(), true);
                            } else {
                                showMobileNetworkWarnDialog();
                            }
                        } else if (pos == 1) {
                            // Copy and move open the same target picker, with the first argument
                            // telling them apart; request code 1000 makes onFragmentResult leave
                            // edit mode when it returns RESULT_OK.
                            startForResult(CopyToFragment.newInstance(false, new PassingFileList(getSelectFiles())), 1000);
                        } else if (pos == 2) {
                            startForResult(CopyToFragment.newInstance(true, new PassingFileList(getSelectFiles())), 1000);
                        } else if (pos == 3) {
                            new DeleteTask(_mActivity, getSelectFiles()).execute(new DeleteTask.OnDeleteFinishListener() {
                                @Override
                                public void onDeleteFinish(int result) {
                                    onBackPressedSupport();
                                }
                            });
                        } else if (pos == 4) {
                            showMoreTaskPop(v);
                        } else if (pos == 5) {
                            // Marked before leaving for another app so onResume can close
                            // multi-select mode when the user returns.
                            backFromOtherApp = true;
                            ((MainActivity) _mActivity).setSharing(true);
                            shareFile(files);
                        } else if (pos == 6) {
                            showUnionGroupDialog(files);
                        }
                    }
                });
            }


            // Title bar callbacks; most act only on certain tabs, checked through mCurrentPos.
            titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
                @Override
                public void onClickBack(View v) {
                    // Back in the title bar is only meaningful on the files tab, where the browser
                    // listens for BackEvent to go up a directory.
                    if (mCurrentPos == FIRST) {
                        BusProvider.getBus().post(new BackEvent());
                    }
                }

                @Override
                public void onClickCancel(View v) {
                    onBackPressedSupport();
                }

                @Override
                public void onClickSelectAll(View v, boolean checked) {
                    // Select-all works on whichever tab is visible, as long as it implements
                    // IFileExplorer; other tabs ignore it.
                    SupportFragment fragment = mFragments[mCurrentPos];
                    if (fragment instanceof IFileExplorer) {
                        IFileExplorer fileExplorer = (IFileExplorer) fragment;
                        if (checked)
                            fileExplorer.selectAll();
                        else
                            fileExplorer.unselectAll();
                    }
                }

                @Override
                public void onClickEdit(View v) {
                    // Edit is offered on files, photos and recent; it puts both the fragment and
                    // title bar in mode 3, the multi-select mode, and swaps the tab bar for the
                    // task bar.
                    if (mCurrentPos == FIRST
                            || mCurrentPos == SECOND
                            || mCurrentPos == FOUTH) {
                        SupportFragment fragment = mFragments[mCurrentPos];
                        if (fragment instanceof IFileExplorer) {
                            IFileExplorer fileExplorer = (IFileExplorer) fragment;
                            fileExplorer.switchMode(3);
                            titleBar.switchMode(3);
                            titleBar.hideBackLayout();
                            fw_tab_bar.setVisibility(View.GONE);
                            fw_task_bar.setVisibility(View.VISIBLE);
                            // Refreshes the USB mount count in the background so the "more" popup
                            // can show or hide the USB export entry.
                            checkUSBNum();
                            titleBar.setTitileDrawable(null);
                            btn_music.setVisibility(View.GONE);
                            // On the photos tab's page 2 the task bar shows only the union button,
                            // and only when the face module is supported; resetTaskBar restores
                            // the normal buttons on exit.
                            if (mCurrentPos == SECOND && mCurrentAlbumFragmentPagePos == 2) {
                                for (int i = 0; i < 6; i++) {
                                    taskList.get(i).setVisibility(View.GONE);
                                }
                                if (isSupportFace) {
                                    taskList.get(6).setVisibility(View.VISIBLE);
                                }
                            }
                            // The recent tab has no select-all control in edit mode.
                            if (mCurrentPos == FOUTH) {
                                titleBar.hideSelectAllLayout();
                            }
                        }
                    }
                }

                @Override
                public void onClickTitle(View v) {
                    // Only the files tab, when not in multi-select mode, opens the sort dialog;
                    // the arrow flips up now and back down when the dialog is dismissed.
                    if (mCurrentPos == FIRST
                            || mCurrentPos == SECOND) {
                        SupportFragment fragment = mFragments[mCurrentPos];
                        if (fragment instanceof IFileExplorer) {
                            IFileExplorer fileExplorer = (IFileExplorer) fragment;
                            if (fileExplorer.getMode() != 3) {
                                if (mCurrentPos == FIRST) {
                                    titleBar.setTitileDrawable(ResourcesCompat.getDrawable(_mActivity.getResources(), R.drawable.icon_title_bar_index_up, null));
                                    showSortDialog();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onClickUpload(View v) {
                    // Upload is refused offline. Otherwise the upload button is hidden while the
                    // dialog is open and restored in onDismiss.
                    if (mOffLine) {
                        Snackbar.make(titleBar, R.string.DM_Homepage_Remind_Offline, Snackbar.LENGTH_SHORT).show();
                    } else {
                        titleBar.setUploadLayoutVisible(View.INVISIBLE);
                        // getCurrentPath gives the browsed folder on files or photos, or a root
                        // folder for other tabs, as the upload target.
                        final UploadFragmentDialog dialog = UploadFragmentDialog.newInstance(true, getCurrentPath());
                        dialog.show(getFragmentManager(), "UploadFragmentDialog");
                        dialog.setOnDismissListener(new UploadFragmentDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                //操作后手动隐藏软键盘
                                if (AndroidConfig.isSoftShowing(_mActivity)) {
                                    InputMethodManager inputMethodManager = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                }
                                titleBar.setUploadLayoutVisible(View.VISIBLE);
                            }

                            // A new folder only affects the files or photos list, so only the
                            // visible one of those reloads.
                            @Override
                            public void onCreateDirSuccess(DMFile dir) {
                                if (mCurrentPos == FIRST || mCurrentPos == SECOND) {
                                    switch (mCurrentPos) {
                                        case SECOND:
                                            ((AlbumFragment) mFragments[SECOND]).reloadItems();
                                            break;
                                        case FIRST:
                                            ((FileFragment) mFragments[FIRST]).reloadItems();
                                            break;
                                    }
                                }
                            }

                            // Scanning a login QR code needs the camera; without the permission a
                            // toast explains why nothing opens.
                            @Override
                            public void onStartScanLogin() {
                                getRxPermissions().request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            start(BindQRCodeTwoFragment.newInstance(true));
                                        } else {
                                            Toast.makeText(getActivity(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }

                }

                @Override
                public void onClickTask(View v) {
                    boolean has_no_internet = false;
                    // The task list is told there is no internet only when the banner is visible
                    // and shows exactly the no-internet text set by the network receiver.
                    if (yellow_bar_container.getVisibility() == View.VISIBLE && tx_yellow_bar.getText().equals(getString(R.string.DM_Network_Remind_No_Internet))) {
                        has_no_internet = true;
                    }
                    start(TaskListFragment.newInstance(has_no_internet));
                }

                @Override
                public void onClickUserChange(View v) {
                }

                @Override
                public void onClickAdmin(View v) {

                    // The remembered device name may be absent; null is logged and passed on to
                    // the admin screen as is.
                    String deviceName = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("REM_DEVICE", null);

                    if (deviceName != null) {
                        XLog.p("deviceName:" + deviceName);
                    } else {
                        XLog.p("deviceName null");
                    }
                    start(AdministratorFragment.newInstance(deviceName));
                }
            });


            // Each bus subscription below is bound to this fragment's lifecycle so it stops when
            // the fragment is destroyed; most move delivery to the main thread because they touch
            // views.
            BusProvider.getBus().toObservable(DirChangeEvent.class)
                    .compose(MainFragment.this.<DirChangeEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DirChangeEvent>() {
                        @Override
                        public void call(DirChangeEvent event) {
                            // Only the files tab reacts. For the four category types the title is
                            // left alone; for any other folder the title follows its name.
                            if (mCurrentPos == FIRST) {
                                if ((event.getFileCategoryType() == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()
                                        || event.getFileCategoryType() == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() || event.getFileCategoryType() == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal() || event.getFileCategoryType() == DMFileCategoryType.E_BOOK_CATEGORY.ordinal())) {

                                } else {
                                    // A null name marks the root folder: base tab title and task
                                    // button, no back button. Otherwise the back button replaces
                                    // the task button.
                                    mTittleText = event.getName();
                                    if (mTittleText == null) {
                                        XLog.p("DirChangeEvent name null");
                                    } else {
                                        XLog.p("DirChangeEvent mTittleText:" + mTittleText);
                                    }
                                    if (mTittleText == null) {
                                        titleBar.setBaseTitle(R.string.DM_Tab_Files);
                                        titleBar.showTaskLayout();
                                        titleBar.hideBackLayout();
                                    } else {
                                        titleBar.hideTaskLayout();
                                        FileFragment fileFragment = (FileFragment) mFragments[FIRST];
                                        // 若当前页面为多选模式，则不显示文件名
                                        if (fileFragment.getMode() != 3) {
                                            titleBar.setTitle(mTittleText);
                                            titleBar.showBackLayout();
                                        } else {
                                            titleBar.hideBackLayout();
                                        }
                                    }
                                }

                                // After the title, Edit is enabled only when the current list has
                                // files. Category folders are looked up in FileFragment's pager
                                // list; other folders use the all-files pager.
                                FileFragment fileFragment = findChildFragment(FileFragment.class);
                                if (fileFragment != null) {
                                    if ((event.getFileCategoryType() == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal() || event.getFileCategoryType() == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() || event.getFileCategoryType() == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal() || event.getFileCategoryType() == DMFileCategoryType.E_BOOK_CATEGORY.ordinal())) {
                                        FilePager filePager = null;
                                        // Each case value is one of the category ordinals tested
                                        // above, mapped to a fixed index in FileFragment's pager
                                        // list; a value with no case leaves filePager null, which
                                        // disables Edit.
                                        switch (event.getFileCategoryType()) {
                                            case 1:
                                                filePager = (FilePager) fileFragment.getFragmentList().get(2);
                                                break;
                                            case 2:
                                                filePager = (FilePager) fileFragment.getFragmentList().get(3);
                                                break;
                                            case 3:
                                                filePager = (FilePager) fileFragment.getFragmentList().get(4);
                                                break;
                                            case 5:
                                                filePager = (FilePager) fileFragment.getFragmentList().get(1);
                                                break;
                                        }
                                        if (filePager != null && filePager.getCurrentFiles() != null && filePager.getCurrentFiles().size() > 0) {
                                            titleBar.getEditButton().setEnabled(true);
                                        } else {
                                            titleBar.getEditButton().setEnabled(false);
                                        }
                                    } else {
                                        AllFilesPager allFilesPager = (AllFilesPager) fileFragment.findChildFragment(AllFilesPager.class);
                                        if (allFilesPager != null && allFilesPager.getCurrentFiles() != null && allFilesPager.getCurrentFiles().size() > 0) {
                                            titleBar.getEditButton().setEnabled(true);
                                        } else {
                                            titleBar.getEditButton().setEnabled(false);
                                        }
                                    }
                                }
                            }
                        }
                    });

            // A Me-page update re-queries the new share-group count, which drives the red dot on
            // the more tab.
            BusProvider.getBus().toObservable(MeUpdateEvent.class).compose(MainFragment.this.<MeUpdateEvent>bindToLifecycle()).subscribe(new Action1<MeUpdateEvent>() {
                @Override
                public void call(MeUpdateEvent event) {
                    checkNewShareGroup();
                }
            });

            BusProvider.getBus().toObservable(FileAlbumEvent.class)
                    .compose(MainFragment.this.<FileAlbumEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FileAlbumEvent>() {
                        @Override
                        public void call(FileAlbumEvent event) {
                            start(new FileAlbumFragment());
                        }
                    });

            BusProvider.getBus().toObservable(BrowseAlbumByMonthEvent.class)
                    .compose(MainFragment.this.<BrowseAlbumByMonthEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BrowseAlbumByMonthEvent>() {
                        @Override
                        public void call(BrowseAlbumByMonthEvent event) {
                            start(AlbumMonthFragment.newInstance(event.getMonth(), event.getYear()));
                        }
                    });

            BusProvider.getBus().toObservable(EvenAlbumEvent.class)
                    .compose(MainFragment.this.<EvenAlbumEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<EvenAlbumEvent>() {
                        @Override
                        public void call(EvenAlbumEvent event) {
                            start(new CreatEvenAlbumFragment());
                        }
                    });

            // Runs after an event album is defined: the selected files go into a ShareTask with
            // the given title and path. Either way, edit mode is left.
            BusProvider.getBus().toObservable(CreatEvenAlbumEvent.class)
                    .compose(MainFragment.this.<CreatEvenAlbumEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CreatEvenAlbumEvent>() {
                        @Override
                        public void call(CreatEvenAlbumEvent event) {
                            List<DMFile> files = getSelectFiles();
                            if (files.size() == 0) {
                                onBackPressedSupport();
                            } else {
                                ShareTask task = new ShareTask(_mActivity, files, event.getTitle(), event.getPath());
                                task.execute();
                                onBackPressedSupport();
                            }
                        }
                    });

            // Page type 0 is the files tab's pager and anything else the photos tab's; the
            // remembered position lets tab switches restore the right title later.
            BusProvider.getBus().toObservable(PageScrollEvent.class)
                    .compose(MainFragment.this.<PageScrollEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PageScrollEvent>() {
                        @Override
                        public void call(PageScrollEvent event) {
                            if (event.getPageType() == 0) {
                                mCurrentFileFragmentPagePos = event.getPosition();
                                // Position 0 is the all-files browser, whose title depends on
                                // mTittleText and whose Edit state comes from the AllFilesPager's
                                // current list.
                                if (event.getPosition() == 0) {
                                    if (mTittleText == null) {
                                        titleBar.setBaseTitle(R.string.DM_Tab_Files);
                                        titleBar.hideBackLayout();
                                        titleBar.showTaskLayout();
                                    } else {
                                        titleBar.setTitle(mTittleText);
                                        titleBar.hideTaskLayout();
                                        titleBar.showBackLayout();
                                    }


                                    FileFragment fileFragment = findChildFragment(FileFragment.class);
                                    if (fileFragment != null) {
                                        AllFilesPager allFilesPager = (AllFilesPager) fileFragment.findChildFragment(AllFilesPager.class);
                                        if (allFilesPager != null && allFilesPager.getCurrentFiles() != null && allFilesPager.getCurrentFiles().size() > 0) {
                                            titleBar.getEditButton().setEnabled(true);
                                        } else {
                                            titleBar.getEditButton().setEnabled(false);
                                        }
                                    }
                                } else {

                                    // On other file pages the title is always the base files
                                    // title. Edit is enabled when the pager at this position has
                                    // files.
                                    XLog.p("pager:" + mCurrentFileFragmentPagePos);
                                    titleBar.setBaseTitle(R.string.DM_Tab_Files);
                                    titleBar.hideBackLayout();
                                    titleBar.showTaskLayout();

                                    FileFragment fileFragment = findChildFragment(FileFragment.class);
                                    if (fileFragment != null) {
                                        FilePager filePager = (FilePager) fileFragment.getFragmentList().get(mCurrentFileFragmentPagePos);
                                        if (filePager != null && filePager.getCurrentFiles() != null && filePager.getCurrentFiles().size() > 0) {
                                            titleBar.getEditButton().setEnabled(true);
                                        } else {
                                            titleBar.getEditButton().setEnabled(false);
                                        }
                                    }
                                }
                            } else {

                                // For the photos tab the whole title bar is reset to its photos
                                // layout. Edit is disabled only on page 1.
                                titleBar.showLeftButtons();
                                titleBar.setBaseTitle(R.string.DM_Tab_Photos);
                                titleBar.setUploadLayoutVisible(View.VISIBLE);
                                titleBar.showEditLayout();
                                titleBar.setTitileDrawable(null);
                                titleBar.hideBackLayout();
                                titleBar.showTaskLayout();
                                titleBar.hideAdminLayout();
                                titleBar.hideUserChange();
                                mCurrentAlbumFragmentPagePos = event.getPosition();
                                if (event.getPosition() != 1) {
                                    titleBar.getEditButton().setEnabled(true);
                                } else {
                                    titleBar.getEditButton().setEnabled(false);
                                }
                            }
                        }
                    });
            // Lets a child fragment enter or leave multi-select mode itself; the title bar, tab
            // bar and task bar follow.
            BusProvider.getBus().toObservable(EditStateEvent.class).compose(MainFragment.this.<EditStateEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<EditStateEvent>() {
                        @Override
                        public void call(EditStateEvent event) {
                            // Entering edit starts the title at a count of 1, since the child
                            // enters edit mode with one item already selected.
                            if (event.isEdit()) {
                                titleBar.switchMode(3);
                                fw_tab_bar.setVisibility(View.GONE);
                                fw_task_bar.setVisibility(View.VISIBLE);
                                checkUSBNum();
                                titleBar.setTitileDrawable(null);
                                titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), String.valueOf(1)));
                                if (mCurrentPos == FOUTH) {
                                    titleBar.hideSelectAllLayout();
                                }
                            } else {
                                // On leaving edit mode in the files tab, the back button comes
                                // back if the all-files browser's last record is not the root path
                                // "/".
                                titleBar.switchMode(1);
                                fw_tab_bar.setVisibility(View.VISIBLE);
                                fw_task_bar.setVisibility(View.GONE);
                                resetTaskBar();
                                if (mCurrentPos == FOUTH) {
                                    titleBar.setBaseTitle(R.string.DM_Tab_Recent);
                                } else {
                                    if (mCurrentPos == FIRST) {
                                        titleBar.setTitileDrawable(ResourcesCompat.getDrawable(_mActivity.getResources(), R.drawable.icon_title_bar_index_down, null));
                                    } else if (mCurrentPos == SECOND) {
                                        titleBar.setBaseTitle(R.string.DM_Tab_Photos);
                                    }
                                    FileFragment fileFragment = (FileFragment) mFragments[FIRST];
                                    if (fileFragment != null) {
                                        AllFilesPager allFilesPager = (AllFilesPager) fileFragment.getFragmentList().get(0);
                                        if (allFilesPager != null && allFilesPager.dirView != null) {
                                            BrowserStack browserStack = allFilesPager.dirView.getStackTrace();
                                            DMFile traceFile = browserStack.getLastBrowserRecordPath();
                                            if (traceFile != null && !traceFile.getPath().equals("/")) {
                                                titleBar.hideTaskLayout();
                                                titleBar.showBackLayout();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
            // onBackpressureLatest keeps only the newest count event when they arrive faster than
            // updateTaskCount runs; each one recounts from the database.
            BusProvider.getBus().toObservable(TaskCountChangeEvent.class).onBackpressureLatest().compose(MainFragment.this.<TaskCountChangeEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<TaskCountChangeEvent>() {
                        @Override
                        public void call(TaskCountChangeEvent event) {
                            updateTaskCount();
                        }
                    });
            // Every selection change rewrites the title with the number of files now selected.
            BusProvider.getBus().toObservable(FileSelectedEvent.class)
                    .compose(MainFragment.this.<FileSelectedEvent>bindToLifecycle())
                    .subscribe(new Action1<FileSelectedEvent>() {
                        @Override
                        public void call(FileSelectedEvent event) {
                            List<DMFile> files = getSelectFiles();
                            titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), files.size() + ""));
                        }
                    });

            // A finished search switches to the files tab (if not already there) the same way a
            // tab tap does, so results show in the file browser.
            BusProvider.getBus().toObservable(SearchEndEvent.class)
                    .compose(MainFragment.this.<SearchEndEvent>bindToLifecycle())
                    .compose(MainFragment.this.<SearchEndEvent>bindToLifecycle())
                    .subscribe(new Action1<SearchEndEvent>() {
                        @Override
                        public void call(SearchEndEvent event) {
                            if (mCurrentPos != FIRST) {
                                ctTabs.get(FIRST).setChecked(true);
                                ctTabs.get(mCurrentPos).setChecked(false);
                                showHideFragment(mFragments[FIRST], mFragments[mCurrentPos]);
                                mCurrentPos = FIRST;
                                updateTitleBar();
                            }
                        }
                    });
            BusProvider.getBus().toObservable(SearchEvent.class)
                    .compose(MainFragment.this.<SearchEvent>bindToLifecycle())
                    .subscribe(new Action1<SearchEvent>() {
                        @Override
                        public void call(SearchEvent event) {
                            start(SearchFragment.newInstance(event.getPath(), event.isVoice()));
                        }
                    });

            BusProvider.getBus().toObservable(USBFileEvent.class)
                    .compose(MainFragment.this.<USBFileEvent>bindToLifecycle())
                    .subscribe(new Action1<USBFileEvent>() {
                        @Override
                        public void call(USBFileEvent event) {
                            start(USBFileFragment.newInstance(event.getPath()));
                        }
                    });
            // A play request opens the music dialog, which starts playback and animation through
            // its listener.
            BusProvider.getBus().toObservable(MusicPlayEvent.class)
                    .compose(MainFragment.this.<MusicPlayEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<MusicPlayEvent>() {
                        @Override
                        public void call(MusicPlayEvent in_data) {
                            showMusicDialog();
                            AodPlayer.getInstance().getCurPlayPath();

                        }
                    });
            // Registered for offline too, so music state drives the floating button whether or not
            // a device is connected.
            initAodPlayer();


            // Runs before the online block because that block reads App's task setting, which
            // initDataBase installs when an auth code is stored.
            initDataBase();

            // Everything below needs a live device: receivers, task loading, module queries, the
            // task service, and auto backup when its setting is 1.
            if (!mOffLine) {
                initBroadcastReceiver();
                getP().initTask(_mActivity);
                checkSupportShare();
                checkSupportFaceService();
                checkSupportDateScan();
                checkSupportShareGroup();
                checkSupportEventAlbum();
                _mActivity.startService(new Intent(_mActivity, FileTaskService.class));
                if (App.getInstance().getTaskSetting().getAutoBackup() == 1) {
                    // The static stop flag is cleared before the service starts so it does not
                    // stop itself at once.
                    FileAutoBackupService.sShouldStopService = false;
                    _mActivity.startService(new Intent(_mActivity, FileAutoBackupService.class));
                }

                // A host starting with the loopback address means the device is reached through
                // the remote path, so the subtitle says remote access; any other host says local
                // access.
                if (App.getInstance().getHost() != null) {
                    if (App.getInstance().getHost().startsWith("127.0.0.1")) {
                        titleBar.setSubTitle(getString(R.string.DM_Tab_Remote_Access));
                    } else {
                        titleBar.setSubTitle(getString(R.string.DM_Tab_Local_Access));
                    }
                }

                // Files shared into the app are opened in OpenInCBActivity once the main screen is
                // up.
                if (App.getInstance().getSharedFiles() != null) {
                    startActivity(new Intent(_mActivity, OpenInCBActivity.class));
                }

                // PTP backup progress drives the yellow banner. Each callback updates the done
                // list, the done flag and the banner text.
                cookie_ptp = App.getInstance().getDeviceUser().addPTPBackupListen(new IDeviceUser.DMPTPBackupListener() {
                    @Override
                    public void onPTPBackupProgressChange(ArrayList<DMPTPBackupInfo> infos) {

                        // Callbacks can arrive after the fragment is detached; touching views then
                        // is skipped.
                        if (null == infos || !isAdded()) {
                            return;
                        }

                        XLog.p("onPTPBackupStatusChange size:" + infos.size());
                        //初始化状态栏
                        if (yellow_bar_container.getVisibility() != View.VISIBLE) {
                            // The banner is set up only when not already visible, so a banner
                            // already showing a network or connection warning keeps its own text
                            // and click action.
                            yellow_bar_container.setVisibility(View.VISIBLE);
                            img_bar_warn.setVisibility(View.INVISIBLE);
                            tx_yellow_bar.setText(R.string.DM_Backup_PTP_Backing_Tips);
                            yellow_bar_container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping after all devices finished hides the banner;
                                    // otherwise it resets the text. Either way it opens the PTP
                                    // screen with the done list, and result code 2000 clears that
                                    // list on return.
                                    if (mPtpBackupDone) {
                                        tx_yellow_bar.setText("");
                                        yellow_bar_container.setVisibility(View.GONE);
                                    } else {
                                        tx_yellow_bar.setText(R.string.DM_Backup_PTP_Backing_Tips);
                                    }
                                    Intent intent = new Intent(_mActivity, PTPBackupActivity.class);
                                    intent.putParcelableArrayListExtra("DATA", mDonePTPBackupInfos);
                                    startActivityForResult(intent, 2000);
                                }
                            });
                        }
                        // done_count counts only entries added to the done list in this callback;
                        // a device already recorded is not counted again.
                        int done_count = 0;


                        for (DMPTPBackupInfo info : infos) {
                            // An entry counts as done when its connection status is non-zero or
                            // its backup status is 2, and it is added only if no recorded entry
                            // has the same device name.
                            if (info.getConnectStatus() != 0 || info.getBackupStatus() == 2) {
                                boolean has_added = false;
                                for (DMPTPBackupInfo tmp : mDonePTPBackupInfos) {
                                    if (info.getDevName().equals(tmp.getDevName())) {
                                        has_added = true;
                                        break;
                                    }
                                }

                                if (!has_added) {
                                    done_count++;
                                    mDonePTPBackupInfos.add(info);
                                }
                            }
                        }


                        // The first recorded entry with a non-zero connection status is treated as
                        // interrupted. If the same device appears again connected and not
                        // finished, the banner goes back to the in-progress text and the done list
                        // is cleared.
                        DMPTPBackupInfo interruptBackup = null;

                        if (mDonePTPBackupInfos.size() > 0) {
                            for (DMPTPBackupInfo info : mDonePTPBackupInfos) {
                                if (info.getConnectStatus() != 0) {
                                    interruptBackup = info;
                                    break;
                                }
                            }
                        }

                        if (interruptBackup != null) {
                            for (DMPTPBackupInfo info : infos) {
                                if (info.getConnectStatus() == 0 && info.getBackupStatus() != 2 && info.getDevName().equals(interruptBackup.getDevName())) {
                                    tx_yellow_bar.setText(R.string.DM_Backup_PTP_Backing_Tips);
                                    mDonePTPBackupInfos.clear();
                                }
                            }
                        }

                        XLog.p("onPTPBackupStatusChange done_count:" + done_count);
                        // Example: first callback with A at backup status 2 and B connected at
                        // status 1 adds only A, so done_count 1 against size 2 leaves
                        // mPtpBackupDone false.
                        if (infos.size() == done_count) {
                            mPtpBackupDone = true;
                        } else {
                            mPtpBackupDone = false;
                        }
                        System.out.println("mPtpBackupDone:" + mPtpBackupDone);
                        // While the PTP screen is open the banner is simply hidden once all are
                        // done; otherwise each device sets a fail or done message, and the last
                        // matching device in the list wins.
                        if (PTPBackupActivity.mRunning) {
                            if (mPtpBackupDone) {
                                tx_yellow_bar.setText("");
                                yellow_bar_container.setVisibility(View.GONE);
                                mDonePTPBackupInfos.clear();
                            }
                        } else {
                            for (DMPTPBackupInfo info : infos) {
                                if (info.getConnectStatus() != 0) {
                                    tx_yellow_bar.setText(String.format(getString(R.string.DM_USB_Backup_Fail_Tips), info.getDevName()));
                                } else if (info.getBackupStatus() == 2) {
                                    tx_yellow_bar.setText(String.format(getString(R.string.DM_USB_Backup_Done_Tips), info.getDevName()));
                                }
                            }
                        }

                    }
                });
            }

        } else {
            // A recreated fragment does not rebuild its tabs; the app restarts from the splash
            // screen in a new task and this activity finishes.
            XLog.p("savedInstanceState not null");

            Intent intent = new Intent(_mActivity, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            _mActivity.finish();
        }
    }

    /**
     * Confirmation before merging face groups; only the right button goes on to unionFaceGroups.
     */
    private void showUnionGroupDialog(final List<DMFile> files) {
        final MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_People_Merge_Remind));
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                unionFaceGroups(files);
            }
        });
        dialog.show();
    }

    /**
     * Each selected file's path is used as a face group id. On success the edit mode closes and
     * the face page (photos pager index 2) reloads.
     */
    private void unionFaceGroups(List<DMFile> files) {
        loadingDialog.show();
        List<DMFaceGroup> groups = new ArrayList<>();
        for (DMFile file :
                files) {
            DMFaceGroup group = new DMFaceGroup();
            group.setGroupId(file.getPath());
            groups.add(group);
        }
        App.getInstance().getDeviceUser().getFaceService().unionFaceGroups(groups, new IFaceService.FaceGroupUnionListener() {
            @Override
            public void onUnionSuccess() {
                loadingDialog.dismiss();
                onBackPressedSupport();
                Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                AlbumFragment albumFragment = (AlbumFragment) mFragments[SECOND];
                if (albumFragment != null) {
                    AlbumFaceFragment faceFragment = (AlbumFaceFragment) albumFragment.getFragmentList().get(2);
                    if (faceFragment != null) {
                        faceFragment.reloadItems();
                    }
                }
            }

            @Override
            public void onUnionFailed(int errorCode) {
                loadingDialog.dismiss();
                Logger.d("分组合并失败：" + errorCode);
                Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Connection callbacks touch views, so both state changes are posted to the UI thread; connect
     * and error callbacks do nothing here.
     */
    private void addDeviceConnectListener() {
        DeviceConnect.DeviceConnectListener deviceConnectListener = new DeviceConnect.DeviceConnectListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onReconnected() {
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        yellow_bar_container.setVisibility(View.GONE);
                    }
                });
            }

            // On disconnect the banner shows the interruption warning, and tapping it goes back to
            // ConnectActivity with gesture login off and finishes this activity.
            @Override
            public void onDisconnected() {
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        yellow_bar_container.setVisibility(View.VISIBLE);
                        img_bar_warn.setVisibility(View.VISIBLE);
                        tx_yellow_bar.setText(R.string.DM_Remind_Connect_Interrupt);
                        yellow_bar_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("gesture", false);
                                Intent intent = new Intent(_mActivity, ConnectActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                _mActivity.finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
            }
        };
        // Offline instances never set deviceConnect, so no listener is attached.
        if (deviceConnect != null)
            deviceConnect.setDeviceConnectListener(deviceConnectListener);
    }

    /**
     * Filled asynchronously by the module queries; false until the device answers.
     */
    boolean isSupportFace;
    boolean isSupportShare;


    /**
     * Share support also swaps task-bar slot 2 (move) for slot 5 (share) and toggles the share
     * entry on the Me tab; resetTaskBar repeats the same swap.
     */
    private void checkSupportShare() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.SHARE_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean isSupport) {
                isSupportShare = isSupport;
                ((MeFragment) mFragments[THIRD]).setMyShareVisible(isSupport);
                if (isSupport) {
                    taskList.get(2).setVisibility(View.GONE);
                    taskList.get(5).setVisibility(View.VISIBLE);
                } else {
                    taskList.get(2).setVisibility(View.VISIBLE);
                    taskList.get(5).setVisibility(View.GONE);
                }
            }
        });
    }

    private void checkSupportFaceService() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.FACE_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean isSupport) {
                isSupportFace = isSupport;
            }
        });
    }

    private void checkSupportDateScan() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.DATE_SCAN_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean isSupport) {
                isSupportDate = isSupport;
            }
        });
    }

    /**
     * Also shows or hides the share-group entry on the Me tab to match.
     */
    private void checkSupportShareGroup() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.SHARE_GROUP_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean isSupport) {
                isSupportShareGroup = isSupport;
                ((MeFragment) mFragments[THIRD]).setShareGroupVisible(isSupportShareGroup);
            }
        });
    }

    private void checkSupportEventAlbum() {
        App.getInstance().getDeviceUser().isSupportModule(DMModule.FACE__EVENT_ALBUM_SUPPORT_FLAG, new IDeviceUser.ModuleSupportListener() {
            @Override
            public void onGetSuccess(boolean isSupport) {
                isSupportEventAlbum = isSupport;
            }
        });
    }

    /**
     * Request code 2000 is the PTP backup screen; returning from it forgets the devices already
     * reported.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            mDonePTPBackupInfos.clear();
        }
    }

    /**
     * Shown when downloading off Wi-Fi. Both buttons scan the selection; the left button passes
     * false and the right passes true, the same value the Wi-Fi path uses.
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, getSelectFiles(), false);
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, getSelectFiles(), true);
            }
        });
        dialog.show();
    }

    /**
     * Opens a per-account LitePal database named by the stored auth code and loads the task
     * setting into App. Without an auth code nothing is opened or set.
     */
    public void initDataBase() {
        String authCode = PreferenceManager.getDefaultSharedPreferences(_mActivity).getString("AUTHCODE", null);
        if (authCode != null) {
            // Version 5 of the schema, stored on external storage, holding the four task and
            // search model classes listed below.
            LitePalDB db = new LitePalDB(authCode, 5);
            db.setExternalStorage(true);
            db.addClassName(DMTask.class.getName());
            db.addClassName(DMSubTask.class.getName());
            db.addClassName(DMTaskSetting.class.getName());
            db.addClassName(SearchHistory.class.getName());
            LitePal.use(db);
            // Only the first stored setting row is used; when there is none, a default row is
            // saved so later reads find one.
            List<DMTaskSetting> settings = DataSupport.findAll(DMTaskSetting.class);
            if (settings != null && settings.size() > 0) {
                XLog.p("main settings:" + settings.size());
                App.getInstance().setTaskSetting(settings.get(0));
            } else {
                XLog.p("main no settings");
                DMTaskSetting setting = new DMTaskSetting();
                setting.save();
                App.getInstance().setTaskSetting(setting);
            }
        }
    }

    /**
     * Clears the static hidden flag. After a return from the background it may trigger an
     * auto-backup check. It also closes edit mode once after returning from another app.
     */
    @Override
    public void onResume() {
        super.onResume();
        hidden = false;
        if (App.getInstance().backFromBackgroud()) {
            App.getInstance().setBackFromBackgroud(false);

            if (!mOffLine && App.getInstance().getHost() != null) {
                // The check needs all of these: auto backup on; Wi-Fi, or the Wi-Fi-only setting
                // off; a battery reading already received; enough power; and no backup already
                // running or being checked.
                boolean auto_media = App.getInstance().getTaskSetting().getAutoBackup() == 1;
                boolean wifi_only = App.getInstance().getTaskSetting().getWifiOnly() == 1;
                boolean powerLow = App.getInstance().getTaskSetting().getPowerLow() == 1;


                if (auto_media && (!wifi_only || Kits.NetWork.isWifiNetWork(App.getInstance()))) {
                    if (mHasPowerValue) {
                        PhonePower power = App.getInstance().getPower();

                        // With the low-power setting on, backup is allowed only when charging or
                        // above 15 percent; for example 15 percent on battery is skipped and 16
                        // percent runs.
                        if (!powerLow || power.isCharge() || power.getPower() > 15) {
                            XLog.d("onresume checkAutoBackup");
                            if (!BackupTaskManager.getInstance().isBackUpThreadRunning() && !FileAutoBackupService.isCheckBackup) {
                                getP().checkAutoBackup(_mActivity);
                            }
                        }
                    }
                }

            }
        }

        if (backFromOtherApp) {
            onBackPressedSupport();
            backFromOtherApp = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        hidden = true;
    }

    /**
     * Static so other classes can tell whether the main screen is in front; set by onResume,
     * onPause and onHiddenChanged.
     */
    public static boolean hidden = false;

    /**
     * Becoming visible again posts two cache callback events on the bus.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MainFragment.hidden = hidden;
        if (!hidden) {
            BusProvider.getBus().post(new CacheCallBackEvent(0, 2));
            BusProvider.getBus().post(new CacheCallBackEvent(1, 2));
        }

    }

    private BroadcastReceiver mReceiver;

    private NetworkInfo netInfo;
    private ConnectivityManager mConnectivityManager;
    /**
     * Becomes true on the first connectivity broadcast, which is otherwise ignored, so only later
     * broadcasts count as network changes.
     */
    private boolean mReady;
    private BatteryReceiver mBatteryReceiver;
    private PhonePower mLastPower;
    /**
     * False until the first battery broadcast arrives; onResume and the battery receiver use it to
     * know App has a power reading.
     */
    private boolean mHasPowerValue;

    //在应用运行期间动态注册网络变化和电量变化广播
    private void initBroadcastReceiver() {

        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        if (!mReady) {
                            mReady = true;
                        } else {

                            mConnectivityManager = (ConnectivityManager) _mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                            netInfo = mConnectivityManager.getActiveNetworkInfo();
                            // When a network is connected, the state is read again after 3000 ms
                            // before changeNetWork, so a network still settling is not acted on
                            // too soon.
                            if (netInfo != null && netInfo.isAvailable() && NetworkInfo.State.CONNECTED == netInfo.getState()) {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //延时后重新获取网络状态
                                        mConnectivityManager = (ConnectivityManager) _mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                                        netInfo = mConnectivityManager.getActiveNetworkInfo();
                                        if (netInfo != null) {
                                            changeNetWork(netInfo.getType());
                                        }
                                    }
                                }, 3000);
                            } else {
                                //停止音乐播放。
                                AodPlayer.getInstance().stop();
                                // 将所有的任务都执行暂停。
                                getP().pauseAllTasks();
                                //断开网络
                                deviceConnect.wifiDisconnect();
                                // Without a network, playback stops, all tasks pause and the
                                // device link is dropped before listeners are told. The banner
                                // then shows the no-internet text, which onClickTask looks for.
                                BusProvider.getBus().post(new NetworkDisableEvent());

                                yellow_bar_container.setVisibility(View.VISIBLE);
                                img_bar_warn.setVisibility(View.VISIBLE);
                                tx_yellow_bar.setText(R.string.DM_Network_Remind_No_Internet);
                                yellow_bar_container.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转系统WiFi设置页面
                                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                    }
                                });
                            }
                        }
                    }
                }
            };
            //监听网络连接变化
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Both receivers are registered on the Application, so onDestroyView unregisters
            // them; the null checks keep repeated calls from registering twice.
            getActivity().getApplication().registerReceiver(mReceiver, filter);
        }

        if (null == mBatteryReceiver) {
            mBatteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            getActivity().getApplication().registerReceiver(mBatteryReceiver, filter);
        }
    }


    /**
     * Set while a reconnect runs and cleared when it ends or fails, so changeNetWork never starts
     * two at once.
     */
    private NetworkChangeTask mNetworkChangeTask;
    private Handler netHandler = new Handler();
    /**
     * Re-runs changeNetWork with the last network info read by the receiver, if any.
     */
    private Runnable netRunnable = new Runnable() {
        @Override
        public void run() {
            if (netInfo != null) {
                changeNetWork(netInfo.getType());
            }
        }
    };

    /**
     * Holds the fragment weakly so a pending message does not keep it alive. msg.arg1 carries the
     * network type, and it is acted on only while P2P is not initialised.
     */
    private static class ChangeNetWorkHandler extends Handler {
        private final WeakReference<MainFragment> mFragment;

        public ChangeNetWorkHandler(MainFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MainFragment fragment = mFragment.get();
            if (fragment == null) {
                super.handleMessage(msg);
            } else {
                if (!P2PInitTask.getInstance().isP2PInited()) {
                    fragment.changeNetWork(msg.arg1);
                }

            }
        }
    }

    /**
     * Records every battery change in App and starts or pauses the auto-backup task when power
     * crosses the 15 percent line.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Level is scaled to a percentage; for example level 42 on scale 50 gives 42 * 100
                // / 50 = 84.
                int power = level * 100 / scale;
                boolean isCharging;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    //对充电状态的检测
                    isCharging = true;
                } else {
                    isCharging = false;
                }
                PhonePower phonePower = new PhonePower(isCharging, power);
                App.getInstance().setPower(phonePower);
                // The first reading only marks power as known and runs the auto-backup check when
                // the network allows it. Later readings compare against mLastPower, which is set
                // at the end of every call.
                if (!mHasPowerValue && !mOffLine) {
                    mHasPowerValue = true;
                    boolean wifi_only = App.getInstance().getTaskSetting().getWifiOnly() == 1;
                    if (!wifi_only || Kits.NetWork.isWifiNetWork(App.getInstance())) {
                        if (!FileAutoBackupService.isCheckBackup) {
                            getP().checkAutoBackup(_mActivity);
                        }

                    }
                } else {
                    if (!mOffLine) {
                        boolean wifi_only = App.getInstance().getTaskSetting().getWifiOnly() == 1;
                        // Dropping on battery from above 15 to 15 percent or less (say 16 to 15)
                        // stops power-allowed backup and pauses the auto-backup task with the
                        // low-power code.
                        if (!isCharging && !mLastPower.isCharge() && (mLastPower.getPower() > 15) && (power <= 15)) {
                            FileAutoBackupService.stopPowerAllowBackup();
                            // The auto-backup task is looked up by type values 1 and 2, and only
                            // the first match is used.
                            List<DMTask> autoTasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskfiletype =? and tasktype =?", "1", "2");
                            if (autoTasks != null && autoTasks.size() > 0) {
                                DMTask task = autoTasks.get(0);
                                // Only a waiting or running task is cancelled and paused, with the
                                // low-power code, so the charging branch can tell it apart from a
                                // task paused by the user.
                                if (task.getTaskStatus() == DMTask.DMTask_Status_Wait || task.getTaskStatus() == DMTask.DMTask_Status_Start) {
                                    BusProvider.getBus().post(new TaskCancelCurrentEvent(2, -4));
                                    BackupTaskManager.getInstance().clear();
                                    DMTask tas_save = new DMTask();
                                    tas_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                                    tas_save.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                                    tas_save.update(task.getId());
                                    BusProvider.getBus().post(new TaskRefreshEvent());
                                }
                            }
                        } else if (isCharging && !mLastPower.isCharge() && (mLastPower.getPower() <= 15)) {
                            // Starting to charge after being at 15 percent or less allows backup
                            // again. A task paused for low power is set back to waiting and
                            // re-queued, if the Wi-Fi-only rule allows.
                            FileAutoBackupService.setPowerAllowBackup();
                            List<DMTask> autoTasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskfiletype =? and tasktype =?", "1", "2");
                            if (autoTasks != null && autoTasks.size() > 0) {
                                DMTask task = autoTasks.get(0);
                                if ((!wifi_only || Kits.NetWork.isWifiNetWork(_mActivity)) && task.getTaskStatus() == DMTask.DMTask_Status_Pause && task.getTaskErrorCode() == DMTask.DMTask_CODE_POWER_LOW) {

                                    // The status is written to the database and to the loaded
                                    // object, and the old queue entry is removed before re-adding,
                                    // so the queue holds one copy.
                                    DMTask tas_save = new DMTask();
                                    tas_save.setTaskStatus(DMTask.DMTask_Status_Wait);
                                    tas_save.update(task.getId());
                                    task.setTaskStatus(DMTask.DMTask_Status_Wait);

                                    BackupTaskManager.getInstance().removeTask(task.getId());
                                    BackupTaskManager.getInstance().addTask(new FileBackupTask(task));
                                }
                            }
                        } else if (!isCharging && mLastPower.isCharge() && (power <= 15)) {
                            // Unplugging at 15 percent or less pauses the auto-backup task in the
                            // same way as the first branch.
                            FileAutoBackupService.stopPowerAllowBackup();
                            List<DMTask> autoTasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskfiletype =? and tasktype =?", "1", "2");
                            if (autoTasks != null && autoTasks.size() > 0) {
                                DMTask task = autoTasks.get(0);
                                if (task.getTaskStatus() == DMTask.DMTask_Status_Wait || task.getTaskStatus() == DMTask.DMTask_Status_Start) {
                                    BusProvider.getBus().post(new TaskCancelCurrentEvent(2, -4));
                                    BackupTaskManager.getInstance().clear();
                                    DMTask tas_save = new DMTask();
                                    tas_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                                    tas_save.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                                    tas_save.update(task.getId());
                                    BusProvider.getBus().post(new TaskRefreshEvent());
                                }
                            }
                        }
                    }
                }
                mLastPower = phonePower;
            }
        }
    }

    private void changeNetWork(int type) {
        // A reconnect starts only if none is running, and, for a remote connection, only while P2P
        // is not initialised.
        boolean contine = false;
        String gate = null;

        //避免重复执行网络切换任务
        if (mNetworkChangeTask == null && (deviceConnect.getConnectType() != DeviceConnect.ConnectType.CONNECT_REMOTE || !P2PInitTask.getInstance().isP2PInited())) {
            mNetworkChangeTask = new NetworkChangeTask(_mActivity);
            Logger.d("wifi change mNetworkChangeTask:" + gate);

            // Wi-Fi recomputes the broadcast address and clears the host so it is found again;
            // mobile reconnects as is; any other type drops the new task.
            if (type == ConnectivityManager.TYPE_WIFI) {
                DMSDKUtils.getBroadcastAddress(_mActivity);
                App.getInstance().setHost(null);
                contine = true;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                contine = true;
            }
            Logger.d("pauseAllTasks contine:" + contine);

            // The banner is hidden before reconnecting; the task runs only while the fragment is
            // attached.
            if (contine && isAdded()) {
                yellow_bar_container.setVisibility(View.GONE);
                mNetworkChangeTask.execute(new LoginDeviceListener() {
                    @Override
                    public void onLoginDeviceSuccess(boolean isWindows) {
                        // After a successful login the task slot is freed, the connection listener
                        // is set again and the subtitle follows the new host's access type.
                        mNetworkChangeTask = null;
                        addDeviceConnectListener();
                        if (App.getInstance().getHost().startsWith("127.0.0.1")) {
                            titleBar.setSubTitle(getString(R.string.DM_Tab_Remote_Access));
                        } else {
                            titleBar.setSubTitle(getString(R.string.DM_Tab_Local_Access));
                        }

                        // Both file and photo tabs leave edit mode and reload from the new
                        // connection, and an open task list hides its banner.
                        FileFragment fileFragment = findFragment(FileFragment.class);
                        if (fileFragment != null) {
                            fileFragment.switchMode(1);
                            fileFragment.reloadItems();
                        }

                        AlbumFragment albumFragment = findFragment(AlbumFragment.class);
                        if (albumFragment != null) {
                            albumFragment.switchMode(1);
                            albumFragment.reloadItems();
                        }

                        TaskListFragment taskListFragment = (TaskListFragment) _mActivity.findFragment(TaskListFragment.class);
                        if (taskListFragment != null) {
                            taskListFragment.setYellowBarVisible(View.GONE);
                        }
                        BusProvider.getBus().post(new HideSpaceLogoutEvent());
                        XLog.p("onReconnectEnd initTask");
                        // Tasks are reloaded, then auto backup is checked when the Wi-Fi-only rule
                        // allows and no check is already running.
                        getP().initTask(_mActivity);
                        boolean wifi_only = App.getInstance().getTaskSetting().getWifiOnly() == 1;
                        if (!wifi_only || Kits.NetWork.isWifiNetWork(App.getInstance())) {
                            XLog.p("onreconnect checkAutoBackup");
                            if (!FileAutoBackupService.isCheckBackup) {
                                getP().checkAutoBackup(_mActivity);
                            }


                        }
                    }

                    @Override
                    public void onDeviceNotReady(DMDeviceStatusInfo info) {

                    }

                    @Override
                    public void onLoginProgressChange(int percent) {

                    }

                    // Failure only frees the slot, so the next network broadcast can try again.
                    @Override
                    public void onLoginDeviceFailed(int errorCode) {
                        mNetworkChangeTask = null;
                    }
                });
            } else {
                mNetworkChangeTask = null;
            }
        }
    }

    /**
     * Reads the number of new share-group items off the main thread and shows the red dot when it
     * is non-zero.
     */
    private void checkNewShareGroup() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int ret = DMNativeAPIs.getInstance().nativeGetShareGroupNewNum();
                subscriber.onNext(ret);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                if (result != 0) {
                    setRedDotVisible(View.VISIBLE);
                } else {
                    setRedDotVisible(View.GONE);
                }
            }
        });
    }

    /**
     * Sort options for the files tab; closing the dialog in any way turns the title arrow back
     * down.
     */
    private void showSortDialog() {
        MobclickAgent.onEvent(_mActivity, "Click_Sort");
        final SortFragmentDialog dialog = SortFragmentDialog.newInstance();
        dialog.show(getFragmentManager(), "SortFragmentDialog");
        dialog.setOnDismissListener(new SortFragmentDialog.OnSetSortListener() {
            @Override
            public void onSortFinish() {
                dialog.dismiss();

            }
        });

        dialog.setDialogDismissListener(new SortFragmentDialog.OnDismissListener() {
            @Override
            public void dialogDismiss() {
                titleBar.setTitileDrawable(ResourcesCompat.getDrawable(_mActivity.getResources(), R.drawable.icon_title_bar_index_down, null));
            }
        });
    }

    /**
     * Popup of extra file actions, rebuilt on each tap of "more"; the click handler dismisses it
     * before acting.
     */
    private DMPopup mTaskPop;
    private WindowManager mWindowManager;

    private void showMoreTaskPop(View view) {
        List<DMFile> files = getSelectFiles();
        mTaskPop = new DMPopup(_mActivity, 1);
        View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.popup_content_task, null);
        setupPopView(contentView, files);
        // The popup is half the screen width and as tall as its content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        mTaskPop.addView(contentView);
        mTaskPop.show(fw_task_bar);
    }


    /**
     * 创建popup弹出的文件操作布局
     *
     * @param contentView popupWindow的核心内容
     * @param files       需要操作的文件
     */
    private void setupPopView(View contentView, final List<DMFile> files) {
        // Actions that open another app set backFromOtherApp so edit mode closes on return; the
        // others close it when their task reports result 0.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaskPop.dismiss();
                switch (v.getId()) {
                    case R.id.tx_third:
                        backFromOtherApp = true;
                        // Only the first selected file is opened; the visibility rules below hide
                        // this entry unless exactly one non-folder file is selected.
                        FileOperationHelper.getInstance().thirdPartOpen(_mActivity, getSelectFiles().get(0));
                        break;
                    case R.id.tx_move:
                        startForResult(CopyToFragment.newInstance(true, new PassingFileList(getSelectFiles())), 1000);
                        break;
                    case R.id.tx_share:
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        shareFile(files);
                        break;

                    case R.id.tx_like:
                        Snackbar.make(fw_task_bar, "功能开发中", Snackbar.LENGTH_SHORT).show();
                        break;
                    case R.id.tx_hidespace:
                        new MoveToHideSpaceTask(_mActivity, getSelectFiles()).execute(new MoveToHideSpaceTask.OnCopyFinishListener() {
                            @Override
                            public void onCopyFinish(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_rename:
                        new RenameTask(_mActivity, getSelectFiles().get(0)).execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                    //操作后手动隐藏软键盘
                                    if (AndroidConfig.isSoftShowing(_mActivity)) {
                                        InputMethodManager inputMethodManager = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.tx_tag:
                        new TagTask(_mActivity, getSelectFiles()).execute(new TagTask.OnTagFinishListener() {
                            @Override
                            public void onSetTagFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;

                    case R.id.tx_detail:
                        // Details show for the current selection and edit mode closes at once,
                        // without waiting for the task.
                        new DetailTask(_mActivity, getChildFragmentManager(), getSelectFiles()).execute();
                        onBackPressedSupport();
                        break;
                    case R.id.tx_export_usb:
                        // Request 1004 goes to the USB export picker; edit mode is left at once.
                        startForResult(CopyToUSBFragment.newInstance(false, new PassingFileList(getSelectFiles()), "/"), 1004);
                        onBackPressedSupport();
                        break;
                    case R.id.tx_send:
                        FileOperationHelper.getInstance().shareFile(_mActivity, getSelectFiles().get(0));
                        break;
                    case R.id.tx_join_group:
                        // The tip shows until the user ticks "don't remind"; the preference
                        // defaults to true, so first use always shows it.
                        boolean first_check = PreferenceManager.getDefaultSharedPreferences(_mActivity).getBoolean("NO_MIND_SHARE_GROUP", true);
                        if (first_check) {
                            showShareGroupTipDialog();
                        } else {
                            startForResult(ShareGoupFragment.newInstance(new PassingFileList(getSelectFiles())), 1000);
                        }
                        break;
                    case R.id.tx_even_album:
                        BusProvider.getBus().post(new EvenAlbumEvent());
                        break;
                    default:
                        break;
                }
            }
        };

        TextView tx_export_usb = (TextView) contentView.findViewById(R.id.tx_export_usb);
        TextView tx_even_album = (TextView) contentView.findViewById(R.id.tx_even_album);
        TextView tx_third = (TextView) contentView.findViewById(R.id.tx_third);
        TextView tx_send = (TextView) contentView.findViewById(R.id.tx_send);
        TextView tx_move = (TextView) contentView.findViewById(R.id.tx_move);
        TextView tx_join_group = (TextView) contentView.findViewById(R.id.tx_join_group);
        TextView tx_share = (TextView) contentView.findViewById(R.id.tx_share);
        TextView tx_like = (TextView) contentView.findViewById(R.id.tx_like);
        TextView tx_hidespace = (TextView) contentView.findViewById(R.id.tx_hidespace);
        TextView tx_rename = (TextView) contentView.findViewById(R.id.tx_rename);
        TextView tx_tag = (TextView) contentView.findViewById(R.id.tx_tag);
        TextView tx_detail = (TextView) contentView.findViewById(R.id.tx_detail);
        tx_third.setOnClickListener(onClickListener);
        tx_share.setOnClickListener(onClickListener);
        tx_like.setOnClickListener(onClickListener);
        tx_hidespace.setOnClickListener(onClickListener);
        tx_rename.setOnClickListener(onClickListener);
        tx_tag.setOnClickListener(onClickListener);
        tx_detail.setOnClickListener(onClickListener);
        tx_move.setOnClickListener(onClickListener);
        tx_send.setOnClickListener(onClickListener);
        tx_join_group.setOnClickListener(onClickListener);
        tx_export_usb.setOnClickListener(onClickListener);
        tx_even_album.setOnClickListener(onClickListener);

        // One file: folders hide open-with, tag and send. Several files: send, rename and
        // open-with hide, and tag hides if any folder is selected. Nothing changes for an empty
        // selection.
        if (files.size() == 1) {
            if (files.get(0).isDir) {
                tx_third.setVisibility(View.GONE);
                tx_tag.setVisibility(View.GONE);
                tx_send.setVisibility(View.GONE);
            } else {
                tx_send.setVisibility(View.VISIBLE);
            }

        } else if (files.size() > 1) {
            tx_send.setVisibility(View.GONE);
            tx_rename.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            for (DMFile file : files) {
                if (file.isDir) {
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // Either branch hides tx_share; only tx_move depends on isSupportShare.
        if (isSupportShare) {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.VISIBLE);
        } else {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.GONE);
        }
        if (isSupportShareGroup) {
            tx_join_group.setVisibility(View.VISIBLE);
        } else {
            tx_join_group.setVisibility(View.GONE);
        }

        if (isSupportEventAlbum) {
            tx_even_album.setVisibility(View.VISIBLE);
        } else {
            tx_even_album.setVisibility(View.GONE);
        }

        // usbNum is the last count from checkUSBNum, 0 until its first answer, so the export entry
        // stays hidden until then.
        if (usbNum == 0) {
            tx_export_usb.setVisibility(View.GONE);
        } else {
            tx_export_usb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static; written on the main thread by checkUSBNum and read when the popup is built.
     */
    public static int usbNum;

    /**
     * Queries the number of mounted USB drives on an io thread and stores it when the result
     * reaches the main thread.
     */
    private void checkUSBNum() {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int ret = DMNativeAPIs.getInstance().nativeGetUsbMountNum();
                subscriber.onNext(ret);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                usbNum = result;
            }
        });
    }

    /**
     * The dialog's checkbox starts unticked. Ticking it stores false under the preference so later
     * picks go straight to the share-group picker.
     */
    private void showShareGroupTipDialog() {
        MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(_mActivity, 1);
        dialog.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        dialog.setMessage(_mActivity.getString(R.string.DM_shareGroup_addFileToShareGroupTip));
        dialog.setCheckText(_mActivity.getString(R.string.DM_shareGroup_No_nolongerTip));
        dialog.setChecked(false);
        dialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (((MsgWidthCheckBoxDialog) dialog).getChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putBoolean("NO_MIND_SHARE_GROUP", false).apply();
                }
                startForResult(ShareGoupFragment.newInstance(new PassingFileList(getSelectFiles())), 1000);
            }
        });
        dialog.show();
    }

    public void shareFile(List<DMFile> files) {
        new ShareTask(_mActivity, files).execute();
    }

    /**
     * Sets the title bar layout for the current tab. The offline check runs last so it overrides
     * the task, edit and admin controls any tab shows.
     */
    private void updateTitleBar() {
        switch (mCurrentPos) {
            case FIRST:
                if (mOffLine) {
                    titleBar.hideLeftButtons();
                } else {
                    titleBar.showLeftButtons();
                }
                // Only page 0 of the files tab, the folder browser, shows a folder name and back
                // button; other pages use the base title.
                if (mCurrentFileFragmentPagePos == 0) {
                    if (mTittleText == null) {
                        titleBar.setBaseTitle(R.string.DM_Tab_Files);
                        titleBar.hideBackLayout();
                        titleBar.showTaskLayout();
                    } else {
                        titleBar.setTitle(mTittleText);
                        titleBar.hideTaskLayout();
                        titleBar.showBackLayout();
                    }
                } else {
                    titleBar.setBaseTitle(R.string.DM_Tab_Files);
                    titleBar.hideBackLayout();
                    titleBar.showTaskLayout();
                }
                titleBar.setUploadLayoutVisible(View.VISIBLE);
                titleBar.setTitileDrawable(ResourcesCompat.getDrawable(_mActivity.getResources(), R.drawable.icon_title_bar_index_down, null));
                titleBar.showEditLayout();
                titleBar.hideAdminLayout();
                titleBar.hideUserChange();
                break;
            case SECOND:
                titleBar.showLeftButtons();
                titleBar.setBaseTitle(R.string.DM_Tab_Photos);
                titleBar.setUploadLayoutVisible(View.VISIBLE);
                titleBar.showEditLayout();
                titleBar.setTitileDrawable(null);
                titleBar.hideBackLayout();
                titleBar.showTaskLayout();
                titleBar.hideAdminLayout();
                titleBar.hideUserChange();
                break;
            case THIRD:
                // The Me tab shows the admin button in place of edit, task, back and upload.
                titleBar.hideEditLayout()
                        .hideTaskLayout()
                        .hideBackLayout();
                titleBar.setBaseTitle(R.string.DM_Tab_Me);
                titleBar.setUploadLayoutVisible(View.GONE);
                titleBar.setTitileDrawable(null);
                titleBar.showAdminLayout();
                break;
            case FOUTH:
                titleBar.showLeftButtons();
                titleBar.setBaseTitle(R.string.DM_Tab_Recent);
                titleBar.setUploadLayoutVisible(View.VISIBLE);
                titleBar.setTitileDrawable(null);
                titleBar.hideBackLayout();
                titleBar.showTaskLayout();
                titleBar.showEditLayout();
                titleBar.hideAdminLayout();
                titleBar.hideUserChange();
                titleBar.getEditButton().setEnabled(true);
                break;
        }


        if (mOffLine) {
            titleBar.hideTaskLayout().
                    hideEditLayout().
                    hideAdminLayout().
                    hideTaskLayout();
        }

    }

    /**
     * Written inside updateTaskCount's background step and read in its main-thread step.
     */
    private int errorsCount;

    /**
     * Counts unfinished tasks in the database off the main thread, then shows an error mark, a
     * completed mark or the count on the title bar.
     */
    private void updateTaskCount() {
        XLog.d("updateTaskCount", "start", new Object[0]);
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {

                // Every task whose status is not 3 counts as pending.
                int totalTaskCount = DataSupport.where("taskstatus != ?", "3").count(DMTask.class);


                List<DMTask> autos = DataSupport.where("taskstatus !=? and tasktype =? and taskfiletype = ?", "3", "2", "1").find(DMTask.class);

                boolean auto_media = App.getInstance().getTaskSetting().getAutoBackup() == 1;
                // With auto backup off, the auto-backup tasks are removed from the count. With it
                // on, the one auto task is replaced by its waiting sub-tasks: 5 pending and 3
                // waiting gives 5 + 3 - 1 = 7.
                if (!auto_media) {//不允许自动备份,此时,自动备份不算数。
                    int auto = autos.size();
                    totalTaskCount = totalTaskCount - auto;
                } else {
                    if (totalTaskCount > 0 && autos.size() > 0) {
                        List<DMSubTask> wait = FileOperationHelper.getInstance().getSubTasksBySql("select * from DMSubTask where tasktype = ? and taskstatus = ? and dmtask_id = ?", "2", "2", autos.get(0).getId() + "");
                        if (wait.size() > 0) {
                            totalTaskCount = totalTaskCount + wait.size() - autos.size();
                        }
                    }
                }
                // Tasks with status 4 are errors; when all pending tasks are errors (say 2 of 2),
                // the title bar shows the error mark rather than a count.
                errorsCount = DataSupport.where("taskstatus = ?", "4").count(DMTask.class);
                XLog.d("updateTaskCount", "main count:" + totalTaskCount, new Object[0]);
                XLog.d("updateTaskCount", "main errors:" + errorsCount, new Object[0]);
                XLog.d("updateTaskCount", "main time1:" + new Date(System.currentTimeMillis()), new Object[0]);
                subscriber.onNext(totalTaskCount);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer ret) {
                XLog.d("updateTaskCount", "main time2:" + new Date(System.currentTimeMillis()), new Object[0]);
                if (errorsCount == ret && errorsCount > 0) {
                    XLog.d("updateTaskCount", "task error", new Object[0]);
                    titleBar.setTaskError();
                } else if (ret == 0) {
                    // Zero or a negative count both mean nothing is pending: the image loader's
                    // pool is closed and the title bar shows completion.
                    XLog.d("updateTaskCount", "task complete1", new Object[0]);
                    GlideUtil.closeExectorPool();
                    titleBar.setTaskComplete();
                } else if (ret > 0) {
                    XLog.d("updateTaskCount", "task count", new Object[0]);
                    titleBar.setTaskCount(ret);
                } else {
                    XLog.d("updateTaskCount", "task complete2", new Object[0]);
                    GlideUtil.closeExectorPool();
                    titleBar.setTaskComplete();
                }
            }
        });
    }


    /**
     * 获取当前页面中已选中的文件
     *
     * @return 已选中的文件，当前页面不支持编辑时返回空列表
     */
    private List<DMFile> getSelectFiles() {
        // Only tabs that implement IFileExplorer have a selection; any other tab gives an empty
        // list, which callers treat as nothing selected.
        if (mCurrentPos == FIRST
                || mCurrentPos == SECOND
                || mCurrentPos == FOUTH) {
            SupportFragment fragment = mFragments[mCurrentPos];
            if (fragment instanceof IFileExplorer) {
                IFileExplorer fileExplorer = (IFileExplorer) fragment;
                return fileExplorer.getSelectedFiles();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Files and photos report their own browsed folder; any other tab gets a root folder "/" in
     * the client's own bucket.
     */
    private DMFile getCurrentPath() {
        DMFile file = null;
        if (mCurrentPos == FIRST
                || mCurrentPos == SECOND) {
            SupportFragment fragment = mFragments[mCurrentPos];
            if (fragment instanceof IFileExplorer) {
                IFileExplorer fileExplorer = (IFileExplorer) fragment;
                return fileExplorer.getCurrentPath();
            }
        }
        file = new DMFile();
        file.isDir = true;
        file.mPath = "/";
        file.mBucketId = App.getInstance().getClientUid();
        return file;
    }

    /**
     * Music states: 0 hides the button and dialog and posts a stopped event. 1 saves the spin
     * position, resets the dialog and shows it. 2 pauses the spin.
     */
    private void initAodPlayer() {

        cookie_status = AodPlayer.getInstance().addAodPlayerStatusListener(new AodPlayer.OnAodPlayerStatusListener() {
            @Override
            public void status(int state) {
                XLog.p("mMUSIC STATUS:" + state);
                if (state == 0) {
                    btn_music.setVisibility(View.GONE);
                    closeMusicDialog();
                    MusicPlayInfoEvent in_data = new MusicPlayInfoEvent();
                    in_data.setMusicStatus(0);
                    BusProvider.getBus().post(in_data);
                } else if (state == 1) {
                    if (mMusicDialogRotationAnim != null) {
                        mCurrentPlayTime = mMusicDialogRotationAnim.getCurrentPlayTime();
                        closeMusicDialogAnim();
                    }
                    if (mMusicPlayerDialog != null) {
                        mMusicPlayerDialog.resetView();
                    }
                    btn_music.setVisibility(View.VISIBLE);
                    showMusicDialog();
                    AodPlayer.getInstance().getCurPlayPath();
                } else if (state == 2) {
                    closeMusicDialogAnim();
                }
            }
        });
        // Gives the player an intent back to MainActivity.
        Intent mIntent = new Intent(_mActivity, MainActivity.class);
        AodPlayer.getInstance().setIntent(mIntent);
    }

    @OnClick(R.id.btn_music)
    void onClickMusic() {
        showMusicDialog();
    }

    /**
     * Created once on first use and reused; the listener is set again on each show.
     */
    public MusicPlayerDialog mMusicPlayerDialog;


    private void showMusicDialog() {
        XLog.p("showMusicDialog main");
        // Showing a dialog on a finishing activity would fail, so it returns.
        if (_mActivity.isFinishing()) {
            return;
        }
        if (mMusicPlayerDialog == null) {
            mMusicPlayerDialog = new MusicPlayerDialog(_mActivity);
        }
        mMusicPlayerDialog.setCurrentMusicInfoListener(new MusicPlayerDialog.CurrentMusicInfoListener() {
            @Override
            public void thumbResut(String musicThumbUrl) {
                if (!musicThumbUrl.startsWith("file://")) {
                    musicThumbUrl += "&THUMBNAIL=small";
                }
            }

            @Override
            public void playStatusResult(int playStatus, boolean isChange) {
                // Play status 2 starts or resumes the spin and posts the play time so others can
                // match it; status 3 stops the spin.
                if (playStatus == 2) {
                    startMusicDialogAnim(isChange);
                    MusicPlayInfoEvent in_data = new MusicPlayInfoEvent();
                    in_data.setChange(isChange);
                    in_data.setMusicPlayState(playStatus);
                    in_data.setPlayTime(mCurrentPlayTime);
                    in_data.setMusicStatus(1);
                    BusProvider.getBus().post(in_data);
                } else if (playStatus == 3) {
                    closeMusicDialogAnim();
                }
            }
        });
        if (mMusicPlayerDialog != null && !mMusicPlayerDialog.isShowing()) {
            mMusicPlayerDialog.show();
        }
    }

    private void closeMusicDialog() {
        if (mMusicPlayerDialog != null && mMusicPlayerDialog.isShowing()) {
            mMusicPlayerDialog.dismiss();
        }
    }

    /**
     * Spins the music button; mCurrentPlayTime keeps where it stopped so a resume carries on from
     * the same angle.
     */
    private ObjectAnimator mMusicDialogRotationAnim;
    private long mCurrentPlayTime;


    /**
     * One full turn takes 7000 ms and repeats forever. A new track starts at 0; a resume after
     * 3500 ms starts at half a turn.
     */
    private void startMusicDialogAnim(boolean isChange) {
        if (null == mMusicDialogRotationAnim) {
            mMusicDialogRotationAnim = ObjectAnimator.ofFloat(btn_music, "rotation", 0f, 360f);
            mMusicDialogRotationAnim.setDuration(7000);
            mMusicDialogRotationAnim.setRepeatCount(Animation.INFINITE);
            mMusicDialogRotationAnim.setInterpolator(new LinearInterpolator());
        } else {
            mMusicDialogRotationAnim.cancel();
        }
        if (isChange) {
            mMusicDialogRotationAnim.setCurrentPlayTime(0);
        } else {
            mMusicDialogRotationAnim.setCurrentPlayTime(mCurrentPlayTime);
        }
        mMusicDialogRotationAnim.start();
    }


    /**
     * Only a started animation is stopped, so the saved time is not overwritten by an idle
     * animator.
     */
    private void closeMusicDialogAnim() {
        if (mMusicDialogRotationAnim != null && mMusicDialogRotationAnim.isStarted()) {
            mCurrentPlayTime = mMusicDialogRotationAnim.getCurrentPlayTime();
            mMusicDialogRotationAnim.cancel();
        }
    }


    /**
     * Request 1000 comes from copy, move and share-group pickers; RESULT_OK means the action ran,
     * so the tab leaves edit mode and the title and task bars are rebuilt.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                SupportFragment fragment = mFragments[mCurrentPos];
                if (fragment instanceof IFileExplorer) {
                    IFileExplorer fileExplorer = (IFileExplorer) fragment;
                    fileExplorer.switchMode(1);
                    titleBar.switchMode(1);
                    fw_tab_bar.setVisibility(View.VISIBLE);
                    fw_task_bar.setVisibility(View.GONE);
                    titleBar.setTitileDrawable(null);
                    updateTitleBar();
                    resetTaskBar();
                }
            }
        }
    }

    /**
     * With auto backup on, the count is not updated here; onAutoBackupChecked updates it instead.
     */
    public void onTaskInited() {
        if (!mOffLine && App.getInstance().getHost() != null) {
            BusProvider.getBus().post(new TaskRefreshEvent());
            boolean auto_media = App.getInstance().getTaskSetting().getAutoBackup() == 1;
            if (!auto_media) {
                updateTaskCount();
            }
        }
    }

    /**
     * Result 0 means the logout worked: the task service stops, the stored auth id and code are
     * cleared, and the app returns to ConnectActivity without gesture login.
     */
    public void onStopService(Integer result) {
        loadingDialog.dismiss();
        if (result == 0) {
            _mActivity.stopService(new Intent(_mActivity, FileTaskService.class));
            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHID", null).apply();
            PreferenceManager.getDefaultSharedPreferences(_mActivity).edit().putString("AUTHCODE", null).apply();
            Bundle bundle = new Bundle();
            bundle.putBoolean("gesture", false);
            Intent intent = new Intent(_mActivity, ConnectActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            _mActivity.finish();
        } else {
            Snackbar.make(titleBar, R.string.DM_Remind_Logout_Fail, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void onAutoBackupChecked() {
        if (!mOffLine && App.getInstance().getHost() != null) {
            BusProvider.getBus().post(new TaskRefreshEvent());
            updateTaskCount();
        }
    }

    /**
     * Leaves edit mode, refreshes the task count and closes the scanning dialog before the toast.
     */
    public void onAddTaskSuccess() {
        onBackPressedSupport();
        updateTaskCount();
        loadingDialog.dismiss();
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Downloadlist, Toast.LENGTH_SHORT).show();
    }

    /**
     * In multi-select mode (mode 3) back restores the normal tab bar, title and music button and
     * is consumed. In any other case it goes to the default handling.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (mCurrentPos == FIRST
                || mCurrentPos == SECOND
                || mCurrentPos == FOUTH) {
            SupportFragment fragment = mFragments[mCurrentPos];
            if (fragment instanceof IFileExplorer) {
                IFileExplorer fileExplorer = (IFileExplorer) fragment;
                int flag = fileExplorer.getMode();
                if (flag == 3) {
                    fileExplorer.switchMode(1);
                    fw_tab_bar.setVisibility(View.VISIBLE);
                    fw_task_bar.setVisibility(View.GONE);
                    resetTaskBar();
                    titleBar.switchMode(1);
                    // The music button, hidden when edit mode began, returns only while something
                    // is playing.
                    if (AodPlayer.getInstance().getIsPlaying()) {
                        btn_music.setVisibility(View.VISIBLE);
                    }
                    // On the files tab inside a subfolder the back button returns; everywhere else
                    // the task button shows.
                    if (mCurrentPos == FIRST && mTittleText != null) {
                        XLog.p("mTittleText:" + mTittleText);
                        titleBar.hideTaskLayout();
                        titleBar.showBackLayout();
                    } else {
                        titleBar.showTaskLayout();
                        titleBar.hideBackLayout();
                    }
                    if (mCurrentPos == FIRST) {
                        titleBar.setTitileDrawable(ResourcesCompat.getDrawable(_mActivity.getResources(), R.drawable.icon_title_bar_index_down, null));
                    } else if (mCurrentPos == SECOND) {
                        titleBar.setBaseTitle(R.string.DM_Tab_Photos);

                    } else if (mCurrentPos == FOUTH) {
                        titleBar.setBaseTitle(R.string.DM_Tab_Recent);
                    }
                    return true;
                }
                return super.onBackPressedSupport();
            }
        }
        return super.onBackPressedSupport();
    }

    public void setRedDotVisible(int visible) {
        more_red_dot.setVisibility(visible);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the translucent status bar colour each time the fragment starts.
        StatusBarUtil.translucentBar(_mActivity, Color.parseColor("#3a97f6"), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XLog.d("MainFragment", "onDestroyView", new Object[0]);
        // Removes the music listener by the token saved in initAodPlayer.
        AodPlayer.getInstance().removeAodPlayerStatusListener(cookie_status);
        // The receivers initData registered while online go with the view, whatever the auto
        // backup service (which has receivers of its own) is doing.
        if (!mOffLine) {
            if (mReceiver != null)
                getActivity().getApplication().unregisterReceiver(mReceiver);
            if (mBatteryReceiver != null)
                getActivity().getApplication().unregisterReceiver(mBatteryReceiver);
        }
    }

    /**
     * A second tap within WAIT_TIME of the last recorded tap scrolls the recent list to the top;
     * otherwise the tap time is recorded. Taps at 1000 ms and 1300 ms scroll, since 300 is under
     * 500.
     */
    private void scrollToListTop() {
        if ((System.currentTimeMillis() - TOUCH_TIME) < WAIT_TIME) {
            if (mCurrentPos == FOUTH) {
                ((RecentFragment) mFragments[mCurrentPos]).moveToPosition(0);
            }
        } else {
            TOUCH_TIME = System.currentTimeMillis();
        }
    }

    /**
     * Restores the normal task bar: slots 0 to 5 visible and union hidden, then applies the share
     * swap from checkSupportShare again.
     */
    private void resetTaskBar() {
        for (int i = 0; i < 6; i++) {
            taskList.get(i).setVisibility(View.VISIBLE);
        }
        taskList.get(6).setVisibility(View.GONE);
        if (isSupportShare) {
            taskList.get(2).setVisibility(View.GONE);
            taskList.get(5).setVisibility(View.VISIBLE);
        } else {
            taskList.get(2).setVisibility(View.VISIBLE);
            taskList.get(5).setVisibility(View.GONE);
        }
    }

}
