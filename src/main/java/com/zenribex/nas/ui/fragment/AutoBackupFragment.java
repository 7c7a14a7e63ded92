/*
 * Builds the auto-backup settings screen from the app-wide DMTaskSetting. Three toggles (media
 * backup, Wi-Fi only and low-battery pause) show its stored flags, where 1 means on, and write new
 * values back. The screen also has a contacts row, an album chooser row, a backup-path hint and a
 * whitelist link. Switching media backup starts or stops FileAutoBackupService, saves the setting
 * at once and posts AutoBackupSwitchEvent on the bus. The Wi-Fi and battery toggles change the
 * setting only in memory, then look at the first backup task the SQL query returns and either
 * pause it with a Wi-Fi-only or low-power error code, or set a paused one back to waiting and
 * requeue it in BackupTaskManager.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.AutoBackupSwitchEvent;
import com.zenribex.nas.event.AutoBackupWifiOnlyEvent;
import com.zenribex.nas.event.TaskCancelCurrentEvent;
import com.zenribex.nas.filemanager.BackupTaskManager;
import com.zenribex.nas.filemanager.FileAutoBackupService;
import com.zenribex.nas.filemanager.FileBackupTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.DMTaskSetting;
import com.zenribex.nas.model.PhonePower;
import com.zenribex.nas.ui.activity.AutoBackupWhiteListActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.ToggleLayout;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.SpUtil;
import com.umeng.analytics.MobclickAgent;
import com.xdandroid.hellodaemon.IntentWrapper;
import com.xdandroid.hellodaemon.WatchDogService;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;

public class AutoBackupFragment extends SupportFragment {
    /**
     * Shared setting object taken from App in initData. Every toggle listener reads and writes it,
     * so it must be assigned before any toggle can be clicked.
     */
    private DMTaskSetting setting;
    @BindView(R.id.toggle_media)
    ToggleLayout toggle_media;
    @BindView(R.id.toggle_contacts)
    ToggleLayout toggle_contacts;
    @BindView(R.id.toggle_wifi_only)
    ToggleLayout toggle_wifi_only;
    @BindView(R.id.toggle_low_power)
    ToggleLayout toggle_low_power;
    @BindView(R.id.toggle_select_album)
    ToggleLayout toggle_select_album;
    @BindView(R.id.tx_backPath)
    TextView tx_backPath;

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.tx_whitelist_tip)
    TextView txWhiteList;

    public static AutoBackupFragment newInstance() {
        Bundle args = new Bundle();
        AutoBackupFragment fragment = new AutoBackupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_autobackup;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setBaseTitle(R.string.DM_Me_List_Backup_Settings)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout().hideEditLayout();

        toggle_media.setTitle(getString(R.string.DM_Backup_Album_Title));
        toggle_media.getTitleIV().setVisibility(View.VISIBLE);
        toggle_media.getTitleIV().setImageResource(R.drawable.media_bak_icon_small);
        // Media toggle: on each click the listener below sets the shown state itself with
        // setToogleState, and automatic state changes are turned off here.
        toggle_media.setToToogle();
        toggle_media.setEnableAutoToogleState(false);
        toggle_media.setOnToggleClickListener(new ToggleLayout.OnToggleClickListener() {
            @Override
            public void onClick(boolean toggleOn) {
                // Off value for the stored flag: the setting gets 1 when the toggle is on and this
                // 0 otherwise.
                int status = 0;
                if (toggleOn) {
                    toggle_media.setToogleState(true, false);
                    toggle_select_album.setVisibility(View.VISIBLE);

                    MobclickAgent.onEvent(_mActivity, "Open_Auto_Backup");

                    // Each time backup is switched on, the album selection screen is pushed as
                    // well.
                    start(new BackupMediaSettingFragment());

                    // The task queue is cleared and the static stop flag is reset to false before
                    // startService, so the new service run does not inherit either from an earlier
                    // run.
                    BackupTaskManager.getInstance().clear();
                    FileAutoBackupService.sShouldStopService = false;
                    _mActivity.startService(new Intent(_mActivity, FileAutoBackupService.class));

                } else {
                    toggle_media.setToogleState(false, false);
                    toggle_select_album.setVisibility(View.GONE);
                    // Off path: the current backup is cancelled over the bus first, then both
                    // FileAutoBackupService and WatchDogService are stopped.
                    BusProvider.getBus().post(new TaskCancelCurrentEvent(2, 0));
                    FileAutoBackupService.stopService();
                    _mActivity.stopService(new Intent(_mActivity, FileAutoBackupService.class));
                    _mActivity.stopService(new Intent(_mActivity, WatchDogService.class));
                }
                setting.setAutoBackup(toggleOn ? 1 : status);
                // Unlike the other two toggles, this change is saved immediately and is also
                // mirrored through SpUtil under the BACKUP / AUTO_BACKUP keys.
                setting.saveOrUpdate();
                SpUtil.put("BACKUP", "AUTO_BACKUP", toggleOn);
                BusProvider.getBus().post(new AutoBackupSwitchEvent(toggleOn));
            }
        });

        // The listener above reads setting only when clicked, so assigning it after registration
        // works as long as this runs before any user input.
        setting = App.getInstance().getTaskSetting();
        boolean auto_media = setting.getAutoBackup() == 1 ? true : false;
        toggle_media.setToogleState(auto_media, false);
        if (auto_media) {//开启了媒体文件备份
            // The album row is shown only while media backup is on, and the media listener keeps
            // it in step.
            toggle_select_album.setVisibility(View.VISIBLE);
        } else {
            toggle_select_album.setVisibility(View.GONE);
        }

        toggle_select_album.setToTextandImage();
        toggle_select_album.setTitle(getString(R.string.DM_Backup_Settings_Choose_Album));
        toggle_select_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(new BackupMediaSettingFragment());
            }
        });

        // The contacts row only gets a title and an icon here; this method attaches no listener to
        // it.
        toggle_contacts.setTitle(getString(R.string.DM_Backup_Address_Title));
        toggle_contacts.getTitleIV().setVisibility(View.VISIBLE);
        toggle_contacts.getTitleIV().setImageResource(R.drawable.contacts_bak_icon_small);

        toggle_wifi_only.setTitle(getString(R.string.DM_Backup_Settings_Wifi_Only));
        toggle_wifi_only.setToToogle();
        boolean wifi_only = setting.getWifiOnly() == 1 ? true : false;
        toggle_wifi_only.setToogleState(wifi_only, false);
        toggle_wifi_only.setOnToggleClickListener(new ToggleLayout.OnToggleClickListener() {
            @Override
            public void onClick(boolean toggleOn) {
                if (toggleOn) {
                    toggle_wifi_only.setToogleState(true, false);
                } else {
                    toggle_wifi_only.setToogleState(false, false);
                }
                // The new value is kept in memory only; it is written when onDestroyView calls
                // saveOrUpdate.
                setting.setWifiOnly(toggleOn ? 1 : 0);
                //检测是否中断了正在进行的备份任务
                List<DMTask> tasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskfiletype =? and tasktype =?", "1", "2");
                // Only the first matching task is examined, and a null or empty result leaves
                // every task untouched.
                if (tasks != null && tasks.size() > 0) {
                    DMTask task = tasks.get(0);
                    if (toggleOn) {
                        //原来未开启，非WiFi网络，任务暂停
                        if (!Kits.NetWork.isWifiNetWork(_mActivity) && (task.getTaskStatus() == DMTask.DMTask_Status_Wait || task.getTaskStatus() == DMTask.DMTask_Status_Start)) {
                            // Pausing applies only when Wi-Fi-only has just been turned on, the
                            // phone is off Wi-Fi and the task is waiting or started. A started
                            // task is cancelled through the bus, while a waiting one is just
                            // removed from the manager queue.
                            if (task.getTaskStatus() == DMTask.DMTask_Status_Start) {
                                //发送广播停止任务
                                BusProvider.getBus().post(new TaskCancelCurrentEvent(2, -3));
                            } else {
                                BackupTaskManager.getInstance().removeTask(task.getId());
                            }
                            // A fresh DMTask that carries only the new status and error code is
                            // used to write to the stored row with this task's id.
                            DMTask tas_save = new DMTask();
                            tas_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                            tas_save.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                            tas_save.update(task.getId());

                            //发送广播，更新当前正在执行的任务
                            BusProvider.getBus().post(new AutoBackupWifiOnlyEvent(toggleOn, task.getId()));
                        }
                    } else {
                        //检测下电量，如果电量同样不满足的话，继续暂停
                        boolean powerLow = setting.getPowerLow() == 1 ? true : false;
                        PhonePower power = App.getInstance().getPower();
                        // Status 3 and a running task (0) are left alone. Otherwise the task stays paused with -4 if
                        // low-battery pause is on, the phone is not charging and the level is
                        // below 15.
                        if (task.getTaskStatus() != DMTask.DMTask_Status_Success && task.getTaskStatus() != DMTask.DMTask_Status_Start) {
                            if (powerLow && !power.isCharge() && power.getPower() < 15) {
                                DMTask tas_save = new DMTask();
                                tas_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                                tas_save.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                                tas_save.update(task.getId());
                            } else {
                                //原来已经暂停的，重新继续
                                DMTask tas_save = new DMTask();
                                tas_save.setTaskStatus(DMTask.DMTask_Status_Wait);
                                tas_save.update(task.getId());
                                // The in-memory task is also set to waiting so that the
                                // FileBackupTask built from it matches the stored row. Any queue
                                // entry for this id is removed before the task is added again.
                                task.setTaskStatus(DMTask.DMTask_Status_Wait);
                                BackupTaskManager.getInstance().removeTask(task.getId());
                                BackupTaskManager.getInstance().addTask(new FileBackupTask(task));
                                //发送广播，更新当前正在执行的任务
                                BusProvider.getBus().post(new AutoBackupWifiOnlyEvent(toggleOn, task.getId()));
                            }
                        }
                    }
                }
            }
        });

        toggle_low_power.setTitle(getString(R.string.DM_Backup_Settings_Battery));
        toggle_low_power.setToToogle();
        boolean low_power = setting.getPowerLow() == 1 ? true : false;
        toggle_low_power.setToogleState(low_power, false);
        toggle_low_power.setOnToggleClickListener(new ToggleLayout.OnToggleClickListener() {
            @Override
            public void onClick(boolean toggleOn) {
                if (toggleOn) {
                    toggle_low_power.setToogleState(true, false);
                } else {
                    toggle_low_power.setToogleState(false, false);
                }
                // Like the Wi-Fi flag, this stays in memory until onDestroyView saves it.
                setting.setPowerLow(toggleOn ? 1 : 0);
                // The Wi-Fi rule is read so that a task already held back by Wi-Fi-only is not
                // re-tagged as low-power.
                boolean wifiOnly = setting.getWifiOnly() == 1 ? true : false;
                //检测是否中断了正在进行的备份任务
                List<DMTask> tasks = FileOperationHelper.getInstance().getTasksBySql("select * from DMTask where taskfiletype =? and tasktype =?", "1", "2");
                if (tasks != null && tasks.size() > 0) {
                    PhonePower power = App.getInstance().getPower();
                    DMTask task = tasks.get(0);
                    if (toggleOn) {
                        //原来未开启，电量低，任务暂停
                        if (!power.isCharge() && power.getPower() < 15 && (!wifiOnly || (wifiOnly && Kits.NetWork.isWifiNetWork(_mActivity))) && (task.getTaskStatus() == DMTask.DMTask_Status_Wait || task.getTaskStatus() == DMTask.DMTask_Status_Start)) {
                            // Example: Wi-Fi-only is on, the phone is on mobile data, at 10% and
                            // not charging; the Wi-Fi clause is false, so nothing changes. With
                            // Wi-Fi-only off, 10% and not charging, a waiting task is removed from
                            // the queue and stored as paused with the low-power code.
                            if (task.getTaskStatus() == DMTask.DMTask_Status_Start) {
                                //发送广播停止任务
                                BusProvider.getBus().post(new TaskCancelCurrentEvent(2, -4));
                            } else {
                                //未在执行的任务，直接移除
                                BackupTaskManager.getInstance().removeTask(task.getId());
                            }

                            DMTask tas_save = new DMTask();
                            tas_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                            tas_save.setTaskErrorCode(DMTask.DMTask_CODE_POWER_LOW);
                            tas_save.update(task.getId());
                        }
                    } else if (wifiOnly && !Kits.NetWork.isWifiNetWork(_mActivity)) {
                        //无WiFi，备份暂停
                        DMTask tas_save = new DMTask();
                        // When Wi-Fi-only is on and there is no Wi-Fi, the stored task is marked
                        // paused with the Wi-Fi-only code, whatever its current status.
                        tas_save.setTaskStatus(DMTask.DMTask_Status_Pause);
                        tas_save.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                        tas_save.update(task.getId());
                    } else if (task.getTaskStatus() == DMTask.DMTask_Status_Pause && task.getTaskErrorCode() == DMTask.DMTask_CODE_POWER_LOW) {
                        //原来已经暂停的，重新继续
                        DMTask tas_save = new DMTask();
                        // Only a task paused for low power is resumed here; one paused for Wi-Fi
                        // keeps its state.
                        tas_save.setTaskStatus(DMTask.DMTask_Status_Wait);
                        tas_save.update(task.getId());
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                        BackupTaskManager.getInstance().removeTask(task.getId());
                        BackupTaskManager.getInstance().addTask(new FileBackupTask(task));
                    }
                }
            }
        });

        // Build.MODEL, the device model name, ends the path, for example " AirDisk/<backup
        // folder>/<model>". The leading space is part of backUp.
        String backUp = " AirDisk/" + getString(R.string.DM_Backup_USB_To_Myspace) + File.separator + Build.MODEL;
        String remind = String.format(getString(R.string.DM_Backup_Settings_Auto_Remind), backUp);
        SpannableStringBuilder style = new SpannableStringBuilder(remind);
        int index = remind.indexOf("AirDisk/");
        // The span runs from "AirDisk/" to the end of backUp. Because backUp starts one character
        // earlier with its space, index plus its length minus 1 is its end. For example, backUp of
        // length 20 placed at 30 gives index 31 and an exclusive end of 50.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), index, backUp.length() + index - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tx_backPath.setText(style);

        // setFlags replaces the paint's flags with just the underline, which is why anti-aliasing
        // is set again afterwards.
        txWhiteList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txWhiteList.getPaint().setAntiAlias(true);
        txWhiteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_mActivity, AutoBackupWhiteListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The binding class attaches a debounced click listener to each of these three views, and that
     * listener calls this method; the method body does nothing.
     */
    @OnClick({R.id.toggle_wifi_only, R.id.toggle_media, R.id.toggle_low_power})
    void clickToogle() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Persists the Wi-Fi-only and low-power values, which their listeners change only in
        // memory.
        setting.saveOrUpdate();
    }

    /**
     * Both buttons run the same enable steps as switching media backup on. The right button also
     * calls IntentWrapper.whiteListMatters with a label naming the core service's continued
     * running.
     */
    private void showWhieListDialog(){
        final MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_Backgroud_Backup_Remind));
        dialog.setLeftBtn(getString(R.string.DM_Admin_Tip_Ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                toggle_media.setToogleState(true, false);
                toggle_select_album.setVisibility(View.VISIBLE);

                MobclickAgent.onEvent(_mActivity, "Open_Auto_Backup");

                start(new BackupMediaSettingFragment());

                BackupTaskManager.getInstance().clear();
                FileAutoBackupService.sShouldStopService = false;
                _mActivity.startService(new Intent(_mActivity, FileAutoBackupService.class));
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Backgroud_Backup_Btn_Open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                toggle_media.setToogleState(true, false);
                toggle_select_album.setVisibility(View.VISIBLE);

                MobclickAgent.onEvent(_mActivity, "Open_Auto_Backup");

                start(new BackupMediaSettingFragment());

                BackupTaskManager.getInstance().clear();
                FileAutoBackupService.sShouldStopService = false;
                _mActivity.startService(new Intent(_mActivity, FileAutoBackupService.class));

                IntentWrapper.whiteListMatters(getActivity(), "核心服务的持续运行", null);
            }
        });
        dialog.show();
    }

}
