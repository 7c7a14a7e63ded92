/*
 * Drives a forced update end to end through AppHost. System properties tell the host which version
 * to offer, whether to force it and which package file to serve, and they are set before
 * AppHost.start. The test launches with a stored account, checks the blocking screen, walks the
 * offer and mobile-data dialogs, then waits out the download dialog and checks that nothing was
 * installed. The @After method closes the host and removes the properties and the temporary
 * package.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.zenribex.appupgrade.core.DownloadTask;
import com.zenribex.appupgrade.dialog.MyProgressDialog;
import com.zenribex.appupgrade.dialog.UDiskTextViewDialog;
import com.zenribex.nas.ui.activity.ForceUpgradeActivity;
import com.zenribex.nas.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The forced app update: the cloud offers a newer version (cloud.app.version), forced by cloud.app.force. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeTest {
    private AppHost host;
    private File apk;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
        // System properties live for the whole JVM, so if they were left set they would carry into
        // later tests run in the same process.
        System.clearProperty("cloud.app.version");
        System.clearProperty("cloud.app.force");
        System.clearProperty("cloud.app.apk");
        if (apk != null) {
            // The file goes first because File.delete on a directory succeeds only when the
            // directory is empty.
            apk.delete();
            apk.getParentFile().delete();
        }
    }

    /**
     * Waits for an upgrade dialog that is not the one passed in, so a call made right after the
     * previous dialog's button returns the next dialog and not the one still closing; null accepts
     * the first one.
     */
    private UDiskTextViewDialog waitForDialog(final Object shown) {
        host.until("an upgrade dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.dialog() instanceof UDiskTextViewDialog && host.dialog() != shown;
            }
        });
        return (UDiskTextViewDialog) host.dialog();
    }

    @Test
    public void forcedVersionBlocksTheAppAndItsPackageIsDownloadedButRefusedUnsigned() throws Exception {
        System.setProperty("cloud.app.version", "99.0.0");
        System.setProperty("cloud.app.force", "true");
        // The package sits in a fresh directory under target and holds 64 KiB of zero bytes, so it
        // can be downloaded but is not a signed package.
        apk = new File(Files.createTempDirectory(new File("target").toPath(), "apk").toFile(), "nas.apk");
        Files.write(apk.toPath(), new byte[64 * 1024]);
        System.setProperty("cloud.app.apk", apk.getPath());
        host = AppHost.start();
        host.accountStored();
        host.launch();
        ForceUpgradeActivity force = host.waitFor(ForceUpgradeActivity.class);
        // size() - 2 is the activity just below the top one, which shows the blocking screen was
        // started over MainActivity.
        assertTrue(host.activities().get(host.activities().size() - 2) instanceof MainActivity);
        assertTrue(AppHost.texts(force.getWindow().getDecorView()).contains(host.app.getString(R.string.DM_APP_Upgrade)));
        // One back press only warns: the screen stays until the app is updated or left.
        force.onBackPressed();
        host.idle();
        assertEquals(host.app.getString(R.string.DM_MainAc_Toast_Key_Back_Quit), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == force);

        host.click(R.id.btn_next);
        UDiskTextViewDialog offer = waitForDialog(null);
        assertTrue(offer.getTextView().getText().toString().contains("99.0.0"));
        host.click(offer.findViewById(com.zenribex.appupgrade.R.id.upgrade_dialog_right));
        // Not on Wi-Fi: the app warns about mobile data first.
        UDiskTextViewDialog mobile = waitForDialog(offer);
        host.click(mobile.findViewById(com.zenribex.appupgrade.R.id.upgrade_dialog_right));
        // Taken right after the tap, the latest dialog is the download progress dialog that the
        // tap opened.
        final MyProgressDialog download = (MyProgressDialog) ShadowDialog.getLatestDialog();
        host.until("the download's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !download.isShowing();
            }
        });
        // A bar at 100 means the whole 64 KiB file came through before the dialog closed.
        assertEquals(100, ((ProgressBar) download.getCustomView().findViewById(com.zenribex.appupgrade.R.id.dialog_progress)).getProgress());
        // The package is not signed as this app: the signature check refuses it, nothing is installed.
        assertFalse(new File(DownloadTask.OTAUPGRADE_FILEPATH, "app.apk").exists());
        // host.outside collects intents sent out of the app; with no ACTION_VIEW among them, no
        // installer was opened.
        for (Intent intent : host.outside) {
            assertFalse(intent.toString(), Intent.ACTION_VIEW.equals(intent.getAction()));
        }
        assertTrue(host.top() == force);
    }
}
