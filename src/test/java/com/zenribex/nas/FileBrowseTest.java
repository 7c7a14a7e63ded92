/*
 * Checks the Files tab through a FilesTab helper. Files are put on the box's disk in the user's
 * space (host.myFile), the shared disk (host.file) or a USB folder, and the tab's names are then
 * compared with expected lists. The tests cover the root listing with its public and USB folders,
 * the category tabs, sorting by size and selection in edit mode. Only the first test sets
 * nas.lacks, and close clears it so it never reaches another test.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenribex.dmcsdk.model.DMSortType;
import com.zenribex.nas.ui.fragment.USBFileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The Files tab: all files (private, public and USB roots), categories, sorting and selection. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowseTest {
    private AppHost host;

    @After
    public void close() {
        // Cleared before the host closes, and cleared even when no host was started.
        System.clearProperty("nas.lacks");
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void allFilesShowsMySpaceThePublicFolderAndUsbDisks() throws Exception {
        // A box without share groups shows its public bucket as a folder of the root.
        System.setProperty("nas.lacks", "MCU_SUPPORT_FLAG,SHARE_GROUP_SUPPORT_FLAG");
        host = AppHost.start();
        AppHost.put(host.myFile("docs/a.txt"), "a");
        AppHost.put(host.myFile("notes.txt"), "notes");
        AppHost.put(host.file("public/shared.txt"), "s");
        AppHost.put(host.file(".usb/usb1/movie.txt"), "m");
        FilesTab files = new FilesTab(host);
        // The root lists the USB disk first, then the user's folder and file; the shared file is
        // not among them.
        assertEquals(Arrays.asList("usb1", "docs", "notes.txt"), files.names());

        files.open("docs");
        assertEquals(Arrays.asList("a.txt"), files.names());
        // Goes back from the folder to the root before the next tap.
        host.click(FilesTab.window(R.id.fw_title_back));
        files.tap(host.app.getString(R.string.DM_All_Folder_Public));
        assertTrue(files.names().contains("shared.txt"));
        // The public folder shows only shared files, so the user's own notes.txt is not there.
        assertFalse(files.names().contains("notes.txt"));
        host.click(FilesTab.window(R.id.fw_title_back));

        // Opening the USB folder switches to USBFileFragment, which lists that disk's files.
        files.open("usb1");
        host.waitForFragment(USBFileFragment.class);
        assertEquals(Arrays.asList("movie.txt"), files.names());
    }

    @Test
    public void categoryTabsListOnlyTheirKind() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("a/song.mp3"), "m");
        AppHost.put(host.myFile("b/clip.mp4"), "v");
        AppHost.put(host.myFile("book.txt"), "t");
        AppHost.put(host.file("public/tune.mp3"), "m");
        FilesTab files = new FilesTab(host);
        files.tap(host.app.getString(R.string.DM_Nav_Music));
        // Music gathers files from any folder and from the public space alike: song.mp3 sits in a/
        // and tune.mp3 in public.
        assertEquals(Arrays.asList("song.mp3", "tune.mp3"), files.names());
        files.tap(host.app.getString(R.string.DM_Nav_Videos));
        assertEquals(Arrays.asList("clip.mp4"), files.names());
        files.tap(host.app.getString(R.string.DM_Nav_Documents));
        assertEquals(Arrays.asList("book.txt"), files.names());
    }

    @Test
    public void sortChosenInTheTitleReordersTheListAndIsKept() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("a.txt"), "12");
        AppHost.put(host.myFile("b.txt"), "1234567890");
        AppHost.put(host.myFile("c.txt"), "12345");
        FilesTab files = new FilesTab(host);
        // The default order is by name.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), files.names());

        host.click(FilesTab.window(R.id.fw_title_text));
        host.click(FilesTab.window(R.id.cb_size_desc));
        // Worked: the sizes are 2, 10 and 5 bytes, so sorting by size descending gives b.txt (10),
        // c.txt (5), a.txt (2). The choice is saved under SORT as the ordinal of SIZE_DES.
        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), files.names());
        assertEquals(DMSortType.SIZE_DES.ordinal(), host.prefs().getInt("SORT", -1));
    }

    @Test
    public void editSelectsRowsAndSelectAllTakesEveryFile() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("a.txt"), "a");
        AppHost.put(host.myFile("b.txt"), "b");
        AppHost.put(host.myFile("c.txt"), "c");
        AppHost.put(host.file(".usb/usb1/x.txt"), "x");
        FilesTab files = new FilesTab(host);

        host.click(FilesTab.window(R.id.fw_btn_edit));
        assertEquals(View.VISIBLE, files.main.findViewById(R.id.fw_task_bar).getVisibility());
        files.task(R.id.task_delete);
        // Delete with nothing selected only shows the warning to select a file.
        assertTrue(FilesTab.texts().contains(host.app.getString(R.string.DM_FileOP_Warn_Select_File)));

        host.click(files.row("a.txt"));
        host.click(files.row("c.txt"));
        assertEquals(2, files.pager().getSelectedFiles().size());
        // The title count is the DM_Navigation_Upload_Num format filled in with the number of
        // selected files.
        assertTrue(FilesTab.texts().contains(String.format(host.app.getString(R.string.DM_Navigation_Upload_Num), "2")));

        host.click(FilesTab.window(R.id.fw_edit_btn_select_all));
        // Select all takes the three files but not the usb1 entry, and a second tap clears the
        // selection.
        assertEquals(3, files.pager().getSelectedFiles().size());
        host.click(FilesTab.window(R.id.fw_edit_btn_select_all));
        assertEquals(0, files.pager().getSelectedFiles().size());
    }
}
