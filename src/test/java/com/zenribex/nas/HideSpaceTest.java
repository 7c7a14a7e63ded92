/*
 * Tests the hidden space reached from the Me tab. @Before starts the host and signs in with a
 * stored account. hideSpaceOn and hideSpaceWith set up the space by calling the SDK's IHideSpace
 * directly: their listener writes "ok" or a failure code into an AtomicReference, which awaitOk
 * polls through host.until. The app is then restarted so the Me tab shows the space's row. The
 * tests act through dialogs, the popup and the task bar, and check the results in files under the
 * host's storage (.hide/1, .recycle, .nas/state.json, .nas/outbox.txt). The transfer service
 * exists only in the download test and is destroyed in @After.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.ui.fragment.CopyToFragment;
import com.zenribex.nas.ui.activity.FindPwdActivity;
import com.zenribex.txtviewer.ReadActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.HideSpaceFragment;
import com.zenribex.nas.ui.fragment.MeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The hidden space from the Me tab: its password, entering, browsing and operating, leaving, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class HideSpaceTest {
    /**
     * At seven characters this is accepted, while the five-character "12345" in the first test
     * gets the length error.
     */
    private static final String PASSWORD = "secret1";
    private AppHost host;
    /** The transfer service MainFragment starts; the host creates no service by itself. */
    private ServiceController<FileTaskService> transfers;

    @Before
    public void signIn() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
    }

    @After
    public void close() {
        // The service is built only by the download test, so it is null elsewhere.
        if (transfers != null) {
            transfers.destroy();
        }
        host.close();
    }

    /**
     * The hidden space switched on as "move to hidden space" does (its password not set yet), and
     * the app started again so that the Me tab shows its row.
     */
    private void hideSpaceOn() {
        // The answer arrives through the listener, so the method waits for it before the restart
        // reads the new state.
        final AtomicReference<String> done = new AtomicReference<>();
        IHideSpace hideSpace = host.app.getDeviceUser().getStorageService().getHideSpace();
        hideSpace.setEnable(listener(done));
        awaitOk(done);
        host.restart();
        host.waitFor(MainActivity.class);
        host.click(R.id.tab_me);
    }

    /** As hideSpaceOn, with the password set already (as after a first entry) and files in it. */
    private void hideSpaceWith(String... files) throws Exception {
        // Each file holds "hidden " followed by its name, which the download test compares against
        // later.
        for (String name : files) {
            AppHost.put(host.file(".hide/1/" + name), "hidden " + name);
        }
        final AtomicReference<String> done = new AtomicReference<>();
        // The password is set before hideSpaceOn because hideSpaceOn ends with the restart and the
        // Me tab, so everything has to be in place before that.
        host.app.getDeviceUser().getStorageService().getHideSpace().setPassword(PASSWORD, listener(done));
        awaitOk(done);
        hideSpaceOn();
    }

    /**
     * Each outcome writes a distinct value, so awaitOk can both tell when the answer came and
     * which answer it was.
     */
    private static IHideSpace.HideSpaceSetListener listener(final AtomicReference<String> done) {
        return new IHideSpace.HideSpaceSetListener() {
            @Override
            public void onSetSuccess() {
                done.set("ok");
            }

            @Override
            public void onSetFailed(int errorCode) {
                done.set("failed " + errorCode);
            }
        };
    }

    /**
     * Polls only for any answer at all; the assertion that follows turns "failed <code>" into a
     * failure message that shows the code.
     */
    private void awaitOk(final AtomicReference<String> done) {
        host.until("the hidden space's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() != null;
            }
        });
        assertEquals("ok", done.get());
    }

    private View meRow(int id) {
        return host.findFragment(MeFragment.class).getView().findViewById(id);
    }

    private void typeIn(Dialog dialog, int id, String text) {
        AppHost.type(dialog.getWindow().getDecorView(), id, text);
    }

    /** Taps the hidden-space row and logs in with the password (already set). */
    private HideSpaceFragment enter() {
        // With the password already set, the row opens the login dialog with the admin password
        // field instead of the set-password dialog.
        host.click(meRow(R.id.layout_hidespace));
        typeIn(host.dialog(), R.id.et_admin_password, PASSWORD);
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        return host.waitForFragment(HideSpaceFragment.class);
    }

    @Test
    public void firstEntrySetsThePasswordThenLogsInAndAWrongOneIsRefused() throws Exception {
        hideSpaceOn();
        host.click(meRow(R.id.layout_hidespace));
        Dialog set = host.dialog();
        // Two matching five-character entries are refused with the length error, and the dialog
        // stays open for another try.
        typeIn(set, R.id.et_password, "12345");
        typeIn(set, R.id.et_password_confirm, "12345");
        host.click(set.findViewById(R.id.btn_dialog_right));
        assertEquals(host.app.getString(R.string.DM_Private_Password_Length_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isShowing());
        typeIn(set, R.id.et_password, PASSWORD);
        typeIn(set, R.id.et_password_confirm, PASSWORD);
        host.click(set.findViewById(R.id.btn_dialog_right));
        assertFalse(set.isShowing());
        // The password is kept as a hash in the box's state file; only the key's presence is
        // checked.
        assertTrue(new String(Files.readAllBytes(host.file(".nas/state.json").toPath()), StandardCharsets.UTF_8).contains("hidePasswordHash"));

        // Once the password is set, the dialog now on screen is a new login dialog, and it stays
        // open on a wrong password.
        Dialog login = host.dialog();
        typeIn(login, R.id.et_admin_password, "wrong-one");
        host.click(login.findViewById(R.id.btn_dialog_right));
        assertEquals(host.app.getString(R.string.DM_Login_Prompt_Password_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertNull(host.findFragment(HideSpaceFragment.class));

        typeIn(login, R.id.et_admin_password, PASSWORD);
        host.click(login.findViewById(R.id.btn_dialog_right));
        assertFalse(login.isShowing());
        assertNotNull(host.waitForFragment(HideSpaceFragment.class));
    }

    /** Long-presses the row (edit mode, the row selected) and taps the task bar's button. */
    private void selectAndTap(HideSpaceFragment hide, String name, int task) {
        // The long press starts edit mode with the row selected, and idle lets the task bar appear
        // before its button is tapped.
        AppHost.row(hide.getView(), name).performLongClick();
        host.idle();
        host.click(hide.getView().findViewById(task));
    }

    /** The "more" popup's entry with the id, for the file selected. */
    private void more(HideSpaceFragment hide, String name, int entry) {
        selectAndTap(hide, name, R.id.task_more);
        // The More entries live in a popup window outside the fragment's views, so the latest
        // popup is taken from the shadow application.
        host.click(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(entry));
    }

    @Test
    public void hiddenFilesAreListedOpenedRenamedTaggedAndDetailed() throws Exception {
        hideSpaceWith("diary.txt", "plan.txt");
        HideSpaceFragment hide = enter();
        host.click(AppHost.row(hide.getView(), "diary.txt"));
        host.until("the reader", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.top() instanceof ReadActivity;
            }
        });
        // Closing the reader and idling returns to the hidden space list for the steps that
        // follow.
        host.top().finish();
        host.idle();

        more(hide, "plan.txt", R.id.tx_rename);
        // Only the base name is typed; the file becomes plan-b.txt, so the extension is kept.
        typeIn(host.dialog(), R.id.et_dialog_content, "plan-b");
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertTrue(host.file(".hide/1/plan-b.txt").isFile());
        assertFalse(host.file(".hide/1/plan.txt").exists());
        // Looks the renamed row up in the list on screen.
        AppHost.row(hide.getView(), "plan-b.txt");

        more(hide, "plan-b.txt", R.id.tx_tag);
        Dialog tags = host.dialog();
        // Add opens a second dialog for the tag's name over the tags dialog; the tags dialog's
        // left button then closes it.
        host.click(tags.findViewById(R.id.tx_add));
        typeIn(host.dialog(), R.id.et_dialog_content, "private");
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        host.click(tags.findViewById(R.id.btn_dialog_left));
        // Tags are saved in the box's state file, so the new tag's text appears there.
        assertTrue(new String(Files.readAllBytes(host.file(".nas/state.json").toPath()), StandardCharsets.UTF_8).contains("private"));

        more(hide, "plan-b.txt", R.id.tx_detail);
        Dialog detail = host.dialog();
        assertEquals("plan-b.txt", ((TextView) detail.findViewById(R.id.attribute_name)).getText().toString());
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("private"));
    }

    @Test
    public void hiddenFilesAreMovedOutDeletedAndDownloaded() throws Exception {
        hideSpaceWith("a.txt", "b.txt", "c.txt");
        HideSpaceFragment hide = enter();
        selectAndTap(hide, "a.txt", R.id.task_moveout);
        CopyToFragment to = host.waitForFragment(CopyToFragment.class);
        // idle lets the destination picker finish its work before OK is tapped.
        host.idle();
        // OK moves the file to the picker's current folder, which is where host.myFile then finds
        // a.txt.
        host.click(to.getView().findViewById(R.id.btn_ok));
        host.waitForFragment(HideSpaceFragment.class);
        assertTrue(host.myFile("a.txt").isFile());
        assertFalse(host.file(".hide/1/a.txt").exists());

        selectAndTap(hide, "b.txt", R.id.task_delete);
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertFalse(host.file(".hide/1/b.txt").exists());
        // Into the recycle bin, as the delete dialog tells.
        assertEquals(1, host.file(".recycle").list().length);
        // The deleted file's name is gone from the list texts.
        assertFalse(AppHost.texts(hide.getView()).contains("b.txt"));

        // The download needs the transfer service; startCommand passes no flags and start id 1.
        transfers = Robolectric.buildService(FileTaskService.class).create().startCommand(0, 1);
        selectAndTap(hide, "c.txt", R.id.task_download);
        // The host's network is a mobile one: the app asks whether to download now.
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        // The copy lands in the download folder that FileOperationHelper reports, under the same
        // name.
        final File download = new File(FileOperationHelper.getInstance().getDownloadPath(), "c.txt");
        host.until("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return download.isFile();
            }
        });
        // The content matches what hideSpaceWith wrote for c.txt.
        assertEquals("hidden c.txt", new String(Files.readAllBytes(download.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void leavingAsksForThePasswordAgain() throws Exception {
        hideSpaceWith("a.txt");
        HideSpaceFragment hide = enter();
        // Logging out removes the fragment and goes back to the Me tab, and the row asks for the
        // password again.
        host.click(hide.getView().findViewById(R.id.btn_logout));
        assertFalse(hide.isAdded());
        assertNotNull(host.findFragment(MeFragment.class));
        host.click(meRow(R.id.layout_hidespace));
        assertNotNull(host.dialog().findViewById(R.id.et_admin_password));
        // The box closed the hidden space: its files are not listed any more.
        final AtomicReference<String> listed = new AtomicReference<>();
        // The first page (index 0, up to 100 entries) of the space's root is asked for directly
        // through the SDK, so the check does not depend on the UI.
        host.app.getDeviceUser().getStorageService().getHideSpace().getFilePage(new DMFile("/", host.app.getHideSpaceUid()), 0, 100,
                host.app.getSortType(), new IHideSpace.HideSpaceFilePageListener() {
                    @Override
                    public void onGetSuccess(DMFilePage filePage) {
                        listed.set("listed");
                    }

                    @Override
                    public void onGetFailed(int errorCode) {
                        listed.set("refused");
                    }
                });
        // idle lets the listener run before its answer is read.
        host.idle();
        assertEquals("refused", listed.get());
    }

    /** The box "texts" its code to its outbox; a wrong code is refused, the one sent sets the new password. */
    @Test
    public void forgottenPasswordIsResetWithTheCodeTheBoxSent() throws Exception {
        // Called with no files, so only the password is set before the restart.
        hideSpaceWith();
        host.click(meRow(R.id.layout_hidespace));
        host.click(host.dialog().findViewById(R.id.tv_forget_password));
        FindPwdActivity find = host.waitFor(FindPwdActivity.class);
        host.click(find.findViewById(R.id.btn_verify));
        assertEquals(host.app.getString(R.string.DM_About_Remind_Send_Done), ShadowToast.getTextOfLatestToast());
        // The outbox line holds the phone number, then the code, separated by one space; trimming
        // drops the trailing line break.
        String[] sent = new String(Files.readAllBytes(host.file(".nas/outbox.txt").toPath()), StandardCharsets.UTF_8).trim().split(" ");
        assertEquals(host.phone, sent[0]);

        AppHost.type(find.getWindow().getDecorView(), R.id.et_password, "newpass1");
        // Without a code, the first confirm asks for one. With a code that has a digit added and
        // passwords that differ, the mismatch is reported; once the passwords match, the wrong
        // code fails and the screen stays.
        AppHost.type(find.getWindow().getDecorView(), R.id.et_confirm_password, "newpass2");
        host.click(R.id.btn_confirm);
        assertEquals(host.app.getString(R.string.DM_Login_Remind_Enter_Validation_Code), ShadowToast.getTextOfLatestToast());
        AppHost.type(find.getWindow().getDecorView(), R.id.et_verify_code, sent[1] + "0");
        host.click(R.id.btn_confirm);
        assertEquals(host.app.getString(R.string.DM_Login_Prompt_Password_Not_Match), ShadowToast.getTextOfLatestToast());
        AppHost.type(find.getWindow().getDecorView(), R.id.et_confirm_password, "newpass1");
        host.click(R.id.btn_confirm);
        assertEquals(host.app.getString(R.string.DM_SetUI_Failed_Operation), ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
        // Only the code that was sent, with matching passwords, succeeds and closes the screen.
        AppHost.type(find.getWindow().getDecorView(), R.id.et_verify_code, sent[1]);
        host.click(R.id.btn_confirm);
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        assertTrue(find.isFinishing());

        // After idle the login dialog is showing again, and the new password opens the space.
        host.idle();
        typeIn(host.dialog(), R.id.et_admin_password, "newpass1");
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertNotNull(host.waitForFragment(HideSpaceFragment.class));
    }
}
