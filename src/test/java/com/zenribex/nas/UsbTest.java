/*
 * Robolectric tests for a box with a USB disk or a camera attached, which the tests create as
 * folders under the host's .usb directory. openUsb signs in and opens a disk from the Files tab;
 * copyToMySpace, openTask and leaveTasks then drive copies and the task screens, and task and
 * nasState read the box's stored state back to check outcomes. The nas.usb.rate property sets a
 * copy rate slow enough that stopping and removal can be tried while a copy runs, and nas.lacks
 * names flags the box is to lack; close clears both and closes the host after each test. A
 * TemporaryFolder gives a fresh disk folder to tests that start the host on a prepared state file.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.PTPBackupActivity;
import com.zenribex.nas.ui.fragment.AllFilesPager;
import com.zenribex.nas.ui.fragment.CopyUSBToMySpaceFragment;
import com.zenribex.nas.ui.fragment.USBFileFragment;
import com.zenribex.nas.ui.fragment.USBTaskDetailFragment;
import com.zenribex.nas.ui.fragment.USBTaskListFragment;
import com.zenribex.nas.ui.fragment.admin.UsbBackupSettingFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** A USB disk or a camera plugged into the box: browsing, copying into my space, its tasks, camera backup and its settings. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {
    /**
     * Each test gets its own temporary folder, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void close() {
        // Cleared so a slow rate or missing features do not carry into later tests.
        System.clearProperty("nas.usb.rate");
        System.clearProperty("nas.lacks");
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void aUsbDiskIsBrowsedAndSafelyRemoved() throws Exception {
        host = AppHost.start();
        AppHost.put(host.file(".usb/KINGSTON/docs/plan.txt"), "the plan");
        // openUsb signs in itself, so the test does not call autoSignIn first.
        View usb = openUsb("KINGSTON");
        host.click(row(usb, "docs"));
        // Opening a folder puts its name in the title; back brings the disk's name again.
        assertEquals("docs", title(usb));
        row(usb, "plan.txt");
        host.click(usb.findViewById(R.id.fw_title_back));
        assertEquals("KINGSTON", title(usb));

        // Tapping the title starts the safe removal, which the dialog's right button confirms.
        host.click(usb.findViewById(R.id.fw_title_text));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals("KINGSTON已安全从设备上移除", ShadowToast.getTextOfLatestToast());
        View files = host.waitForFragment(AllFilesPager.class).getView();
        host.idle();
        assertFalse(AppHost.texts(files).contains("KINGSTON"));
        // After removal the box's state lists the disk under usbUnmounted.
        assertTrue(host.nasState().getAsJsonObject("usbUnmounted").has("KINGSTON"));
    }

    /** A disk whose name is the public folder's leaves the Files tab listing the other disks. */
    @Test
    public void aDiskNamedLikeThePublicFolderLeavesTheOtherDisksBrowsable() throws Exception {
        host = AppHost.start();
        // A disk carrying the public folder's name, placed beside KINGSTON.
        AppHost.put(host.file(".usb/" + host.app.getString(R.string.DM_All_Folder_Public) + "/a.txt"), "a");
        AppHost.put(host.file(".usb/KINGSTON/docs/plan.txt"), "the plan");
        View usb = openUsb("KINGSTON");
        host.click(row(usb, "docs"));
        // row throws if the file is not listed, so reaching plan.txt is the whole check.
        row(usb, "plan.txt");
    }

    @Test
    public void aFileCopiedFromTheDiskArrivesInMySpaceAndItsTaskIsListed() throws Exception {
        host = AppHost.start();
        AppHost.put(host.file(".usb/KINGSTON/docs/plan.txt"), "the plan");
        View usb = openUsb("KINGSTON");
        host.click(row(usb, "docs"));
        copyToMySpace(usb, "plan.txt");
        // Eight bytes of text, which the task total below reports as 8 B.
        assertEquals("the plan", new String(Files.readAllBytes(host.myFile("plan.txt").toPath()), "UTF-8"));

        View detail = openTask(usb);
        // Built from the format string with the count 1 and the size 8 B.
        String total = String.format(host.app.getString(R.string.DM_USB_Import_Total), "1", "8 B");
        assertEquals(total, ((TextView) detail.findViewById(R.id.tv_finishCnt)).getText().toString());
        assertEquals(host.app.getString(R.string.DM_USB_Import_Done), ((TextView) detail.findViewById(R.id.tv_speed)).getText().toString());
        // A finished task shows no cancel button.
        assertFalse(detail.findViewById(R.id.btn_cancel_usb_task).isShown());
        leaveTasks(detail);
        // A finished task is no longer counted as running.
        host.idle();
        // GONE rather than INVISIBLE: the running-task counter is hidden entirely.
        assertEquals(View.GONE, usb.findViewById(R.id.tx_count_red_dot).getVisibility());
    }

    /**
     * A slow USB port: the disk cannot be removed while its copy runs; stopped, the copy ends with what it had.
     * The copy lasts a minute, a second a file, so it still runs however slowly the clicks reach the stop.
     */
    @Test
    public void aRunningCopyKeepsTheDiskInUntilItIsStopped() throws Exception {
        host = AppHost.start();
        for (int i = 1; i <= 60; i++) {
            // Sixty files of 20000 characters each: new char[20000] holds only '\0' characters,
            // all replaced by 'x'.
            AppHost.put(host.file(".usb/KINGSTON/docs/part" + i + ".txt"), new String(new char[20000]).replace('\0', 'x'));
        }
        // Set before the copy starts so that the copy runs at this rate.
        System.setProperty("nas.usb.rate", "20000");
        View usb = openUsb("KINGSTON");
        copyToMySpace(usb, "docs");

        host.click(usb.findViewById(R.id.fw_title_text));
        assertEquals("当前有传输任务正在进行，确定取消所有任务并安全弹出USB设备？", AppHost.text(host.dialog().getWindow().getDecorView(), R.id.dialog_msg));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        // While the copy runs, confirming the removal leaves the disk in and shows a failure
        // toast.
        assertEquals("弹出失败，请重试", ShadowToast.getTextOfLatestToast());

        View detail = openTask(usb);
        host.click(detail.findViewById(R.id.btn_cancel_usb_task));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        // null skips the details' back button; only the task list's back is clicked.
        leaveTasks(null);
        host.until("the copy stopped", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // task reads the box state again on each poll; the wait ends when the first task's
                // state becomes 2.
                return task().get("state").getAsInt() == 2;
            }
        });
        // The task's result is the SDK's task-canceled error code.
        assertEquals(DMErrorCode.DM_ERROR_TASK_CANCELED, task().get("result").getAsInt());
        // Fewer than 60 files arrived: the stopped copy ended with the files it had copied.
        assertTrue(host.myFile("docs").list().length < 60);
    }

    /** On a box whose USB port backs up what is plugged in (it has no import and export), the settings read back. */
    @Test
    public void usbAndCameraBackupSettingsAreReadBackFromTheBox() throws Exception {
        File disk = tmp.newFolder();
        // Both modes are stored as 1 and the switches below read unchecked; after the camera
        // switch is turned on, 0 is stored, so on this box 1 means off.
        AppHost.put(new File(disk, ".nas/state.json"),
                "{\"usbBackupMode\": 1, \"ptpBackupMode\": 1}");
        // Two flag names, comma-separated.
        System.setProperty("nas.lacks", "MCU_SUPPORT_FLAG,USB_IMPORT_AND_EXPORT_SUPPORT_FLAG");
        // startOn uses the prepared folder as the box's disk, so the state file above is in place
        // when the host starts.
        host = AppHost.startOn(disk);
        host.autoSignIn();
        // AdminTest.loggedIn reaches the admin screen, whose view holds the backup settings entry.
        View admin = AdminTest.loggedIn(host).getView();
        host.click(admin.findViewById(R.id.layout_usb_backup_settting));
        View settings = usbSettings();
        assertFalse(((SwitchButton) settings.findViewById(R.id.switch_usb_backup)).isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.switch_ptp_backup)).isChecked());

        host.tap(settings.findViewById(R.id.switch_ptp_backup));
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());
        // Turning the camera switch on stores 0 for ptpBackupMode and leaves usbBackupMode at 1.
        assertEquals(0, host.nasState().get("ptpBackupMode").getAsInt());
        assertEquals(1, host.nasState().get("usbBackupMode").getAsInt());

        // Leaving and reopening the screen checks that the switches are read back from the box,
        // not kept from the last visit.
        host.click(settings.findViewById(R.id.fw_title_back));
        host.click(admin.findViewById(R.id.layout_usb_backup_settting));
        settings = usbSettings();
        assertTrue(((SwitchButton) settings.findViewById(R.id.switch_ptp_backup)).isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.switch_usb_backup)).isChecked());
    }

    @Test
    public void aCameraBackupShowsItsProgressAndIsStopped() throws Exception {
        File disk = tmp.newFolder();
        // Camera backup on (ptpBackupMode 0), the value the settings test stores for on.
        AppHost.put(new File(disk, ".nas/state.json"), "{\"usbBackupMode\": 1, \"ptpBackupMode\": 0}");
        host = AppHost.startOn(disk);
        MainActivity main = host.autoSignIn();
        System.setProperty("nas.usb.rate", "20000");
        // A minute's backup, a second a picture.
        plugCamera("CANON", 60);

        // The yellow bar on the main screen announces the running camera backup.
        final View bar = main.findViewById(R.id.yellow_bar_container);
        host.until("the backup bar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.isShown();
            }
        });
        assertEquals(host.app.getString(R.string.DM_Backup_PTP_Backing_Tips), AppHost.text(bar, R.id.yellow_bar));
        host.click(bar);
        final PTPBackupActivity progress = host.waitFor(PTPBackupActivity.class);
        host.until("the camera's progress", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the list has exactly one camera row and the stop button is shown.
                return ((ListView) progress.findViewById(R.id.listView)).getCount() == 1 && progress.findViewById(R.id.btn_stop).isShown();
            }
        });
        assertTrue(AppHost.texts(progress.findViewById(R.id.listView)).contains("CANON"));

        host.click(R.id.btn_stop);
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        final String interrupted = host.app.getString(R.string.DM_USB_Backup_Interrupt_Tips);
        host.until("the backup shown as interrupted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laid out on each poll so the list's rows show the latest status text.
                AppHost.layout(progress.getWindow().getDecorView());
                return AppHost.texts(progress.findViewById(R.id.listView)).contains(interrupted);
            }
        });
        // Fewer than sixty pictures arrived under the camera's folder in my space.
        assertTrue(host.myFile("CANON/DCIM/100CANON").list().length < 60);
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the USB disk from the Files tab, where the box lists its disks. */
    private View openUsb(String name) {
        host.autoSignIn();
        host.click(R.id.tab_files);
        View files = host.waitForFragment(AllFilesPager.class).getView();
        host.idle();
        // The disk is found among the Files tab's rows by its name.
        host.click(row(files, name));
        View usb = host.waitForFragment(USBFileFragment.class).getView();
        host.idle();
        assertEquals(name, title(usb));
        return usb;
    }

    /** Selects the entry with a long press and copies it to the root of my space. */
    private void copyToMySpace(View usb, String name) {
        // A long press selects the entry; btn_ok then opens the destination picker.
        row(usb, name).performLongClick();
        host.idle();
        host.click(usb.findViewById(R.id.btn_ok));
        View target = host.waitForFragment(CopyUSBToMySpaceFragment.class).getView();
        host.idle();
        // Confirming the picker without opening a folder copies to the root of my space.
        host.click(target.findViewById(R.id.btn_ok));
        assertEquals(host.app.getString(R.string.DM_USB_Export_Set_Succeed), ShadowToast.getTextOfLatestToast());
        // The app returns to the disk listing after the copy is set up.
        host.waitForFragment(USBFileFragment.class);
        host.idle();
    }

    /** Opens the disk's task list from the title bar and the first task's details. */
    private View openTask(View usb) {
        host.click(usb.findViewById(R.id.fw_btn_plus));
        View list = host.waitForFragment(USBTaskListFragment.class).getView();
        host.idle();
        // The first row naming KINGSTON is opened, so openTask works only for that disk.
        host.click(row(list, "KINGSTON"));
        View detail = host.waitForFragment(USBTaskDetailFragment.class).getView();
        host.idle();
        return detail;
    }

    /** Back from the task details (if given) and the task list, whose timers poll the box until then. */
    private void leaveTasks(View detail) {
        // detail is null when the caller has no details screen to leave.
        if (detail != null) {
            host.click(detail.findViewById(R.id.title_back));
        }
        host.click(host.waitForFragment(USBTaskListFragment.class).getView().findViewById(R.id.fw_title_back));
        host.waitForFragment(USBFileFragment.class);
    }

    private View usbSettings() {
        View settings = host.waitForFragment(UsbBackupSettingFragment.class).getView();
        host.idle();
        return settings;
    }

    /** A camera plugged into the box: its folder with pictures under DCIM appears at once under .usb. */
    private void plugCamera(String name, int pictures) throws IOException {
        File camera = tmp.newFolder(name);
        for (int i = 1; i <= pictures; i++) {
            // Names run IMG_0001 to IMG_00060: the index follows a fixed 000, so names are not
            // padded to equal width; each file holds 20000 'p' characters.
            AppHost.put(new File(camera, "DCIM/100" + name + "/IMG_000" + i + ".JPG"), new String(new char[20000]).replace('\0', 'p'));
        }
        // Moving the finished folder puts all pictures under .usb in a single step; Files.move
        // throws if .usb already holds a folder of that name.
        Files.move(camera.toPath(), host.file(".usb/" + name).toPath());
    }

    /** The box's first USB task. */
    private JsonObject task() throws IOException {
        // Throws if the state has no usbTasks array or the array is empty; only the first task is
        // read.
        return host.nasState().getAsJsonArray("usbTasks").get(0).getAsJsonObject();
    }

    private static String title(View screen) {
        // The title shows the current folder or disk name.
        return AppHost.text(screen, R.id.fw_title_text);
    }

    /** The row of the list on screen that shows the text. */
    private static View row(View screen, String text) {
        // Searches the screen's recyclerView when it has one, otherwise its dirView.
        RecyclerView list = (RecyclerView) screen.findViewById(screen.findViewById(R.id.recyclerView) != null ? R.id.recyclerView : R.id.dirView);
        // Layout first so the rows exist as children; only attached rows are searched.
        AppHost.layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed: " + AppHost.texts(list));
    }
}
