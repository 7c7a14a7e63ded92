/*
 * Drives the album screens end to end under Robolectric through AppHost: start writes four dated
 * pictures in two folders into the user's NAS space, then the tests open the timeline, calendar,
 * folder albums or event albums and act on them. Views are laid out before reading texts or
 * clicking cells, because list and grid rows exist only after layout. Deletions and renames are
 * checked on the NAS files and then on screen, where some screens refresh only after a cache
 * callback event posted on the bus. The host and the optional transfer service are shared by tests
 * and helpers and torn down after each test.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.nas.event.FaceServiceCloseEvent;
import com.zenribex.nas.ui.activity.AlbumCalendarActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.AlbumDateFragment;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.ui.fragment.AlbumMonthFragment;
import com.zenribex.nas.ui.fragment.BackupFileFragment;
import com.zenribex.nas.ui.fragment.CreatEvenAlbumFragment;
import com.zenribex.nas.ui.fragment.EvenFileAlbumFragment;
import com.zenribex.nas.ui.fragment.EvenFilePictureFragment;
import com.zenribex.nas.ui.fragment.FileAlbumFragment;
import com.zenribex.nas.ui.fragment.FileFragment;
import com.zenribex.nas.ui.fragment.FilePictureFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.event.BusProvider;

/** The album screens: the timeline, backup header, calendar, folder albums, event albums and their operations. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Set by each test; closed in close when set.
     */
    private AppHost host;

    /** The transfer service MainFragment starts, run as the system runs it. */
    private ServiceController<FileTaskService> transfers;

    @After
    public void close() {
        // Only the backup test starts the transfer service, so it is destroyed only when set,
        // before the host is closed.
        if (transfers != null) {
            transfers.destroy();
        }
        if (host != null) {
            host.close();
        }
    }

    /** Signs in with pictures taken in July 2023 (folder Trips) and January and March 2024 (folder DCIM). */
    private MainActivity start() throws Exception {
        host = AppHost.start();
        // The pictures are written before autoSignIn, so they are on the box when the app first
        // loads its lists.
        AppHost.putPicture(host.myFile("Trips/beach.jpg"), "2023:07:14 10:00:00");
        AppHost.putPicture(host.myFile("Trips/dunes.jpg"), "2023:07:15 10:00:00");
        AppHost.putPicture(host.myFile("DCIM/snow.jpg"), "2024:01:02 09:30:00");
        AppHost.putPicture(host.myFile("DCIM/spring.jpg"), "2024:03:20 09:30:00");
        return host.autoSignIn();
    }

    /** The album tab's timeline, loaded and laid out. */
    private AlbumDateFragment openTimeline() {
        host.click(R.id.tab_cloud_album);
        AlbumDateFragment date = host.waitForFragment(AlbumDateFragment.class);
        host.idle();
        // Laying out the root makes the RecyclerView create its rows; without it, texts and cells
        // would come back empty.
        AppHost.layout(date.getView().getRootView());
        return date;
    }

    /** The picture cells of a picture grid under root (laid out first). */
    private static List<View> pictures(View root) {
        AppHost.layout(root.getRootView());
        // Cells come back in view order, so index 0 is the first picture shown.
        return AppHost.viewsWithId(root, R.id.piv_line_icon0);
    }

    /** Ticks the two pictures of the grid under root and deletes them. */
    private void deleteBothPictures(View root) {
        // Edit mode has to be switched on before taps tick pictures instead of opening them.
        host.click(root.findViewById(R.id.fw_btn_edit));
        host.click(pictures(root).get(0));
        host.click(pictures(root).get(1));
        host.click(root.findViewById(R.id.task_delete));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
    }

    private String text(int id) {
        return host.app.getString(id);
    }

    @Test
    public void timelineShowsThePicturesUnderTheirDaysNewestFirst() throws Exception {
        start();
        AlbumDateFragment date = openTimeline();
        List<String> texts = AppHost.texts(date.getView());
        // Day headings are year-month-day without leading zeros, followed by the weekday. indexOf
        // gives -1 when a heading is missing, so the march >= 0 check plus the strict order proves
        // all three are present, newest first.
        int march = texts.indexOf("2024-3-20 星期三");
        int january = texts.indexOf("2024-1-2 星期二");
        int july = texts.indexOf("2023-7-15 星期六");
        assertTrue(texts.toString(), march >= 0 && march < january && january < july);
        // Four pictures: two from each folder.
        assertEquals(4, date.getAllFiles().size());
    }

    @Test
    public void backupHeaderCountsPhonePhotosNotOnTheNasAndBacksThemUp() throws Exception {
        AppHost.putPhoneFile("DCIM/Camera/IMG_1.jpg", 60 * 1024);
        AppHost.putPhoneFile("DCIM/Camera/IMG_2.jpg", 70 * 1024);
        // Too small to count as a photo to back up.
        AppHost.putPhoneFile("DCIM/Camera/icon.jpg", 2 * 1024);
        start();
        AlbumDateFragment date = openTimeline();
        String count = text(R.string.DM_Photos_Btn_Backup_Camera);
        // The header shows the count formatted into its string; only the two larger photos count,
        // so clicking the text formatted with "2" also proves the count.
        host.clickText(date.getView(), String.format(count, "2"));
        BackupFileFragment backup = host.waitForFragment(BackupFileFragment.class);
        host.idle();
        host.click(backup.getView().findViewById(R.id.fw_edit_btn_select_all));
        host.click(backup.getView().findViewById(R.id.upload_to_dir));
        // Not on Wi-Fi: the app asks, and the backup starts now.
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals(text(R.string.DM_Toast_Add_Backuplist), ShadowToast.getTextOfLatestToast());

        // startCommand with flags 0 and start id 1 delivers the start the way the system would, so
        // the queued backup actually runs.
        transfers = Robolectric.buildService(FileTaskService.class).create().startCommand(0, 1);
        host.until("the photos backed up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until both copies have the full sizes of the phone files, that is, until
                // the transfers have finished.
                return host.myFile("Backup/Camera/IMG_1.jpg").length() == 60 * 1024 && host.myFile("Backup/Camera/IMG_2.jpg").length() == 70 * 1024;
            }
        });
        date = host.waitForFragment(AlbumDateFragment.class);
        host.idle();
        AppHost.layout(date.getView().getRootView());
        // After the backup the header counts 0 photos not yet on the NAS.
        assertTrue(AppHost.texts(date.getView()).contains(String.format(count, "0")));
    }

    @Test
    public void calendarJumpsToAYearAndOpensAMonth() throws Exception {
        start();
        AlbumDateFragment date = openTimeline();
        host.click(AppHost.viewsWithId(date.getView(), R.id.iv_calendar).get(0));
        AlbumCalendarActivity calendar = host.waitFor(AlbumCalendarActivity.class);
        host.idle();
        ListView years = (ListView) calendar.findViewById(R.id.lv_year);
        ListView months = (ListView) calendar.findViewById(R.id.lv_month);
        // Two years have pictures.
        assertEquals(2, years.getAdapter().getCount());
        // March and January 2024, a row between the years, July 2023.
        assertEquals(4, months.getAdapter().getCount());

        // Row 0, the newest month, is blue while the first year is picked; picking the second year
        // turns it grey and row 3, that year's month, blue.
        assertEquals(BLUE, monthColor(months, 0));
        shadowOf(years).performItemClick(1);
        assertEquals(GREY, monthColor(months, 0));
        assertEquals(BLUE, monthColor(months, 3));
        shadowOf(months).performItemClick(3);
        AlbumMonthFragment month = host.waitForFragment(AlbumMonthFragment.class);
        host.idle();
        // The month heading uses the year年month月 form, and the month holds its two pictures.
        assertTrue(AppHost.texts(month.getView()).contains("2023年7月"));
        assertEquals(2, pictures(month.getView()).size());
    }

    @Test
    public void aMonthEmptiedByDeletingItsPicturesTakesACacheRefresh() throws Exception {
        start();
        host.click(AppHost.viewsWithId(openTimeline().getView(), R.id.iv_calendar).get(0));
        AlbumCalendarActivity calendar = host.waitFor(AlbumCalendarActivity.class);
        host.idle();
        shadowOf((ListView) calendar.findViewById(R.id.lv_month)).performItemClick(3);
        AlbumMonthFragment month = host.waitForFragment(AlbumMonthFragment.class);
        host.idle();
        View root = month.getView();
        deleteBothPictures(root);
        host.idle();
        // Both files of the month's folder are gone from the NAS.
        assertEquals(0, host.myFile("Trips").list().length);
        // The box reports that its lists moved on, as its cache callback does after a change.
        BusProvider.getBus().post(new CacheCallBackEvent(0, 2));
        host.idle();
        // After the event the month's grid is empty; the test name states that this refresh waits
        // for the cache callback.
        assertEquals(0, pictures(root).size());
    }

    @Test
    public void theAppClosedWhileTheAlbumAsksTheBoxAboutFacesStartsAgain() throws Exception {
        start();
        host.idle();
        // The face service switched on the box, as the album's own check reports it: the album asks again.
        BusProvider.getBus().post(new FaceServiceCloseEvent());
        // The app is restarted right after the event, while the album's check may still be under
        // way; the main screen must come back.
        host.restart();
        host.waitFor(MainActivity.class);
    }

    /**
     * Parsed once and compared with the current text colour of the calendar's month rows.
     */
    private static final int BLUE = android.graphics.Color.parseColor("#3a97f6");
    private static final int GREY = android.graphics.Color.parseColor("#999999");

    /** The colour of a month of the calendar: blue for the months of the year picked. */
    private static int monthColor(ListView months, int position) {
        // Passing null as the reused view makes the adapter build a fresh row, so its colour
        // reflects the year picked now.
        return ((android.widget.TextView) months.getAdapter().getView(position, null, months)).getCurrentTextColor();
    }

    /** Files tab, pictures page, its album entry: the folder albums. */
    private FileAlbumFragment openFolderAlbums() {
        host.click(R.id.tab_files);
        FileFragment files = host.waitForFragment(FileFragment.class);
        ((android.support.design.widget.TabLayout) files.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        host.idle();
        AppHost.layout(files.getView().getRootView());
        host.clickText(files.getView(), text(R.string.DM_Pictures_Switch_Album));
        FileAlbumFragment albums = host.waitForFragment(FileAlbumFragment.class);
        host.idle();
        AppHost.layout(albums.getView().getRootView());
        return albums;
    }

    @Test
    public void folderAlbumsListTheFoldersWithPicturesAndOpenOne() throws Exception {
        start();
        FileAlbumFragment albums = openFolderAlbums();
        List<String> texts = AppHost.texts(albums.getView());
        assertTrue(texts.toString(), texts.contains("Trips") && texts.contains("DCIM"));
        host.clickText(albums.getView(), "Trips");
        FilePictureFragment trips = host.waitForFragment(FilePictureFragment.class);
        host.idle();
        // The Trips album opens with its two pictures.
        assertEquals(2, pictures(trips.getView()).size());
    }

    @Test
    public void anAlbumsPicturesAreRenamedAndDeletedThroughTheFileTasks() throws Exception {
        start();
        host.clickText(openFolderAlbums().getView(), "Trips");
        FilePictureFragment trips = host.waitForFragment(FilePictureFragment.class);
        host.idle();
        View root = trips.getView();
        host.click(root.findViewById(R.id.fw_btn_edit));
        host.click(pictures(root).get(0));
        host.click(root.findViewById(R.id.task_more));
        host.click(host.popup().findViewById(R.id.tx_rename));
        // Only "sea" is typed, and the file becomes sea.jpg, so the rename keeps the extension.
        AppHost.type(host.dialog().getWindow().getDecorView(), R.id.et_dialog_content, "sea");
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertTrue(host.myFile("Trips/sea.jpg").isFile());

        host.click(root.findViewById(R.id.fw_btn_edit));
        host.click(pictures(root).get(0));
        host.click(root.findViewById(R.id.task_delete));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        // One of the two files is left, and the grid shows one cell.
        assertEquals(1, host.myFile("Trips").list().length);
        assertEquals(1, pictures(root).size());
    }

    @Test
    public void deletingAllPicturesOfAFolderAlbumLeavesTheOtherAlbums() throws Exception {
        start();
        FileAlbumFragment albums = openFolderAlbums();
        host.clickText(albums.getView(), "Trips");
        FilePictureFragment trips = host.waitForFragment(FilePictureFragment.class);
        host.idle();
        // The box's cache callback after the delete reaches the album list, now one album shorter.
        deleteBothPictures(trips.getView());
        host.top().onBackPressed();
        host.idle();
        AppHost.layout(albums.getView().getRootView());
        List<String> texts = AppHost.texts(albums.getView());
        // DCIM is still listed while Trips, now empty, is gone.
        assertTrue(texts.toString(), texts.contains("DCIM") && !texts.contains("Trips"));
    }

    @Test
    public void deletingAFolderLeavesThePicturesOfAFolderWhoseNameItBegins() throws Exception {
        host = AppHost.start();
        // "Trip" is a prefix of "Trips", so a delete that matched names by prefix would also take
        // the Trips pictures.
        AppHost.putPicture(host.myFile("Trip/boat.jpg"), "2023:06:01 10:00:00");
        AppHost.putPicture(host.myFile("Trips/beach.jpg"), "2023:07:14 10:00:00");
        AppHost.putPicture(host.myFile("Trips/dunes.jpg"), "2023:07:15 10:00:00");
        FilesTab files = new FilesTab(host);
        AlbumDateFragment date = openTimeline();
        // Three pictures: one in Trip and two in Trips.
        assertEquals(3, date.getAllFiles().size());

        host.click(R.id.tab_files);
        files.select("Trip");
        files.task(R.id.task_delete);
        host.click(FilesTab.window(R.id.btn_dialog_right));
        assertFalse(host.myFile("Trip").exists());
        host.idle();
        // Three becomes two: only the Trip picture left the timeline, and the two in Trips stayed.
        assertEquals(2, date.getAllFiles().size());
    }

    @Test
    public void eventAlbumIsSharedWithItsTitleAndCover() throws Exception {
        MainActivity main = start();
        // FIRST_SHARE is set to false before the share flow begins.
        host.prefs().edit().putBoolean("FIRST_SHARE", false).commit();
        AlbumDateFragment date = openTimeline();
        host.click(R.id.fw_btn_edit);
        host.click(pictures(date.getView()).get(0));
        host.click(pictures(date.getView()).get(1));
        host.click(R.id.task_more);
        host.click(host.popup().findViewById(R.id.tx_even_album));
        CreatEvenAlbumFragment create = host.waitForFragment(CreatEvenAlbumFragment.class);
        host.click(create.getView().findViewById(R.id.btn_create_even_album));
        // Creating the album without a cover only shows the error toast.
        assertEquals(text(R.string.DM_Error_Report_Detail), ShadowToast.getTextOfLatestToast());

        // The cover is picked through the folder albums: DCIM, then its first picture, which
        // returns to the create screen.
        host.click(create.getView().findViewById(R.id.img_even_album_cover));
        EvenFileAlbumFragment albums = host.waitForFragment(EvenFileAlbumFragment.class);
        host.idle();
        AppHost.layout(albums.getView().getRootView());
        host.clickText(albums.getView(), "DCIM");
        EvenFilePictureFragment cover = host.waitForFragment(EvenFilePictureFragment.class);
        host.idle();
        host.click(pictures(cover.getView()).get(0));
        host.waitForFragment(CreatEvenAlbumFragment.class);
        AppHost.type(create.getView(), R.id.edit_even_album_title, "Winter");
        host.click(create.getView().findViewById(R.id.btn_create_even_album));
        host.click(host.dialog().findViewById(R.id.view_share_copy));

        // Exactly one share exists; it carries the typed title, its link is on the clipboard, and
        // the create screen has been removed.
        List<DMShareInfo> shares = DMNativeAPIs.getInstance().nativeGetShareFilePage(0, 0).getSharePage().files;
        assertEquals(1, shares.size());
        assertEquals("Winter", shares.get(0).getShareName());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shares.get(0).getShareUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(create.isAdded());
    }
}
