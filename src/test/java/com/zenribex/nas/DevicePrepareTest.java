/*
 * Runs the sign-in against a box that the harness puts into a non-ready state through the
 * nas.state system property. Each test then walks the state's screens to the main screen or to the
 * failure screen. The test checks three things: the screens that were opened and closed along the
 * way, found through host.activities(); the text they showed; and the box's state file afterwards.
 * startWithNasIn stores the account so that launch signs in by itself, and close() clears the
 * property after every test so the next one starts with a ready box.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.DevicePrepareFailActivity;
import com.zenribex.nas.ui.activity.DiskChangeInfoActivity;
import com.zenribex.nas.ui.activity.DiskChangeProgressActivity;
import com.zenribex.nas.ui.activity.DiskChangeSelectActivity;
import com.zenribex.nas.ui.activity.DiskChangeSureActivity;
import com.zenribex.nas.ui.activity.DiskChangeWarnActivity;
import com.zenribex.nas.ui.activity.DiskExtendInfoActivity;
import com.zenribex.nas.ui.activity.DiskExtendProgressActivity;
import com.zenribex.nas.ui.activity.DiskExtendSuccessActivity;
import com.zenribex.nas.ui.activity.DiskExtendWarnActivity;
import com.zenribex.nas.ui.activity.DiskInitInfoActivity;
import com.zenribex.nas.ui.activity.DiskInitProgressActivity;
import com.zenribex.nas.ui.activity.DiskInitWarnActivity;
import com.zenribex.nas.ui.activity.ForceUpgradeActivity;
import com.zenribex.nas.ui.activity.InitProgressActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The device-state screens the sign-in meets when the NAS is not ready (setting nas.state): disk
 * init, extend and change, the busy states, preparation failures and the forced firmware update.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePrepareTest {
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
        System.clearProperty("nas.state");
    }

    /** The host with the NAS in the state; the account stored, so the start signs in by itself. */
    private void startWithNasIn(String state) throws Exception {
        // Set before start, so the state is in place when the host comes up.
        System.setProperty("nas.state", state);
        host = AppHost.start();
        host.accountStored();
    }

    private String nasState() throws Exception {
        return new String(Files.readAllBytes(host.file(".nas/state.json").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The string is formatted with args and must equal one whole text in the top window; a text
     * that only contains it does not count.
     */
    private boolean screenShows(int stringId, Object... args) {
        return AppHost.texts(host.top().getWindow().getDecorView()).contains(host.app.getString(stringId, args));
    }

    /** The first activity of the class the app started. */
    private <T extends Activity> T started(Class<T> cls) {
        // Searches every activity the app started, in the order host.activities() gives them,
        // including ones already finishing, and returns the first that fits.
        for (Activity activity : host.activities()) {
            if (cls.isInstance(activity)) {
                return cls.cast(activity);
            }
        }
        throw new AssertionError("never started: " + cls.getSimpleName());
    }

    /** The same, and it has closed. */
    private <T extends Activity> T finished(Class<T> cls) {
        T activity = started(cls);
        // Passing an activity here both proves it was started and proves it has closed on its own.
        assertTrue(cls.getSimpleName() + " still open", activity.isFinishing());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void diskInitFormatsTheDiskWithProgressThenTheAppOpens() throws Exception {
        startWithNasIn("DEVICE_DISK_NEED_INIT");
        // A file is left on the box's public share before launch; the format must remove it but
        // keep the public folder.
        File old = AppHost.put(host.file("public/old.txt"), "left by another box");
        host.launch();
        host.waitFor(DiskInitInfoActivity.class);
        assertTrue(screenShows(R.string.DM_Initialize_Mode_One));
        host.click(R.id.btn_next);

        host.waitFor(DiskInitWarnActivity.class);
        // The warning screen keeps next disabled until the rl_sure tick is set.
        assertFalse("next needs the tick", host.top().findViewById(R.id.btn_next).isEnabled());
        host.click(R.id.rl_sure);
        host.click(R.id.btn_next);
        // The left button of the confirm dialog starts the format.
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));

        host.waitFor(MainActivity.class);
        assertEquals("100%", text(finished(DiskInitProgressActivity.class), R.id.tx_progress));
        finished(DiskInitInfoActivity.class);
        assertFalse(old.exists());
        assertTrue(host.file("public").isDirectory());
        // A deviceStatus of 0 is what each completed flow leaves in the state file.
        assertTrue(nasState(), nasState().contains("\"deviceStatus\": 0"));
    }

    /** Through the login screen: the NAS last used is found among the account's devices. */
    @Test
    public void diskExtendFromSignInShowsTheSizeGainedThenTheAppOpens() throws Exception {
        System.setProperty("nas.state", "DEVICE_DISK_CAN_EXTEND");
        host = AppHost.start();
        // The last-used uid is stored before signing in through the login screen, so the sign-in
        // picks that box from the account's device list.
        host.prefs().edit().putString("AUTHID", System.getProperty("nas.uid", "NASSTUB0000000000001")).commit();
        host.login(host.phone, host.password);
        DiskExtendInfoActivity info = host.waitFor(DiskExtendInfoActivity.class);
        // The size the box can add (its free space), in whole GB or as TB.
        String size = text(info, R.id.guide_title).substring(host.app.getString(R.string.DM_Add_Disk_Detect_Expand, "").length());
        // Bytes shifted right by 30 give whole GiB: 536870912000 >> 30 = 500, so "500GB" is
        // expected; from 1024 GB up, any text ending in "TB" is accepted.
        long gb = host.disk.getUsableSpace() >> 30;
        assertTrue(size, size.equals(gb + "GB") || gb >= 1024 && size.endsWith("TB"));
        host.click(R.id.btn_expand);

        host.waitFor(DiskExtendWarnActivity.class);
        host.click(R.id.rl_sure);
        host.click(R.id.btn_next);
        host.waitFor(DiskExtendSuccessActivity.class);
        // The progress screen has handed over to the success screen, but its bar must have reached
        // 100.
        assertEquals(100, ((ProgressBar) started(DiskExtendProgressActivity.class).findViewById(R.id.format_progress)).getProgress());
        assertTrue(screenShows(R.string.DM_Add_Disk_Expand_Current_Capacity, size));
        host.click(R.id.btn_next);

        host.waitFor(MainActivity.class);
        assertTrue(nasState().contains("\"deviceStatus\": 0"));
    }

    @Test
    public void diskChangeSyncsTheDataWithProgressThenTheAppOpens() throws Exception {
        startWithNasIn("DEVICE_DISK_NEED_DATA_SYNC");
        host.launch();
        host.waitFor(DiskChangeSelectActivity.class);
        host.click(R.id.btn_copy);
        host.waitFor(DiskChangeInfoActivity.class);
        // The time reminder is the format string filled with "0".
        assertTrue(screenShows(R.string.DM_Add_Disk_Remind_Time, "0"));
        host.click(R.id.btn_next);
        host.waitFor(DiskChangeWarnActivity.class);
        host.click(R.id.btn_next);

        host.waitFor(DiskChangeSureActivity.class);
        assertFalse("next needs the tick", host.top().findViewById(R.id.btn_next).isEnabled());
        host.click(R.id.tx_sure);
        host.click(R.id.btn_next);

        host.waitFor(MainActivity.class);
        assertEquals("100%", text(finished(DiskChangeProgressActivity.class), R.id.tx_progress));
        finished(DiskChangeSelectActivity.class);
        assertTrue(nasState().contains("\"deviceStatus\": 0"));
    }

    /** Declining signs in as the box is: it asks again on the next start. */
    @Test
    public void declinedExtendSignsInAndLeavesTheBoxAsItWas() throws Exception {
        startWithNasIn("DEVICE_DISK_CAN_EXTEND");
        host.launch();
        host.waitFor(DiskExtendInfoActivity.class);
        host.click(R.id.btn_no_action);
        host.waitFor(MainActivity.class);
        // Declining leaves the non-ready status 3005 in place rather than the 0 that the completed
        // flows reach.
        assertTrue(nasState().contains("\"deviceStatus\": 3005"));
    }

    @Test
    public void busyDatabaseUpdateIsWaitedOutWithProgressThenTheAppOpens() throws Exception {
        startWithNasIn("DEVICE_DB_IS_UPDATING");
        host.launch();
        host.waitFor(MainActivity.class);
        // No screen to click: the wait screen opens, runs to 100% and closes before the main
        // screen is shown.
        InitProgressActivity wait = finished(InitProgressActivity.class);
        assertEquals(host.app.getString(R.string.DM_Update_Database), text(wait, R.id.tx_title));
        assertEquals("100%", text(wait, R.id.tx_progress));
        assertTrue(nasState().contains("\"deviceStatus\": 0"));
    }

    @Test
    public void missingDiskFailsWithHelpAndReloginMeetsItAgain() throws Exception {
        startWithNasIn("DEVICE_DISK_IS_NULL");
        host.launch();
        host.waitFor(DevicePrepareFailActivity.class);
        assertTrue(screenShows(R.string.DM_Initialize_Scan_HDD_None));
        host.click(R.id.tx_help);
        assertEquals(WebActivity.class, host.top().getClass());
        host.top().onBackPressed();
        host.idle();

        // The login screen signs in again with the stored account and meets the state again.
        final Activity fail = host.top();
        host.click(R.id.btn_next);
        host.until("the state met again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.top() instanceof DevicePrepareFailActivity && host.top() != fail;
            }
        });
        // The new failure screen sits right above ConnectActivity, so the sign-in did run again.
        assertTrue(host.activities().get(host.activities().size() - 2) instanceof ConnectActivity);
        // The box is left in its missing-disk status 3000, so a later sign-in meets the same
        // screen.
        assertTrue(nasState().contains("\"deviceStatus\": 3000"));
    }

    @Test
    public void forcedFirmwareUpdateInstallsThePackageWithProgressThenTheAppOpens() throws Exception {
        startWithNasIn("DEVICE_FW_NEED_FORCE_UPDATE");
        // The package is placed in the box's .ota folder, named by its version.
        File pkg = AppHost.put(host.file(".ota/1.5.0.bin"), "firmware");
        host.launch();
        host.waitFor(ForceUpgradeActivity.class);
        assertTrue(screenShows(R.string.lay_layout_ota));
        host.click(R.id.btn_next);
        host.waitFor(MainActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.dialog_progress_num)).getText().toString());
        assertFalse(pkg.exists());
        // After the update the package is gone and the box reports the version from the package's
        // name.
        assertTrue(nasState().contains("\"fwVersion\": \"1.5.0\""));
    }
}
