/*
 * Robolectric tests for files leaving the NAS from the Files tab. They cover queued downloads,
 * handing a file to other apps through the system chooser, and share links. Each test starts its
 * own AppHost through files(), whose files contain "content of " plus their name, so every path
 * can be checked by the bytes that come out. Downloads need the host's services running, and their
 * progress is read from the DMTask rows stored through LitePal. Hand-overs are read from the last
 * intent the host recorded in host.outside.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.DMTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/** Files leaving the NAS from the Files tab: downloads to the phone, open with and send to other apps, share links. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * Each file's content is "content of <name>". For example, "a.txt" holds "content of a.txt",
     * so each read-back below can name the file it came from.
     */
    private FilesTab files(String... names) throws Exception {
        host = AppHost.start();
        for (String name : names) {
            AppHost.put(host.myFile(name), "content of " + name);
        }
        return new FilesTab(host);
    }

    private String text(int id) {
        return host.app.getString(id);
    }

    @Test
    public void downloadIsQueuedAndTheTaskServiceFetchesTheFile() throws Exception {
        FilesTab files = files("a.txt", "b.txt");
        // The download task service has to run, or the queued task is never picked up.
        host.runServices(android.app.Service.class);
        files.select("a.txt");
        files.task(R.id.task_download);
        // Not on Wi-Fi: the app asks whether to download now over mobile data.
        host.click(FilesTab.window(R.id.btn_dialog_right));
        // The toast confirms the task was queued, not that the file arrived.
        assertEquals(text(R.string.DM_Toast_Add_Downloadlist), ShadowToast.getTextOfLatestToast());
        final File local = new File(FileOperationHelper.getInstance().getDownloadPath(), "a.txt");
        // Completion is read from the stored task rows: exactly one task, in the success state.
        host.until("the download task done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<DMTask> tasks = DataSupport.findAll(DMTask.class);
                return tasks.size() == 1 && tasks.get(0).getTaskStatus() == DMTask.DMTask_Status_Success;
            }
        });
        assertEquals("content of a.txt", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadLaterWaitsForWifi() throws Exception {
        FilesTab files = files("a.txt");
        host.runServices(android.app.Service.class);
        files.select("a.txt");
        files.task(R.id.task_download);
        // The left button defers the download rather than starting it now.
        host.click(FilesTab.window(R.id.btn_dialog_left));
        // Gives the task service time to act on the new task before its state is checked.
        host.idleFor(2500);
        DMTask task = DataSupport.findAll(DMTask.class).get(0);
        // The task is paused with the Wi-Fi-only error code, and no file reached the download
        // folder.
        assertEquals(DMTask.DMTask_Status_Pause, task.getTaskStatus());
        assertEquals(DMTask.DMTask_CODE_WIFI_ONLY, task.getTaskErrorCode());
        assertFalse(new File(FileOperationHelper.getInstance().getDownloadPath(), "a.txt").exists());
    }

    @Test
    public void openWithAnotherAppHandsOverAReadableCopy() throws Exception {
        FilesTab files = files("doc.pdf", "a.txt");
        files.select("doc.pdf");
        files.more(R.id.tx_third);
        // The PDF is handed over as a content URI that reads back the file's bytes, so it points
        // to a copy the receiving app can open.
        Intent view = chosen(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("content of doc.pdf", read(view.getData()));

        // Other kinds are handed over as the NAS's address of the file.
        host.click(FilesTab.window(R.id.fw_edit_btn_cancel));
        files.select("a.txt");
        files.more(R.id.tx_third);
        view = chosen(Intent.ACTION_VIEW);
        assertEquals("http", view.getData().getScheme());
        // An http address served by the NAS can be opened directly with URL.openStream and returns
        // the same bytes.
        assertEquals("content of a.txt", read(new URL(view.getData().toString()).openStream()));
    }

    @Test
    public void sendHandsOverACopyToAnotherApp() throws Exception {
        FilesTab files = files("a.txt");
        files.select("a.txt");
        files.more(R.id.tx_send);
        Intent send = chosen(Intent.ACTION_SEND);
        // Send puts the file in EXTRA_STREAM as a content URI instead of the intent's data.
        assertEquals("content of a.txt", read((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void shareLinkReportsNothingSharedAndCopyLinkPutsItOnTheClipboard() throws Exception {
        FilesTab files = files("a.txt");
        // commit() writes synchronously, so the app reads false when the share sheet opens.
        host.prefs().edit().putBoolean("FIRST_SHARE", false).commit();
        files.select("a.txt");
        files.task(R.id.task_share);
        host.click(FilesTab.window(R.id.view_share_wechat));
        host.click(FilesTab.window(R.id.btn_dialog_right));
        // The first share option, confirmed through its dialog, ends in the failure toast.
        assertEquals(text(R.string.DM_Share_Toast_fail), ShadowToast.getTextOfLatestToast());

        host.click(FilesTab.window(R.id.fw_edit_btn_cancel));
        files.select("a.txt");
        files.task(R.id.task_share);
        host.click(FilesTab.window(R.id.view_share_copy));
        List<DMShareInfo> shares = DMNativeAPIs.getInstance().nativeGetShareFilePage(0, 10).getSharePage().files;
        // Two share records exist, one for each time the sheet was opened, including the attempt
        // that reported failure.
        assertEquals(2, shares.size());
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The order of the share page is not relied on: the clipboard link may match either
        // record.
        assertTrue(link, link.equals(shares.get(0).getShareUrl()) || link.equals(shares.get(1).getShareUrl()));
    }

    /** The intent the app handed to the system chooser last, which must be of the action. */
    private Intent chosen(String action) {
        // Takes the most recent recorded intent. It must be a chooser whose wrapped EXTRA_INTENT
        // carries the expected action.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private String read(Uri uri) throws Exception {
        return read(host.app.getContentResolver().openInputStream(uri));
    }

    /**
     * Reads until read returns -1 at end of stream. A 4096-byte buffer never gives 0 before then.
     * The bytes are decoded as UTF-8, the encoding the test files hold.
     */
    private static String read(InputStream in) throws Exception {
        // Try-with-resources closes the stream the caller opened.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
