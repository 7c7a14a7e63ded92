/*
 * Robolectric tests drive the app through an AppHost to check upgrades of the app from the cloud
 * and of the NAS firmware. Each app-upgrade case first publishes a cloud offer through the
 * cloud.app.* system properties, then starts the host on Wi-Fi and signs in. close clears those
 * properties and closes the host after every test, so the next test starts without an offer. The
 * helpers run in a fixed order: settings opens the settings screen, waitForDialog holds until the
 * offer is the latest dialog, download accepts it and waits out the progress dialog, and refused
 * checks that no installer intent left the app and the download folder is empty.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenribex.appupgrade.core.DownloadTask;
import com.zenribex.appupgrade.dialog.MyProgressDialog;
import com.zenribex.appupgrade.dialog.UDiskTextViewDialog;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.ForceUpgradeActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.DeviceBindFragment;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.settings.AppInfoFragment;
import com.zenribex.nas.ui.fragment.settings.DeviceInfoFragment;
import com.zenribex.nas.ui.fragment.settings.SettingsFragment;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Upgrades: the app from the cloud (offer, download, signature check, forced) and the NAS firmware. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Set by start or directly by a test; it is still null if a test failed before starting it,
     * which close allows for.
     */
    private AppHost host;

    @After
    public void close() {
        // Clearing all three keeps a newer or forced offer from reaching the next test, such as
        // theSameVersionIsTheLatest, which expects no offer.
        System.clearProperty("cloud.app.version");
        System.clearProperty("cloud.app.force");
        System.clearProperty("cloud.app.apk");
        if (host != null) {
            host.close();
        }
    }

    /** The cloud offers version 9.9.9 with an APK that carries no signature of this app. */
    private void newerAppOnTheCloud(boolean force) throws Exception {
        // Created under the target folder, which must already exist or createTempFile throws
        // IOException.
        File apk = File.createTempFile("nas-9.9.9", ".apk", new File("target"));
        apk.deleteOnExit();
        // 300 * 1024 = 307200 zero bytes: large enough for a visible download, but not a signed
        // APK of this app.
        Files.write(apk.toPath(), new byte[300 * 1024]);
        System.setProperty("cloud.app.version", "9.9.9");
        // String.valueOf turns the flag into "true" or "false".
        System.setProperty("cloud.app.force", String.valueOf(force));
        System.setProperty("cloud.app.apk", apk.getPath());
    }

    private void start() throws Exception {
        host = AppHost.start();
        host.onWifi();
        host.autoSignIn();
    }

    /** Me, then settings; the Me screen given. */
    private View settings() {
        host.click(R.id.tab_me);
        // The Me fragment is looked up without waiting, so it must be attached once the tab click
        // returns; the settings screen, by contrast, is awaited.
        View me = host.findFragment(MeFragment.class).getView();
        host.click(me.findViewById(R.id.layout_settings));
        return host.waitForFragment(SettingsFragment.class).getView();
    }

    private void waitForDialog(final Class<? extends Dialog> type) {
        // The class's simple name serves as the description of what is awaited.
        host.until(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent dialog counts, so an older dialog still open does not end
                // the wait.
                return type.isInstance(ShadowDialog.getLatestDialog());
            }
        });
    }

    /** Accepts the offer and follows the download to its end; the progress dialog's bar. */
    private ProgressBar download() {
        // Callers must have run waitForDialog for the offer first; any other latest dialog makes
        // this cast throw ClassCastException.
        UDiskTextViewDialog offer = (UDiskTextViewDialog) ShadowDialog.getLatestDialog();
        String text = offer.getTextView().getText().toString();
        // The text is passed as the failure message, so a mismatch shows the whole offer.
        assertTrue(text, text.contains("9.9.9"));
        host.click(offer.findViewById(com.zenribex.appupgrade.R.id.upgrade_dialog_right));
        // The accept click must already have made the progress dialog the latest one when click
        // returns.
        final MyProgressDialog progress = (MyProgressDialog) ShadowDialog.getLatestDialog();
        host.until("the download's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog closing marks the download's end, whatever the signature check then
                // decides.
                return !progress.isShowing();
            }
        });
        // The bar is read after the dialog closed; its last value is what the callers assert on.
        return (ProgressBar) progress.getCustomView().findViewById(com.zenribex.appupgrade.R.id.dialog_progress);
    }

    /** No installer was asked: the downloaded file failed the signature check and is gone. */
    private void refused() {
        // host.outside holds the intents the app sent out; a VIEW or INSTALL_PACKAGE action would
        // mean an installer was asked.
        for (Intent sent : host.outside) {
            assertFalse(sent.toString(), Intent.ACTION_VIEW.equals(sent.getAction()) || Intent.ACTION_INSTALL_PACKAGE.equals(sent.getAction()));
        }
        // list returns null when the folder does not exist, so both a missing and an empty
        // download folder pass.
        String[] left = new File(DownloadTask.OTAUPGRADE_FILEPATH).list();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void aNewerAppIsFlaggedOfferedAndDownloadedButRefusedUnsigned() throws Exception {
        newerAppOnTheCloud(false);
        start();
        View settings = settings();
        // The red dot flags the newer version before any upgrade screen is opened.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.app_red_dot).getVisibility());
        host.click(settings.findViewById(R.id.layout_app));
        View info = host.waitForFragment(AppInfoFragment.class).getView();
        host.click(info.findViewById(R.id.layout_ota));
        waitForDialog(UDiskTextViewDialog.class);
        // A progress of 100 shows all 307200 bytes arrived before the file was refused.
        assertEquals(100, download().getProgress());
        refused();
    }

    @Test
    public void theSameVersionIsTheLatest() throws Exception {
        start();
        View settings = settings();
        // With no cloud properties set, no newer version is offered, so the red dot stays GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.app_red_dot).getVisibility());
        host.click(settings.findViewById(R.id.layout_app));
        host.click(host.waitForFragment(AppInfoFragment.class).getView().findViewById(R.id.layout_ota));
        host.until("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any toast, then the assertion below checks that it is the no-update
                // text.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(host.app.getString(R.string.DM_Remind_Set_NoUpdate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedUpgradeTakesOverTheMainScreen() throws Exception {
        newerAppOnTheCloud(true);
        // Started by hand instead of through start: the account is only stored, not signed in, and
        // launch opens the app as from the launcher.
        host = AppHost.start();
        host.onWifi();
        host.accountStored();
        host.launch();
        ForceUpgradeActivity force = host.waitFor(ForceUpgradeActivity.class);
        // The activity just below the top is MainActivity, so the forced screen covers the main
        // screen rather than replacing it.
        assertTrue(host.activities().get(host.activities().size() - 2) instanceof MainActivity);
        // 16000 is the CODE extra the forced screen must receive; the default 0 would mean the
        // extra is missing.
        assertEquals(16000, force.getIntent().getIntExtra("CODE", 0));
        host.click(R.id.btn_next);
        waitForDialog(UDiskTextViewDialog.class);
        download();
        refused();
        // After the refusal the forced screen is still on top, so the app cannot be used past it.
        assertTrue(host.top() instanceof ForceUpgradeActivity);
    }

    @Test
    public void nasFirmwareIsCheckedAndUpgradedWithProgress() throws Exception {
        start();
        View settings = settings();
        host.click(settings.findViewById(R.id.layout_device));
        View device = host.waitForFragment(DeviceInfoFragment.class).getView();
        // Lets the device information load before the firmware version is read.
        host.idle();
        assertEquals("1.0.0", ((TextView) device.findViewById(R.id.tx_fw)).getText().toString());
        host.click(device.findViewById(R.id.layout_ota));
        // Before any firmware image exists, the check reports no update somewhere in the screen's
        // view tree.
        assertTrue(AppHost.texts(device.getRootView()).contains(host.app.getString(R.string.DM_Remind_Set_NoUpdate)));

        // A 1.2.0 image in the host's .ota folder makes a newer firmware available.
        AppHost.put(host.file(".ota/1.2.0.bin"), "firmware 1.2.0");
        host.click(device.findViewById(R.id.layout_ota));
        Dialog offer = host.dialog();
        assertTrue(AppHost.texts(offer.getWindow().getDecorView()).contains(host.app.getString(R.string.DM_Fw_Upgrade_Message)));
        host.click(offer.findViewById(R.id.btn_dialog_right));
        // The box restarts on the new firmware: the app lets go of it and signs in again, up to
        // the choice of a device.
        host.waitFor(ConnectActivity.class);
        host.waitForFragment(DeviceBindFragment.class);
        ProgressDialog progress = null;
        // The last ProgressDialog among all dialogs shown is kept, because after the reconnect it
        // is no longer the latest dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                progress = (ProgressDialog) shown;
            }
        }
        // If no progress dialog was shown, progress is still null and this line fails with
        // NullPointerException.
        assertFalse(progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.getCustomView().findViewById(R.id.dialog_progress)).getProgress());
        // The image file is consumed by the upgrade.
        assertFalse(host.file(".ota/1.2.0.bin").exists());
        String state = new String(Files.readAllBytes(host.file(".nas/state.json").toPath()), "UTF-8");
        // Spaces are stripped so the check holds whatever spacing the JSON in the state file uses.
        assertTrue(state, state.replace(" ", "").contains("\"fwVersion\":\"1.2.0\""));
    }
}
