package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenribex.nas.filemanager.FileAutoBackupService;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.DMTaskSetting;
import com.zenribex.nas.model.SearchHistory;
import com.zenribex.nas.ui.activity.AutoBackupWhiteListActivity;
import com.zenribex.nas.ui.activity.HowToOpenWhiteListTipActivity;
import com.zenribex.nas.ui.fragment.AutoBackupFragment;
import com.zenribex.nas.ui.fragment.BackupMediaSettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Backup from the Me tab: the switches, the albums, the background backup service, the keep-alive guide. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
        // As App.exitAppList does: the service's loops are static and would outlive the app.
        FileAutoBackupService.stopService();
    }

    @Test
    public void switchedOnWithAnAlbumChosenThePhotosGoToTheBox() throws Exception {
        host = AppHost.start();
        host.onWifi().battery(80, false);
        File photo = AppHost.putPhoneFile("DCIM/Camera/beach.jpg", 4096);
        View media = switchOn();

        host.click(media.findViewById(R.id.layout_backup_confirm));
        String hint = host.app.getString(R.string.DM_FileOP_Warn_Select_File);
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains(hint));
        assertTrue(host.topFragment() instanceof BackupMediaSettingFragment);

        host.click(album(media, "Camera"));
        assertEquals("(1)", ((TextView) media.findViewById(R.id.backup_select_num)).getText().toString());
        host.click(media.findViewById(R.id.layout_backup_confirm));
        View settings = host.waitForFragment(AutoBackupFragment.class).getView();
        assertTrue(settings.findViewById(R.id.toggle_select_album).isShown());

        File onBox = arrives("Backup/Camera/beach.jpg");
        assertEquals(photo.length(), onBox.length());
        DMTaskSetting saved = DataSupport.findAll(DMTaskSetting.class).get(0);
        assertEquals(1, saved.getAutoBackup());
        assertEquals(photo.getParentFile(), new File(saved.getDirPaths().get(0)));
        host.until("the finish notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice(11231) != null;
            }
        });
        assertEquals(host.app.getString(R.string.DM_Backgroud_Backup_Tips_Done),
                notice(11231).extras.getString(Notification.EXTRA_TITLE));
    }

    /** Off Wi-Fi and on a low battery the task waits; it goes on once Wi-Fi-only is off and the charger is in. */
    @Test
    public void offWifiAndOnALowBatteryTheBackupWaits() throws Exception {
        host = AppHost.start();
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        host.battery(10, false);
        AppHost.putPhoneFile("DCIM/Camera/beach.jpg", 4096);
        View media = switchOn();
        host.click(album(media, "Camera"));
        host.click(media.findViewById(R.id.layout_backup_confirm));
        View settings = host.waitForFragment(AutoBackupFragment.class).getView();
        assertEquals(DMTask.DMTask_CODE_WIFI_ONLY, backupTask().getTaskErrorCode());

        host.click(settings.findViewById(R.id.toggle_wifi_only).findViewById(R.id.ib_toogle));
        assertEquals(DMTask.DMTask_Status_Pause, backupTask().getTaskStatus());
        assertEquals(DMTask.DMTask_CODE_POWER_LOW, backupTask().getTaskErrorCode());
        host.idleFor(3000);
        assertFalse(host.myFile("Backup/Camera/beach.jpg").exists());

        host.battery(10, true);
        arrives("Backup/Camera/beach.jpg");
        // The screen keeps the Wi-Fi-only choice until it is left.
        host.click(settings.findViewById(R.id.fw_title_back));
        assertEquals(0, DataSupport.findAll(DMTaskSetting.class).get(0).getWifiOnly());
    }

    /**
     * The system restarts the sticky backup service in a new process after the app was closed: the
     * service signs in with the stored account and backs up the photos of the albums chosen before.
     */
    @Test
    public void theServiceSignsInByItselfAndBacksUpNewPhotos() throws Exception {
        host = AppHost.start();
        host.onWifi().battery(80, false).accountStored();
        File photo = AppHost.putPhoneFile("DCIM/Camera/dog.jpg", 4096);
        backupSavedBefore(photo.getParent());
        // A new process: the service's static stop flag starts cleared.
        FileAutoBackupService.sShouldStopService = false;

        host.app.startService(new Intent(host.app, FileAutoBackupService.class));
        assertEquals(null, host.app.getDeviceConnect());
        arrives("Backup/Camera/dog.jpg");
        assertEquals(DMTask.DMTask_Status_Success, backupTask().getTaskStatus());
    }

    /** The main screen closed while no backup runs: the battery's next change reaches none of its receivers. */
    @Test
    public void aBatteryChangeAfterTheMainScreenClosedLeavesItAlone() throws Exception {
        host = AppHost.start();
        host.onWifi();
        host.autoSignIn().finish();
        host.idle();
        assertFalse(FileAutoBackupService.isRunningWork);
        host.battery(50, false);
    }

    @Test
    public void theKeepAliveGuideLeadsToTheSystemSettingOrExplainsIt() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(R.id.tab_me);
        host.click(R.id.layout_backup);
        host.click(host.waitForFragment(AutoBackupFragment.class).getView().findViewById(R.id.tx_whitelist_tip));
        host.waitFor(AutoBackupWhiteListActivity.class);
        // No screen of the system to send the user to: the app's own help.
        host.click(R.id.btn_setting);
        host.waitFor(HowToOpenWhiteListTipActivity.class);
        host.click(R.id.fw_title_back);
        host.waitFor(AutoBackupWhiteListActivity.class);

        // A system with the battery-optimization screen: the user is asked, then sent there.
        ComponentName system = new ComponentName("com.android.settings", "com.android.settings.BatteryOptimization");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(system);
        IntentFilter filter = new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(system, filter);
        host.click(R.id.btn_setting);
        host.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        Intent asked = host.outside.get(host.outside.size() - 1);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + host.app.getPackageName(), asked.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, opens the backup settings from the Me tab and turns the media switch on: the album list opens. */
    private View switchOn() {
        host.autoSignIn();
        // The splash screen's stop of the service is done before the switch starts it.
        host.runServices(FileAutoBackupService.class);
        host.click(R.id.tab_me);
        host.click(R.id.layout_backup);
        View settings = host.waitForFragment(AutoBackupFragment.class).getView();
        host.click(settings.findViewById(R.id.toggle_media).findViewById(R.id.ib_toogle));
        View media = host.waitForFragment(BackupMediaSettingFragment.class).getView();
        host.idle();
        assertTrue(host.runServices(FileAutoBackupService.class) != null);
        return media;
    }

    /** The row of the album list that shows the album's name. */
    private static View album(View media, String name) {
        RecyclerView list = (RecyclerView) media.findViewById(R.id.albumView);
        AppHost.layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed: " + AppHost.texts(list));
    }

    /** Waits until the file is in the account's backup folder on the NAS, the host running the app's services. */
    private File arrives(final String path) {
        host.until(path + " on the box", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                host.runServices(FileAutoBackupService.class);
                return host.myFile(path).isFile();
            }
        });
        return host.myFile(path);
    }

    /** The automatic backup task (type 2, a folder task) in the task database. */
    private static DMTask backupTask() {
        return DataSupport.where("tasktype = ? and taskfiletype = ?", "2", "1").find(DMTask.class).get(0);
    }

    private Notification notice(int id) {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * What an earlier run of the app left: the sign-in's auth code, which names the task database,
     * and in that database the backup switched on for the folder, as the backup screens save it.
     */
    private void backupSavedBefore(String folder) {
        String authCode = "earlier-sign-in";
        host.prefs().edit().putString("AUTHCODE", authCode).commit();
        LitePalDB db = new LitePalDB(authCode, 5);
        db.setExternalStorage(true);
        db.addClassName(DMTask.class.getName());
        db.addClassName(DMSubTask.class.getName());
        db.addClassName(DMTaskSetting.class.getName());
        db.addClassName(SearchHistory.class.getName());
        LitePal.use(db);
        DMTaskSetting setting = new DMTaskSetting();
        setting.setAutoBackup(1);
        setting.setDirPaths(Collections.singletonList(folder));
        setting.save();
    }
}
