/*
 * Robolectric tests that drive the Recent tab through the AppHost harness. Each test starts a host
 * and signs in. It then changes the account's space through the SDK storage service, or seeds the
 * NAS state file on a disk folder before starting. Finally it reads the texts the tab shows. The
 * helpers rebuild the view before reading: they switch tabs away and back, lay out and idle, so
 * the assertions see the refreshed feed. The host field lives for one test and is closed in close,
 * which also clears the "nas.off" property that the offline test sets before the host starts.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenribex.dmcsdk.model.DMCopy;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMUpload;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.fragment.AggregationPicFragment;
import com.zenribex.nas.ui.fragment.AllFilesPager;
import com.zenribex.nas.ui.fragment.RecentFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.droidlover.xrecyclerview.XRecyclerView;

import me.yokeyword.fragmentation.event.BusProvider;

/**
 * The Recent tab: the feed of what users did on the NAS, an aggregated photo batch, hiding a
 * record, and the help page of the offline screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentTest {
    /**
     * Upload listener that ignores progress, so an upload's returned code is all the tests check.
     */
    private static final DMUpload.UploadListener NO_PROGRESS = new DMUpload.UploadListener() {
        @Override
        public void onProgressChange(long total, long progress) {
        }
    };

    /**
     * Copy counterpart of NO_PROGRESS: progress callbacks are ignored.
     */
    private static final DMCopy.CopyListener NO_COPY_PROGRESS = new DMCopy.CopyListener() {
        @Override
        public void onProgressChange(long totalSize, long progress) {
        }
    };

    /**
     * JUnit creates and deletes this folder around each test; only the show-all test uses it, as a
     * disk prepared before the host starts.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by each test; it stays null if a test fails before starting a host, hence the null check
     * in close.
     */
    private AppHost host;

    @After
    public void close() {
        // Skips closing when no host was started, so a failure before start does not turn into a
        // NullPointerException here.
        if (host != null) {
            host.close();
        }
        // Cleared after every test so the offline switch set by offlineScreensOpenTheirHelpPages
        // does not carry into later tests in the same JVM.
        System.clearProperty("nas.off");
    }

    /** Signs in (the main screen opens on the Recent tab) and returns the tab. */
    private RecentFragment signIn() {
        host.autoSignIn();
        RecentFragment recent = host.waitForFragment(RecentFragment.class);
        // Idles after the fragment appears so pending main-looper work has run before the caller
        // reads the tab.
        host.idle();
        return recent;
    }

    /** Phone files uploaded into a folder of the account's space through the SDK, as the upload task does. */
    private void upload(String folder, String... names) throws Exception {
        for (String name : names) {
            // Each local copy sits in the app cache directory, with content derived from its name
            // so every file is distinct and non-empty.
            File local = AppHost.put(new File(host.app.getCacheDir(), name), "content of " + name);
            DMFile dest = new DMFile(folder + "/" + name, host.app.getClientUid());
            // A returned code of 0 is taken as success here, as with the other SDK calls in these
            // tests.
            assertEquals(0, host.app.getDeviceUser().getStorageService().upload(new DMUpload(local.getPath(), dest, NO_PROGRESS)));
        }
    }

    /** Back to the Recent tab from another one, as a user does after working elsewhere; returns what it shows. */
    private List<String> backToRecent(RecentFragment recent) {
        // Leaving for the Files tab and coming back makes the tab show changes made through the
        // SDK meanwhile; layout and idle then run so the rows exist before their texts are
        // collected.
        host.click(R.id.tab_files);
        host.click(R.id.tab_recent);
        AppHost.layout(recent.getView().getRootView());
        host.idle();
        return AppHost.texts(recent.getView());
    }

    /**
     * Reads the simulated NAS's .nas/state.json from the host disk, so tests can check what the
     * box itself stored, such as user nicknames and record flags.
     */
    private JsonObject nasState() throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(host.file(".nas/state.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void feedShowsUploadsAndNewFoldersWithTheUserName() throws Exception {
        host = AppHost.start();
        RecentFragment recent = signIn();
        // With no activity yet, the tab shows the empty-feed text.
        assertTrue(AppHost.texts(recent.getView()).contains(host.app.getString(R.string.lay_recent_empty)));

        long me = host.app.getClientUid();
        upload("/Photos", "beach.jpg", "dunes.jpg");
        assertEquals(0, host.app.getDeviceUser().getStorageService().createDir(new DMFile("/Letters", me)));
        // Copying beach.jpg to "/" under the public uid adds a third and newest record, the copy
        // into the public folder.
        assertEquals(0, host.app.getDeviceUser().getStorageService().copy(new DMCopy(Arrays.asList(new DMFile("/Photos/beach.jpg", me)),
                new DMFile("/", host.app.getPublicUid()), NO_COPY_PROGRESS)));
        List<String> shown = backToRecent(recent);

        // Newest first: the copy into the public folder, the new folder, the two photos as one upload.
        String userName = nasState().getAsJsonArray("users").get(0).getAsJsonObject().get("nickName").getAsString();
        String copied = host.app.getString(R.string.DM_Task_Copy) + " " + host.app.getString(R.string.DM_All_Folder_Public);
        String uploaded = host.app.getString(R.string.DM_Bottom_Bar_Btn_Upload);
        // indexOf returns the first "beach.jpg", which is in the copy row because that row is
        // newest; from there the row reads file name, user name, then the copy label.
        assertEquals(shown.toString(), Arrays.asList("beach.jpg", userName, copied), shown.subList(shown.indexOf("beach.jpg"), shown.indexOf(copied) + 1));
        assertEquals(Arrays.asList("Letters", userName), shown.subList(shown.indexOf("Letters"), shown.indexOf("Letters") + 2));
        // In the upload row the user name comes just before the upload label.
        assertEquals(Arrays.asList(userName, uploaded), shown.subList(shown.indexOf(uploaded) - 1, shown.indexOf(uploaded) + 1));
        assertTrue(shown.indexOf(copied) < shown.indexOf("Letters") && shown.indexOf("Letters") < shown.indexOf(uploaded));
        // The two photos from one upload form a single row whose text is the photo string
        // formatted with "2".
        assertTrue(shown.contains(String.format(host.app.getString(R.string.DM_Recent_Photo), "2")));
        assertTrue(host.file("public/beach.jpg").exists());
    }

    @Test
    public void photoBatchOpensAsItsOwnListAndAPictureInItIsDeleted() throws Exception {
        host = AppHost.start();
        RecentFragment recent = signIn();
        // Ten names, trip0.jpg to trip9.jpg, all sent to /Trip in one upload.
        String[] names = new String[10];
        for (int i = 0; i < names.length; i++) {
            names[i] = "trip" + i + ".jpg";
        }
        upload("/Trip", names);
        backToRecent(recent);

        // The row shows 8 of the 10 pictures; the last tile says how many more there are.
        View more = recent.getView().findViewById(R.id.tv_more_pic_count);
        assertEquals("+3", ((android.widget.TextView) more).getText().toString());
        // Tapping the count tile opens the whole batch in its own fragment.
        host.click(more);
        AggregationPicFragment batch = host.waitForFragment(AggregationPicFragment.class);
        host.idle();
        AppHost.layout(batch.getView().getRootView());
        List<View> tiles = tiles(batch.getView());
        // The batch fragment shows every picture, all 10.
        assertEquals(10, tiles.size());

        // Edit mode goes on first; the tap on the second tile then selects it, and the selection
        // count text reads 1.
        host.click(batch.getView().findViewById(R.id.fw_btn_edit));
        AppHost.layout(batch.getView().getRootView());
        host.click(tiles(batch.getView()).get(1));
        assertTrue(AppHost.texts(batch.getView()).contains(String.format(host.app.getString(R.string.DM_Navigation_Upload_Num), "1")));
        // Delete, then confirm with the dialog's right button; idleFor waits out the delayed work
        // of the delete before the files are checked.
        host.click(batch.getView().findViewById(R.id.task_delete));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        host.idleFor(1500);

        // Newest first: the second tile is the ninth upload.
        assertFalse(host.myFile("Trip/trip8.jpg").exists());
        assertTrue(host.myFile("Trip/trip9.jpg").exists());
        AppHost.layout(batch.getView().getRootView());
        // One tile fewer after the delete: 10 − 1 = 9.
        assertEquals(9, tiles(batch.getView()).size());
    }

    /**
     * Collects, depth first in child order, every shown view with id piv_item; index 1 of the
     * result is therefore the second tile in layout order.
     */
    private static List<View> tiles(View root) {
        List<View> out = new java.util.ArrayList<>();
        collectTiles(root, out);
        return out;
    }

    private static void collectTiles(View view, List<View> out) {
        // isShown also checks the view's ancestors, so tiles inside a hidden parent are left out.
        if (view.getId() == R.id.piv_item && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void hiddenRecordLeavesTheFeedAndTheNasKeepsItHidden() throws Exception {
        host = AppHost.start();
        RecentFragment recent = signIn();
        upload("/Docs", "report.txt");
        assertTrue(backToRecent(recent).contains("report.txt"));

        // The row's dialog button opens a confirm dialog whose text includes the hide-record
        // string.
        host.click(recent.getView().findViewById(R.id.iv_dialog_show_btn));
        assertTrue(AppHost.texts(host.dialog().getWindow().getDecorView()).contains(host.app.getString(R.string.DM_Recent_Hide_Record)));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));

        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        AppHost.layout(recent.getView().getRootView());
        assertFalse(AppHost.texts(recent.getView()).contains("report.txt"));
        // The NAS state marks the first record hidden, while the file itself stays in the user's
        // space.
        assertTrue(nasState().getAsJsonArray("records").get(0).getAsJsonObject().get("hidden").getAsBoolean());
        assertTrue(host.myFile("Docs/report.txt").exists());
        // After leaving and returning the record is still missing, so the hidden flag comes back
        // from the NAS and not only from the local list.
        assertFalse(backToRecent(recent).contains("report.txt"));
    }

    /** The app closed and started again: the feed list of the first start takes no part in a later delete. */
    @Test
    public void theFeedListOfAnAppClosedBeforeTakesNoLaterEvents() throws Exception {
        host = AppHost.start();
        RecentFragment recent = signIn();
        upload("/Docs", "report.txt");
        assertTrue(backToRecent(recent).contains("report.txt"));
        // XRecyclerView wraps the list adapter; the inner adapter from the first start is kept,
        // with its row count.
        RecyclerView.Adapter before = ((XRecyclerView) recent.getView().findViewById(R.id.recent_list)).getAdapter().getAdapter();
        int rows = before.getItemCount();

        host.restart();
        host.waitForFragment(RecentFragment.class);
        // What the delete task posts once the box has deleted the file.
        BusProvider.getBus().post(new FileChangeEvent(FileChangeEvent.DELETE, Arrays.asList(new DMFile("/Docs/report.txt", host.app.getClientUid()))));
        host.idle();
        // The old adapter's row count is unchanged, so the delete event posted after the restart
        // did not reach the first start's list.
        assertEquals(rows, before.getItemCount());
    }

    /** Yesterday's 10 uploads and today's 17, one file each: both days' "show all" rows open their rest. */
    @Test
    public void showingAllOfOneDayLeavesTheNextDaysShowAllWorking() throws Exception {
        // The disk is seeded directly here: 27 user files plus a state file with one record for
        // each.
        File disk = tmp.newFolder();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        StringBuilder records = new StringBuilder();
        for (int i = 1; i <= 27; i++) {
            AppHost.put(new File(disk, "users/1/f" + i + ".txt"), "f" + i);
            // Records 1 to 10 fall on yesterday at noon and 11 to 27 on today at noon, plus i
            // seconds so a higher id is newer; for example, i = 10 gives noon − 86 400 000 + 10
            // 000 ms and i = 11 gives noon + 11 000 ms.
            long time = noon.getTimeInMillis() - (i <= 10 ? 24 * 3600 * 1000L : 0) + i * 1000L;
            records.append(i > 1 ? "," : "").append("{\"id\": ").append(i).append(", \"userId\": 1, \"cmd\": 0, \"bucket\": 1, \"dir\": \"\", \"time\": ")
                    .append(time).append(", \"paths\": [\"f").append(i).append(".txt\"]}");
        }
        // One user and nextRecordId 28, one past the last record id written above.
        AppHost.put(new File(disk, ".nas/state.json"), "{\"users\": [{\"id\": 1, \"accountId\": 10001, \"nickName\": \"13800000000\"}], \"nextUserId\": 2, "
                + "\"usbBackupMode\": 1, \"ptpBackupMode\": 1, \"records\": [" + records + "], \"nextRecordId\": 28}");
        host = AppHost.startOn(disk);
        RecentFragment recent = signIn();

        // Today has 17 records with "9" hidden and yesterday has 10 with "2" hidden, so each day
        // shows 8; f11.txt, today's oldest, only appears after today's show-all.
        host.click(showAll(recent, "9"));
        List<String> shown = feed(recent);
        assertTrue(shown.toString(), shown.contains("f11.txt"));
        host.click(showAll(recent, "2"));
        shown = feed(recent);
        // f1.txt, yesterday's oldest, appears once the second day's show-all works after the first
        // was used.
        assertTrue(shown.toString(), shown.contains("f1.txt"));
    }

    /** The feed's rows from first to last, scrolled through: what they show. */
    private List<String> feed(RecentFragment recent) {
        RecyclerView list = (RecyclerView) recent.getView().findViewById(R.id.recent_list);
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are read position by position while scrolling, so a row that stays on screen is
            // read more than once; callers only use contains on the result.
            list.scrollToPosition(i);
            AppHost.layout(list.getRootView());
            shown.addAll(AppHost.texts(list));
        }
        return shown;
    }

    /** The "show all" button of the day that hides the count given, scrolled to. */
    private View showAll(RecentFragment recent, String count) {
        // The button's text is the show-more string formatted with the hidden count, for example
        // "9".
        String text = String.format(host.app.getString(R.string.DM_Recent_Show_More_Record), count);
        RecyclerView list = (RecyclerView) recent.getView().findViewById(R.id.recent_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.layout(list.getRootView());
            if (AppHost.texts(list).contains(text)) {
                // Returns the tv_show_all view inside the row that carries the text.
                return AppHost.row(list, text).findViewById(R.id.tv_show_all);
            }
        }
        // Fails with the whole feed in the message when no row shows the text.
        throw new AssertionError(text + " not in " + feed(recent));
    }

    @Test
    public void offlineScreensOpenTheirHelpPages() throws Exception {
        // The NAS is switched off: the bind list shows it offline, and picking it opens the main
        // screen offline.
        System.setProperty("nas.off", "true");
        host = AppHost.start();
        host.signIn();
        RecentFragment recent = host.waitForFragment(RecentFragment.class);
        // The offline Recent tab shows the offline reminder.
        assertTrue(AppHost.texts(recent.getView()).contains(host.app.getString(R.string.DM_Homepage_Remind_Offline)));
        host.click(recent.getView().findViewById(R.id.tx_help));
        assertHelpPage("https://help.example/document/67.html?contentOnly");

        // Back closes the help page; the Files tab's own help button then opens a different
        // address.
        host.top().onBackPressed();
        host.idle();
        host.click(R.id.tab_files);
        AllFilesPager files = host.waitForFragment(AllFilesPager.class);
        host.click(files.getView().findViewById(R.id.tx_help));
        assertHelpPage("https://docs.example/document/67.html?contentOnly");
    }

    /**
     * The topmost activity must be WebActivity, and its "URL" extra must equal the expected
     * address.
     */
    private void assertHelpPage(String url) {
        Activity page = host.top();
        assertEquals(WebActivity.class, page.getClass());
        assertEquals(url, page.getIntent().getStringExtra("URL"));
    }
}
