/*
 * Robolectric tests pick files on a simulated phone, upload them through the app's upload screens
 * and check that they arrive in the user's space on the box. Phone files are made with
 * AppHost.putPhoneFile; signedInOnWifi then starts the host, signs in and runs FileTaskService,
 * and the tests wait for the uploaded files to appear. The helpers build on each other: openUpload
 * opens a choice of the upload panel and waits for UploadActivity, pictures and documentsBrowsedTo
 * load and lay out their lists, and row and views find widgets by shown text or by id. Several
 * helpers are static so that other test classes can use them with their own host.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.OpenInCBActivity;
import com.zenribex.nas.ui.activity.SplashActivity;
import com.zenribex.nas.ui.activity.UploadActivity;
import com.zenribex.nas.ui.fragment.OpenInCBFragment;
import com.zenribex.nas.ui.fragment.PathSelectFragment;
import com.zenribex.nas.ui.fragment.TagFragmentDialog;
import com.zenribex.nas.ui.fragment.UploadFileFragment;
import com.zenribex.nas.ui.fragment.UploadFragmentDialog;
import com.zenribex.nas.ui.fragment.UploadMusicVideoFragment;
import com.zenribex.nas.ui.fragment.UploadPictureFragment;
import com.zenribex.nas.ui.fragment.UploadPicturePreviewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Upload from the phone: pictures, videos, music, documents, the destination and tags, and files shared by other apps. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * 24 * 3600 * 1000 = 86,400,000 milliseconds; the L suffix makes the product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** Signed in on Wi-Fi, the transfer service running as MainFragment started it. */
    static AppHost signedInOnWifi() throws Exception {
        AppHost host = AppHost.start();
        host.onWifi();
        host.autoSignIn();
        // The transfer service is run explicitly here; the tests later wait for the files it
        // writes to my space.
        host.runServices(FileTaskService.class);
        return host;
    }

    private void start() throws Exception {
        host = signedInOnWifi();
    }

    /** The title bar's upload button, then a choice of the upload panel. */
    static void openUpload(AppHost host, int choice) {
        host.click(R.id.fw_btn_plus);
        // The upload panel is a dialog fragment; choice is the id of one of its buttons, such as
        // R.id.btn_action_photo.
        host.click(host.findFragment(UploadFragmentDialog.class).getView().findViewById(choice));
        host.waitFor(UploadActivity.class);
    }

    /** The picture upload screen with the phone's pictures loaded. */
    private View pictures() {
        openUpload(host, R.id.btn_action_photo);
        View upload = host.waitForFragment(UploadPictureFragment.class).getView();
        host.idle();
        // Layout is forced on the root view so the lists create their child rows before the tests
        // search them.
        AppHost.layout(upload.getRootView());
        return upload;
    }

    /**
     * The document upload screen opened on a folder of the phone's storage, ready to pick: its
     * list is the screen's recyclerView.
     */
    static View documentsIn(AppHost host, String folder) {
        View upload = documentsBrowsedTo(host, folder);
        // The edit button turns on picking; documentsBrowsedTo alone leaves the list browsing.
        host.click(upload.findViewById(R.id.fw_btn_edit));
        return upload;
    }

    /** The document upload screen browsed to a folder of the phone's storage, not yet picking. */
    static View documentsBrowsedTo(AppHost host, String folder) {
        openUpload(host, R.id.btn_action_doc);
        View upload = host.waitForFragment(UploadFileFragment.class).getView();
        host.idle();
        RecyclerView list = (RecyclerView) upload.findViewById(R.id.recyclerView);
        AppHost.layout(list.getRootView());
        // The first row opened is the phone storage entry, named by the DM_Save_Photo_To_System
        // string; the given folder is opened inside it next.
        host.click(row(list, host.app.getString(R.string.DM_Save_Photo_To_System)));
        // Each click changes the list's content, so it is laid out again before row searches the
        // new children.
        AppHost.layout(list.getRootView());
        host.click(row(list, folder));
        AppHost.layout(list.getRootView());
        return upload;
    }

    @Test
    public void pictureFromAPhoneAlbumArrivesOnTheNas() throws Exception {
        // Three days back (3 * DAY) puts the camera picture on a different day from the
        // screenshot, which is dated now.
        AppHost.putPhoneFile("DCIM/Camera/beach.jpg", 4096).setLastModified(System.currentTimeMillis() - 3 * DAY);
        AppHost.putPhoneFile("Pictures/Screenshots/shot.png", 3000);
        start();
        View upload = pictures();
        // All pictures, by day: two days, one picture each.
        List<View> days = views(upload.findViewById(R.id.picView), R.id.text1);
        assertEquals(2, days.size());
        assertNotEquals(((TextView) days.get(0)).getText(), ((TextView) days.get(1)).getText());

        host.click(upload.findViewById(R.id.upload_pic_title_album));
        RecyclerView albums = (RecyclerView) upload.findViewById(R.id.albumView);
        AppHost.layout(albums.getRootView());
        List<String> names = AppHost.texts(albums);
        assertTrue(names.toString(), names.contains("Camera") && names.contains("Screenshots"));
        // The test does not rely on the album order, so the Screenshots row is chosen by where its
        // name falls in the collected texts: child 0 if it comes before Camera, otherwise child 1.
        host.click(albums.getChildAt(names.indexOf("Screenshots") < names.indexOf("Camera") ? 0 : 1));
        View album = upload.findViewById(R.id.itemView);
        AppHost.layout(album.getRootView());
        // Only shown selection buttons are collected, so hidden views with the same id are
        // skipped.
        List<View> pictures = views(album, R.id.iv_line_operatinobtn0);
        assertEquals(1, pictures.size());
        host.click(pictures.get(0));
        // The count label reads (1) after one picture is selected.
        assertEquals("(1)", ((TextView) upload.findViewById(R.id.upload_select_num)).getText().toString());
        host.click(upload.findViewById(R.id.upload_to_dir));

        assertEquals(host.app.getString(R.string.DM_Toast_Add_Uploadlist), ShadowToast.getTextOfLatestToast());
        host.waitFor(MainActivity.class);
        host.waitForFile(host.myFile("shot.png"));
        assertEquals(3000, host.myFile("shot.png").length());
        // Only the selected screenshot is uploaded; the camera picture must not reach my space.
        assertTrue(!host.myFile("beach.jpg").exists());
    }

    @Test
    public void thePreviewedPictureIsUploadedFromThePreview() throws Exception {
        AppHost.putPhoneFile("DCIM/Camera/cat.jpg", 5000);
        start();
        View upload = pictures();
        // Tapping the first picture's icon, not its selection button, opens the preview.
        host.click(views(upload.findViewById(R.id.picView), R.id.piv_line_icon0).get(0));
        View preview = host.waitForFragment(UploadPicturePreviewFragment.class).getView();
        // The preview title is the name followed by position and total, here 1 of 1.
        assertEquals("cat.jpg(1/1)", ((TextView) preview.findViewById(R.id.tvImageName)).getText().toString());
        // The picture is selected in the preview itself before the upload is started.
        host.click(preview.findViewById(R.id.img_select));
        host.click(preview.findViewById(R.id.upload_to_dir));
        host.waitForFile(host.myFile("cat.jpg"));
    }

    @Test
    public void videoAndSongFromThePhoneArriveOnTheNas() throws Exception {
        AppHost.putPhoneFile("Movies/trip.mp4", 20000);
        AppHost.putPhoneFile("Music/song.mp3", 150000);
        // Below the 100 KB the music list asks of a song.
        AppHost.putPhoneFile("Music/ring.mp3", 50000);
        start();
        openUpload(host, R.id.btn_action_video);
        pickAndUpload(host.waitForFragment(UploadMusicVideoFragment.class).getView(), "trip.mp4");
        // The video upload returns to MainActivity, from which the music screen is opened.
        host.waitFor(MainActivity.class);
        openUpload(host, R.id.btn_action_music);
        View music = host.waitForFragment(UploadMusicVideoFragment.class).getView();
        host.idle();
        assertTrue(!AppHost.texts(music).contains("ring.mp3"));
        pickAndUpload(music, "song.mp3");
        // Both files are awaited only once both uploads were queued.
        host.waitForFile(host.myFile("trip.mp4"));
        host.waitForFile(host.myFile("song.mp3"));
    }

    @Test
    public void documentAndFolderBrowsedOnThePhoneArriveOnTheNas() throws Exception {
        AppHost.putPhoneFile("Documents/report.pdf", 800);
        AppHost.putPhoneFile("Documents/old/notes.txt", 300);
        AppHost.putPhoneFile("Documents/old/2019/plan.doc", 200);
        start();
        View upload = documentsIn(host, "Documents");
        RecyclerView list = (RecyclerView) upload.findViewById(R.id.recyclerView);
        host.click(row(list, "report.pdf"));
        // Selecting the folder old counts as one item, so with report.pdf the total is (2).
        host.click(row(list, "old"));
        assertEquals("(2)", ((TextView) upload.findViewById(R.id.upload_select_num)).getText().toString());
        // Tags are for files only.
        host.click(upload.findViewById(R.id.upload_tag));
        assertEquals("不支持给文件夹标签", ShadowToast.getTextOfLatestToast());
        host.click(upload.findViewById(R.id.upload_to_dir));
        host.waitForFile(host.myFile("report.pdf"));
        // The folder is uploaded with its nested content, including the 2019 subfolder.
        host.waitForFile(host.myFile("old/2019/plan.doc"));
        host.waitForFile(host.myFile("old/notes.txt"));
    }

    /** A folder opened from far down its parent's list shows its own first rows. */
    @Test
    public void aFolderOpenedFarDownTheListShowsItsFirstRows() throws Exception {
        // Thirty folders, d10 to d39, each hold one file, and d39 also gets e10.txt to e39.txt, so
        // both lists have thirty rows.
        for (int i = 10; i < 40; i++) {
            AppHost.putPhoneFile("Documents/d" + i + "/f" + i + ".txt", 10);
            AppHost.putPhoneFile("Documents/d39/e" + i + ".txt", 10);
        }
        start();
        View upload = documentsBrowsedTo(host, "Documents");
        RecyclerView list = (RecyclerView) upload.findViewById(R.id.recyclerView);
        // Position 29 is d39, the last of the thirty folders, which brings it among the laid-out
        // rows.
        list.scrollToPosition(29);
        AppHost.layout(list.getRootView());
        host.click(row(list, "d39"));
        AppHost.layout(list.getRootView());
        // row throws unless e10.txt, the first of d39's files, is among the attached rows, so the
        // new list must start at its top rather than keep the old scroll position.
        row(list, "e10.txt");
    }

    @Test
    public void pictureGoesToTheChosenFolderWithTheTagsMade() throws Exception {
        AppHost.putPhoneFile("DCIM/Camera/sea.jpg", 4000);
        start();
        // The destination folder is made in my space after the sign-in, so the folder picker can
        // list it.
        host.myFile("Trips").mkdirs();
        View upload = pictures();
        host.click(views(upload.findViewById(R.id.picView), R.id.iv_line_operatinobtn0).get(0));

        host.click(upload.findViewById(R.id.upload_path));
        View select = host.waitForFragment(PathSelectFragment.class).getView();
        host.idle();
        RecyclerView folders = (RecyclerView) select.findViewById(R.id.recyclerView);
        AppHost.layout(folders.getRootView());
        host.click(row(folders, "Trips"));
        host.click(select.findViewById(R.id.btn_ok));
        // After OK, the path label must end with /Trips.
        assertTrue(((TextView) upload.findViewById(R.id.upload_path_text)).getText().toString().endsWith("/Trips"));

        host.click(upload.findViewById(R.id.upload_tag));
        View tags = host.findFragment(TagFragmentDialog.class).getView();
        host.click(tags.findViewById(R.id.tx_add));
        Dialog name = host.dialog();
        // Confirming an empty name shows the empty-name warning in the dialog instead of closing
        // it.
        host.click(name.findViewById(R.id.btn_dialog_right));
        assertEquals(host.app.getString(R.string.DM_More_Rename_No_Enpty),
                ((TextView) name.findViewById(R.id.tv_dialog_warn)).getText().toString());
        // One comma-separated entry gives two tags, holiday and sea, as both the count 2 and the
        // stored tags below confirm.
        AppHost.type(name.getWindow().getDecorView(), R.id.et_dialog_content, "holiday,sea");
        host.click(name.findViewById(R.id.btn_dialog_right));
        host.click(tags.findViewById(R.id.btn_ok));
        assertEquals("2", ((TextView) upload.findViewById(R.id.text_tag_count)).getText().toString());

        host.click(upload.findViewById(R.id.upload_to_dir));
        host.waitForFile(host.myFile("Trips/sea.jpg"));
        // The tags are read back through the device user's storage service for the uploaded path.
        DMFileAttrInfoResult attr = host.app.getDeviceUser().getStorageService()
                .getFileAttr(new DMFile("/Trips/sea.jpg", host.app.getClientUid()));
        assertEquals(Arrays.asList("holiday", "sea"), attr.getAttrInfo().getTags());
    }

    @Test
    public void aPictureSharedBeforeSigningInIsUploadedAfterTheSignIn() throws Exception {
        File photo = AppHost.putPhoneFile("DCIM/Camera/party.jpg", 6000);
        host = AppHost.start();
        host.onWifi();
        host.accountStored();
        // Shared as a media-store content URI, unlike the file URIs of the next test.
        Uri shared = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        host.deliver(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        // Not signed in: the app starts as from the launcher, signs in, then comes back to the file.
        host.until("the file offered again after the sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four activities with OpenInCBActivity on top; the stack checked below has
                // SplashActivity at index 1 and MainActivity at index 2.
                return host.activities().size() == 4 && host.top() instanceof OpenInCBActivity;
            }
        });
        assertTrue(host.activities().get(1) instanceof SplashActivity);
        assertTrue(host.activities().get(2) instanceof MainActivity);
        // The service is run only now because this test started the host without signedInOnWifi.
        host.runServices(FileTaskService.class);
        View open = host.waitForFragment(OpenInCBFragment.class).getView();
        assertEquals("party.jpg", ((TextView) open.findViewById(R.id.tx_file_name)).getText().toString());
        host.click(open.findViewById(R.id.upload_to_dir));
        host.waitForFile(host.myFile("party.jpg"));
        // The uploaded size must match the shared photo's 6000 bytes.
        assertEquals(photo.length(), host.myFile("party.jpg").length());
    }

    @Test
    public void filesSharedOrOpenedWhileSignedInAreUploaded() throws Exception {
        File a = AppHost.putPhoneFile("Download/a.txt", 10);
        File b = AppHost.putPhoneFile("Download/b.txt", 20);
        start();
        // Uri.fromFile gives file URIs; for SEND_MULTIPLE, EXTRA_STREAM carries them as a
        // parcelable ArrayList.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)));
        host.deliver(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        View open = host.waitForFragment(OpenInCBFragment.class).getView();
        // Both shared files are selected at once: (2).
        assertEquals("(2)", ((TextView) open.findViewById(R.id.upload_select_num)).getText().toString());
        host.click(open.findViewById(R.id.upload_to_dir));
        host.waitForFile(host.myFile("a.txt"));
        host.waitForFile(host.myFile("b.txt"));

        // A file that is gone by the time the app looks: nothing to upload.
        host.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(a.getParent(), "gone.txt")), "text/plain"));
        open = host.waitForFragment(OpenInCBFragment.class).getView();
        host.click(open.findViewById(R.id.upload_to_dir));
        assertEquals("请先选择要上传的文件", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row of the list showing the name, then the upload button. */
    private void pickAndUpload(View screen, String name) {
        // idle lets the list load before it is laid out and searched.
        host.idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        AppHost.layout(list.getRootView());
        host.click(row(list, name));
        host.click(screen.findViewById(R.id.upload_to_dir));
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only rows currently attached as children are searched, so a row scrolled out of the
        // laid-out range is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The error lists every text of the list, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
    }

    /**
     * Collects every shown view with the id under root, depth first in child order; the list is
     * empty if none match.
     */
    static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // isShown requires the view and all its ancestors to be visible, so views hidden along
        // with their parents are skipped.
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        // The recursion continues into the children even when the parent itself matched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
