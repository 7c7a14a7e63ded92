/*
 * Robolectric tests of the recycle bin screen, reached from the Me tab. Before each test, a.txt,
 * b.txt and c.txt are written into the user's space before sign-in and then deleted in a single
 * SDK call. Every test therefore opens a bin holding those three files. The tests check the bin's
 * list, toasts, the user's space and the .recycle folder of the host disk.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenribex.dmcsdk.model.DMDelete;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.ui.fragment.RecycleBinFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The recycle bin from the Me tab: its list, restoring, deleting forever and emptying it. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    private AppHost host;

    @Before
    public void signIn() throws Exception {
        host = AppHost.start();
        // The files are written before sign-in, so they exist when the session starts.
        AppHost.put(host.myFile("a.txt"), "a");
        AppHost.put(host.myFile("b.txt"), "b");
        AppHost.put(host.myFile("c.txt"), "c");
        host.autoSignIn();
        List<DMFile> files = new ArrayList<>();
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            files.add(new DMFile("/" + name, host.app.getClientUid()));
        }
        // The three files are deleted in order a, b, c with a null listener; the returned code is
        // not checked.
        host.app.getDeviceUser().getStorageService().delete(new DMDelete(files, null));
    }

    @After
    public void close() {
        host.close();
    }

    private RecycleBinFragment openBin() {
        host.click(R.id.tab_me);
        // Opens the bin from the recycle row of the top activity, then idles so the list has
        // loaded.
        host.click(host.top().findViewById(R.id.layout_recycle));
        RecycleBinFragment bin = host.waitForFragment(RecycleBinFragment.class);
        host.idle();
        return bin;
    }

    private static RecyclerView list(RecycleBinFragment bin) {
        RecyclerView list = (RecyclerView) bin.getView().findViewById(R.id.dirView);
        // Lays out the root first so the rows are attached before anything reads them.
        AppHost.layout(list.getRootView());
        return list;
    }

    @Test
    public void listsTheDeletedFilesNewestFirst() {
        RecycleBinFragment bin = openBin();
        List<String> shown = AppHost.texts(list(bin));
        // c.txt, deleted last, must come before a.txt, deleted first.
        assertTrue(shown.toString(), shown.indexOf("c.txt") >= 0 && shown.indexOf("c.txt") < shown.indexOf("a.txt"));
        // The box keeps deleted files as long as the screen's tip says.
        assertTrue(shown.contains(String.format(host.app.getString(R.string.DM_Me_RecycleBin_Tips_File), 15)));
        // The screen's tip is formatted with the string "15", while the row tip above takes the
        // number 15.
        assertTrue(AppHost.texts(bin.getView()).contains(String.format(host.app.getString(R.string.DM_Me_RecycleBin_Tips), "15")));
        assertEquals(View.VISIBLE, bin.getView().findViewById(R.id.btn_clear).getVisibility());
    }

    /** The row of the list that shows the name. */
    private static View row(RecyclerView list, String name) {
        // Searches attached children only, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aTappedFileIsRestoredToItsPlace() {
        RecycleBinFragment bin = openBin();
        host.click(row(list(bin), "b.txt"));
        // Tapping a row offers a restore; the right button confirms it and the file returns to its
        // place.
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertTrue(host.myFile("b.txt").isFile());
        assertFalse(AppHost.texts(list(bin)).contains("b.txt"));
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedFilesAreDeletedForeverAndNothingSelectedIsRefused() {
        RecycleBinFragment bin = openBin();
        // A long press starts selection with a.txt, and a tap adds c.txt; after deleting both,
        // only b.txt is listed and .recycle holds one entry.
        row(list(bin), "a.txt").performLongClick();
        host.idle();
        host.click(row(list(bin), "c.txt"));
        host.click(bin.getView().findViewById(R.id.task_delete));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals(host.app.getString(R.string.DM_Remind_Operate_Delete_Success), ShadowToast.getTextOfLatestToast());
        assertEquals("[b.txt]", names(list(bin)).toString());
        assertEquals(1, new File(host.disk, ".recycle").list().length);

        // The long press selects b.txt and the tap then unselects it, so the restore is refused
        // with a warning and b.txt stays in the bin.
        row(list(bin), "b.txt").performLongClick();
        host.idle();
        host.click(row(list(bin), "b.txt"));
        host.click(bin.getView().findViewById(R.id.task_restore));
        assertEquals(host.app.getString(R.string.DM_FileOP_Warn_Select_File), ShadowToast.getTextOfLatestToast());
        assertFalse(host.myFile("b.txt").exists());
    }

    @Test
    public void emptyingTheBinRemovesEverythingInIt() {
        RecycleBinFragment bin = openBin();
        host.click(bin.getView().findViewById(R.id.btn_clear));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        // After emptying, the empty-state layout shows and .recycle has no entries left.
        assertEquals(View.VISIBLE, bin.getView().findViewById(R.id.emptyRl).getVisibility());
        assertEquals(0, new File(host.disk, ".recycle").list().length);
        assertFalse(host.myFile("a.txt").exists());
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a tv_file_name view are skipped, so the result holds file names only.
            View name = list.getChildAt(i).findViewById(R.id.tv_file_name);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
