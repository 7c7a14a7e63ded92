/*
 * Sends error reports through the app's screens and checks what the cloud log upload received.
 * That is a single zip in a temporary folder, plus a text file beside it, named as the zip with
 * ".txt" added, that holds the report fields. start points the property cloud.logs at that folder
 * before any host starts. Each test then creates its own host, so close must cope when there is
 * none, and it clears the property afterwards. assertSent waits for the result dialog and compares
 * its message, then uploaded and entries open the zip. The failure tests break the upload, either
 * by stopping the cloud or by pointing the upload address at a path the server does not serve, and
 * expect the network error message and an empty folder.
 */
package com.zenribex.nas;

import static com.zenribex.nas.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.zenribex.nas.ui.activity.ReportErrorActivity;
import com.zenribex.nas.ui.fragment.LoginFragment;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.settings.AppInfoFragment;
import com.zenribex.nas.ui.fragment.settings.DeviceInfoFragment;
import com.zenribex.nas.ui.fragment.settings.SettingsFragment;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Error logs sent to the cloud's log upload (kept in the folder cloud.logs): the box's log and the phone's. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    /**
     * A fresh folder for each test, removed by JUnit afterwards, so an upload from one test never
     * counts in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    private File logs;

    @Before
    public void start() throws Exception {
        logs = tmp.newFolder("cloud-logs");
        System.setProperty("cloud.logs", logs.getPath());
        // Reports the phone's external storage as mounted, so the app treats it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void close() {
        // host is still null when a test fails before creating its host.
        if (host != null) {
            host.close();
        }
        // The property is process-wide, and clearing it keeps later tests from uploading into a
        // deleted folder.
        System.clearProperty("cloud.logs");
    }

    @Test
    public void theBoxLogWithItsDatabaseIsFetchedAndUploaded() throws Exception {
        File disk = tmp.newFolder();
        AppHost.put(new File(disk, ".nas/state.json"), "{\"fwVersion\": \"NAS1-2.0.1\"}");
        // startOn serves this folder as the box's disk, so the state file exists before the app
        // signs in.
        host = AppHost.startOn(disk);
        host.autoSignIn();
        host.click(R.id.tab_me);
        host.click(host.waitForFragment(MeFragment.class).getView().findViewById(R.id.layout_settings));
        host.click(host.waitForFragment(SettingsFragment.class).getView().findViewById(R.id.layout_device));
        View device = host.waitForFragment(DeviceInfoFragment.class).getView();
        host.idle();
        host.click(device.findViewById(R.id.layout_sendError));
        // The dialog's check box is ticked before sending, and the zip is then expected to carry
        // state.json as well as nas.log.
        host.click(host.dialog().findViewById(R.id.dialog_check));
        assertTrue(((CheckBox) host.dialog().findViewById(R.id.dialog_check)).isChecked());
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));

        assertSent();
        File zip = uploaded();
        // The zip is named after the remembered device, the pref REM_DEVICE, followed by
        // "_Android_". A missing pref would make the expected prefix start with "null".
        assertTrue(zip.getName().startsWith(host.prefs().getString("REM_DEVICE", null) + "_Android_"));
        List<String> entries = entries(zip);
        // Exactly two entries are expected: the box log and the state file.
        assertEquals(2, entries.size());
        assertTrue(entries.contains("nas.log"));
        assertTrue(entries.contains("state.json"));
        String fields = new String(Files.readAllBytes(new File(zip.getPath() + ".txt").toPath()), StandardCharsets.UTF_8);
        // Worked: fwVersion NAS1-2.0.1 is expected as productId NAS1 and version 2.0.1, each on
        // its own line.
        assertTrue(fields, fields.contains("productId: NAS1\nversion: 2.0.1\n"));
    }

    @Test
    public void thePhoneLogsAreZippedAndUploadedFromTheAppScreen() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(R.id.tab_me);
        host.click(host.waitForFragment(MeFragment.class).getView().findViewById(R.id.layout_settings));
        host.click(host.waitForFragment(SettingsFragment.class).getView().findViewById(R.id.layout_app));
        host.click(host.waitForFragment(AppInfoFragment.class).getView().findViewById(R.id.layout_sendError));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));

        assertSent();
        // The app's own log folder, as its disk logger writes it.
        List<String> entries = entries(uploaded());
        // Only the first entry is checked.
        assertTrue(entries.toString(), entries.get(0).startsWith("DM airdisk Nas/log_"));
    }

    @Test
    public void aReportFromTheLoginScreenCarriesTheSceneAndContact() throws Exception {
        host = AppHost.start();
        // Skips the first-run screens and launches without signing in, so the report starts from
        // the login page.
        host.pastFirstRun();
        host.launch();
        host.click(host.waitForFragment(LoginFragment.class).getView().findViewById(R.id.img_nas_help));
        ReportErrorActivity report = host.waitFor(ReportErrorActivity.class);
        // The contact typed here must reach the report fields.
        AppHost.type(report.getWindow().getDecorView(), R.id.et_contact, "grandpa@example.org");
        host.click(R.id.btn_send);
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));

        assertSent();
        String fields = new String(Files.readAllBytes(new File(uploaded().getPath() + ".txt").toPath()), StandardCharsets.UTF_8);
        // The label of the report form's android.R.id.button1 view must appear among the fields,
        // and so must the typed contact.
        assertTrue(fields, fields.contains(text(report.getWindow().getDecorView(), android.R.id.button1)));
        assertTrue(fields, fields.contains("grandpa@example.org"));
        // Dismissing the result dialog with its left button closes the report screen.
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        assertTrue(report.isFinishing());
    }

    @Test
    public void withoutTheLogServerTheSendFailsAndSaysSo() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        // The cloud is stopped after sign-in, so only the upload fails.
        host.cloud.stop();
        host.click(R.id.tab_me);
        host.click(host.waitForFragment(MeFragment.class).getView().findViewById(R.id.layout_settings));
        host.click(host.waitForFragment(SettingsFragment.class).getView().findViewById(R.id.layout_app));
        host.click(host.waitForFragment(AppInfoFragment.class).getView().findViewById(R.id.layout_sendError));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        waitForResult();
        assertEquals(host.app.getString(R.string.DM_Network_Remind_Anomaly), ((MessageDialog) host.dialog()).getMessage().getText().toString());
        // A failed send leaves no file at all in the cloud's folder, not even the side text file.
        assertEquals(0, logs.list().length);
    }

    @Test
    public void aSendTheLogServerRefusesFailsAndSaysSo() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        // The server answers 404 Not Found.
        System.setProperty("log.upload.url", System.getProperty("log.upload.url").replace("UploadLogServlet", "NoSuchServlet"));
        host.click(R.id.tab_me);
        host.click(host.waitForFragment(MeFragment.class).getView().findViewById(R.id.layout_settings));
        host.click(host.waitForFragment(SettingsFragment.class).getView().findViewById(R.id.layout_app));
        host.click(host.waitForFragment(AppInfoFragment.class).getView().findViewById(R.id.layout_sendError));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        waitForResult();
        assertEquals(host.app.getString(R.string.DM_Network_Remind_Anomaly), ((MessageDialog) host.dialog()).getMessage().getText().toString());
        assertEquals(0, logs.list().length);
    }

    // ------------------------------------------------------------------ helpers

    private void waitForResult() {
        // Success and failure both end in a MessageDialog, so this wait serves both, and its
        // message tells them apart.
        host.until("the result dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.dialog() instanceof MessageDialog;
            }
        });
    }

    private void assertSent() {
        waitForResult();
        assertEquals(host.app.getString(R.string.DM_About_Remind_Send_Done_Tip), ((MessageDialog) host.dialog()).getMessage().getText().toString());
    }

    /** The one zip the cloud kept. */
    private File uploaded() {
        // The side .txt file shares the folder, so only names ending in .zip are counted, and
        // there must be exactly one.
        List<File> zips = new ArrayList<>();
        for (File f : logs.listFiles()) {
            if (f.getName().endsWith(".zip")) {
                zips.add(f);
            }
        }
        assertEquals(1, zips.size());
        return zips.get(0);
    }

    private static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        // Lists entry names in their stored order, paths included. The stream is closed even if
        // reading fails.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }
}
