/*
 * Robolectric tests that drive the Files tab's edit actions, then check both what is on disk in
 * the NAS folders and what the tab lists. Each test gets a fresh AppHost from files(), which
 * writes each named file under the user's own folder that host.myFile resolves. It then walks the
 * UI through FilesTab: select a row, pick a task or a More entry, answer the dialog or picker, and
 * tap its button. Tag checks read back through DMNativeAPIs, using a DMFile built with the
 * client's uid.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMMemInfo;
import com.zenribex.nas.ui.fragment.CopyToFragment;
import com.zenribex.nas.ui.fragment.CopyToUSBFragment;
import com.zenribex.nas.ui.fragment.ShareGoupFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** File operations from the Files tab: new folder, copy, move, delete, rename, tags, details, hidden space, USB export, share groups. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    private AppHost host;

    @After
    public void close() {
        // A test that fails before starting a host leaves this null, so the guard keeps close()
        // from masking that failure.
        if (host != null) {
            host.close();
        }
    }

    /**
     * Starts the host and writes each name as that file's content. A name such as "dest/old.txt"
     * puts a file inside a subfolder. The tab is built only after the files exist, so its first
     * listing already shows them.
     */
    private FilesTab files(String... names) throws Exception {
        host = AppHost.start();
        for (String name : names) {
            AppHost.put(host.myFile(name), name);
        }
        return new FilesTab(host);
    }

    /** Types into the edit dialog on top and taps its right button. */
    private void answer(String text) {
        // The text goes to the root view of whichever window holds the edit field, so it works for
        // any dialog that reuses that field id.
        AppHost.type(FilesTab.window(R.id.et_dialog_content).getRootView(), R.id.et_dialog_content, text);
        host.click(FilesTab.window(R.id.btn_dialog_right));
    }

    private String text(int id) {
        // Reads strings from the app's own resources, so assertions follow the app's current
        // language.
        return host.app.getString(id);
    }

    @Test
    public void newFolderIsMadeOnTheNasAndATakenNameIsRefused() throws Exception {
        FilesTab files = files("notes.txt");
        host.click(FilesTab.window(R.id.fw_btn_plus));
        host.click(FilesTab.window(R.id.btn_action_newdir));
        // The folder name is answered in the same edit dialog that rename and tag creation use.
        answer("Trips");
        assertTrue(host.myFile("Trips").isDirectory());
        assertEquals(Arrays.asList("Trips", "notes.txt"), files.names());

        // A second attempt with the same name must be refused.
        host.click(FilesTab.window(R.id.fw_btn_plus));
        host.click(FilesTab.window(R.id.btn_action_newdir));
        answer("Trips");
        // The refusal shows as text in the open windows.
        assertTrue(FilesTab.texts().contains(text(R.string.DM_More_Rename_BeUsed)));
        // The user's folder still holds just two entries, "Trips" and "notes.txt", so the refused
        // name created nothing.
        assertEquals(2, host.myFile("").list().length);
    }

    @Test
    public void copyAndMoveIntoAFolderPickedOnTheNas() throws Exception {
        // The "dest" folder exists only because "dest/old.txt" was written; it is the target for
        // both operations.
        FilesTab files = files("a.txt", "b.txt", "dest/old.txt");
        files.select("a.txt");
        files.task(R.id.task_copy);
        // Opening "dest" before the picker fragment is up would find no row, so the test waits for
        // it first.
        host.waitForFragment(CopyToFragment.class);
        files.open("dest");
        host.click(FilesTab.window(R.id.btn_ok));
        // Copy keeps the source, while the move below removes it.
        assertTrue(host.myFile("a.txt").isFile());
        assertTrue(host.myFile("dest/a.txt").isFile());

        files.select("b.txt");
        files.more(R.id.tx_move);
        host.waitForFragment(CopyToFragment.class);
        files.open("dest");
        host.click(FilesTab.window(R.id.btn_ok));
        assertFalse(host.myFile("b.txt").exists());
        assertTrue(host.myFile("dest/b.txt").isFile());
        // The move leaves only "dest" and "a.txt" at the top level.
        assertEquals(Arrays.asList("dest", "a.txt"), files.names());
    }

    /** A folder may go into another folder of the same name elsewhere: only itself and its own subfolders are refused. */
    @Test
    public void aFolderIsCopiedIntoASameNamedFolderElsewhere() throws Exception {
        // The source "trip" and the target "backup/trip" share a name but have different paths.
        FilesTab files = files("trip/a.txt", "backup/trip/b.txt");
        files.select("trip");
        files.task(R.id.task_copy);
        host.waitForFragment(CopyToFragment.class);
        files.open("backup");
        files.open("trip");
        host.click(FilesTab.window(R.id.btn_ok));
        // The copy lands one level deeper, as backup/trip/trip, and keeps its contents.
        assertTrue(host.myFile("backup/trip/trip/a.txt").isFile());
        assertTrue(host.myFile("trip/a.txt").isFile());
    }

    @Test
    public void deleteAsksThenPutsTheFileInTheRecycleBin() throws Exception {
        FilesTab files = files("a.txt", "b.txt");
        files.select("a.txt");
        files.task(R.id.task_delete);
        // The confirmation text is the app's delete reminder with "15" filled into its
        // placeholder.
        assertTrue(FilesTab.texts().contains(String.format(text(R.string.DM_Remind_Operate_Delete_Remind), "15")));
        host.click(FilesTab.window(R.id.btn_dialog_right));
        assertFalse(host.myFile("a.txt").exists());
        assertEquals(Arrays.asList("b.txt"), files.names());
        // The deleted file is not gone for good: the recycle folder, reached through host.file
        // rather than myFile, now holds exactly one entry.
        assertEquals(1, host.file(".recycle").list().length);
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        FilesTab files = files("a.txt", "b.txt");
        files.select("a.txt");
        files.more(R.id.tx_rename);
        // Only the base name is typed. The ".txt" of "a.txt" carries over, giving "c.txt".
        answer("c");
        assertFalse(host.myFile("a.txt").exists());
        assertTrue(host.myFile("c.txt").isFile());
        assertEquals(Arrays.asList("c.txt", "b.txt"), files.names());
    }

    @Test
    public void tagMadeInTheTagDialogIsSetOnTheFile() throws Exception {
        FilesTab files = files("a.txt");
        files.select("a.txt");
        files.more(R.id.tx_tag);
        // Adds a new tag from inside the tag dialog, which opens the shared edit dialog.
        host.click(FilesTab.window(R.id.tx_add));
        answer("trip");
        // The left button closes the tag dialog with the new tag applied, as the tag read-back
        // shows.
        host.click(FilesTab.window(R.id.btn_dialog_left));
        assertEquals(Arrays.asList("trip"), tags("/a.txt"));
    }

    @Test
    public void oneFileShowsItsTagsTickedAndAnUntickedOneIsTakenOff() throws Exception {
        FilesTab files = files("a.txt");
        // The two tags are set through the native API before the dialog opens, so the dialog has
        // to show them ticked.
        DMNativeAPIs.getInstance().nativeSetFileTag(mine("/a.txt"), new String[]{"trip", "work"});
        files.select("a.txt");
        files.more(R.id.tx_tag);
        // Tapping "work" unticks it. The dialog's tip then reports one tag, formatted with "1".
        files.tap("work");
        assertTrue(FilesTab.texts().contains(String.format(text(R.string.DM_Tips_Tags_Add), "1")));
        host.click(FilesTab.window(R.id.btn_dialog_left));
        assertEquals(Arrays.asList("trip"), tags("/a.txt"));
    }

    @Test
    public void detailsShowTheFileAndItsTagsCanBeChangedThere() throws Exception {
        FilesTab files = files("a.txt");
        DMNativeAPIs.getInstance().nativeSetFileTag(mine("/a.txt"), new String[]{"trip", "work"});
        files.select("a.txt");
        files.more(R.id.tx_detail);
        List<String> shown = FilesTab.texts();
        // The whole text list goes into the failure message, so a miss shows what was on screen.
        assertTrue(shown.toString(), shown.contains("a.txt") && shown.contains("trip") && shown.contains("work"));

        // Modify opens the same tick list inside the details view, confirmed with OK instead of
        // the dialog's left button.
        host.click(FilesTab.window(R.id.btn_modify));
        files.tap("work");
        host.click(FilesTab.window(R.id.btn_ok));
        assertEquals(Arrays.asList("trip"), tags("/a.txt"));
    }

    /**
     * Paths are absolute within the user's space, such as "/a.txt", and are paired with the client
     * uid the app itself uses.
     */
    private DMFile mine(String path) {
        return new DMFile(path, host.app.getClientUid());
    }

    private List<String> tags(String path) {
        // Reads the tags back through the native API, independent of any UI state.
        return DMNativeAPIs.getInstance().nativeGetFileAttr(mine(path)).getAttrInfo().getTags();
    }

    @Test
    public void moveToHiddenSpaceSetsItUpFirstTime() throws Exception {
        FilesTab files = files("a.txt", "b.txt");
        files.select("a.txt");
        files.more(R.id.tx_hidespace);
        // The first use asks to set up the hidden space before it asks for any password.
        host.click(FilesTab.window(R.id.btn_dialog_right));
        View dialog = FilesTab.window(R.id.et_password).getRootView();
        AppHost.type(dialog, R.id.et_password, "secret1");
        AppHost.type(dialog, R.id.et_password_confirm, "secret2");
        host.click(FilesTab.window(R.id.btn_dialog_right));
        // Different password and confirmation are rejected with a toast, and the dialog stays open
        // for another try.
        assertEquals(text(R.string.DM_Login_Prompt_Password_Not_Match), ShadowToast.getTextOfLatestToast());

        // Only the confirmation field is retyped. "secret1" typed before is still in the password
        // field.
        AppHost.type(dialog, R.id.et_password_confirm, "secret1");
        host.click(FilesTab.window(R.id.btn_dialog_right));
        assertTrue(FilesTab.texts().contains(text(R.string.DM_Private_Tip_Done)));
        assertFalse(host.myFile("a.txt").exists());
        // The moved file lands on the disk under ".hide/<client uid>/a.txt", outside the user's
        // own folder.
        assertTrue(new File(host.disk, ".hide/" + host.app.getClientUid() + "/a.txt").isFile());
        assertEquals(Arrays.asList("b.txt"), files.names());
    }

    @Test
    public void exportToAUsbDiskOfTheNas() throws Exception {
        // Sets up the host by hand rather than through files(), because the USB folders must exist
        // on disk before the tab is built.
        host = AppHost.start();
        AppHost.put(host.myFile("a.txt"), "a");
        // The USB disk is a folder tree under ".usb" on the NAS disk; the picker must offer "usb1"
        // and then its subfolders.
        new File(host.disk, ".usb/usb1/backup/phone").mkdirs();
        FilesTab files = new FilesTab(host);
        files.select("a.txt");
        files.more(R.id.tx_export_usb);
        host.waitForFragment(CopyToUSBFragment.class);
        files.open("usb1");
        files.open("backup");
        files.open("phone");
        host.click(FilesTab.window(R.id.btn_ok));
        // The toast only confirms that the export was set up. The copy itself happens later, so
        // the test waits for the file below.
        assertEquals(text(R.string.DM_USB_Export_Set_Succeed), ShadowToast.getTextOfLatestToast());
        final File exported = new File(host.disk, ".usb/usb1/backup/phone/a.txt");
        host.until("the export task", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exported.isFile();
            }
        });
        // Export copies, so the source file stays where it was.
        assertTrue(host.myFile("a.txt").isFile());
    }

    @Test
    public void addToAShareGroupCopiesIntoItsFolder() throws Exception {
        FilesTab files = files("a.txt");
        // A return of 0 means the group was created; it starts with an empty member list.
        assertEquals(0, DMNativeAPIs.getInstance().nativeCreateShareGroup("Family", new DMMemInfo[0]));
        files.select("a.txt");
        files.more(R.id.tx_join_group);
        // The left button of this dialog leads on to the group picker, which the test waits for
        // before tapping "Family".
        host.click(FilesTab.window(R.id.btn_dialog_left));
        host.waitForFragment(ShareGoupFragment.class);
        files.tap("Family");
        host.click(FilesTab.window(R.id.btn_dialog_right));
        // Joining a group copies the file into that group's folder under "public" on the NAS disk
        // and leaves the original.
        assertTrue(host.file("public/Family/a.txt").isFile());
        assertTrue(host.myFile("a.txt").isFile());
    }

    @Test
    public void likeAndBtDownloadAreNotThereYet() throws Exception {
        FilesTab files = files("a.txt");
        files.select("a.txt");
        files.more(R.id.tx_like);
        // The More entry shows this fixed text instead of acting.
        assertTrue(FilesTab.texts().contains("功能开发中"));
        // Leaves selection mode so the plus button is reachable again.
        host.click(FilesTab.window(R.id.fw_edit_btn_cancel));
        host.click(FilesTab.window(R.id.fw_btn_plus));
        host.click(FilesTab.window(R.id.btn_action_btdownload));
        assertTrue(FilesTab.texts().contains("功能开发中"));
        // Neither action changed the folder: "a.txt" is still its only entry.
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(host.myFile("").list()));
    }
}
