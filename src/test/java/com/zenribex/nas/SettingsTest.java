/*
 * Robolectric tests of the screens reached from the Me tab's settings, along with the lab and the
 * Me tab's device name. A host is started before each test and closed after it, and each test
 * signs in on its own. openSettings is the base of the navigation helpers, and openSecurity and
 * openDevice each go through it. draw, dragDown and swipeAway send synthetic MotionEvents to views
 * that have been laid out first. Assertions read the screen, the toasts, the LitePal tables, the
 * shared preferences through host.prefs and SpUtil, the intents recorded in host.outside, and the
 * box's state through host.nasState.
 */
package com.zenribex.nas;

import static com.zenribex.nas.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.suke.widget.SwitchButton;
import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.impl.DecorateUserService;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.MyLabFragment;
import com.zenribex.nas.ui.fragment.NickNameFragment;
import com.zenribex.nas.ui.fragment.settings.AppInfoFragment;
import com.zenribex.nas.ui.fragment.settings.DeviceInfoFragment;
import com.zenribex.nas.ui.fragment.settings.GestureInfoFragment;
import com.zenribex.nas.ui.fragment.settings.SecuritySettingFragment;
import com.zenribex.nas.ui.fragment.settings.SettingsFragment;
import com.zenribex.nas.ui.fragment.settings.TagManagerFragment;
import com.zenribex.nas.ui.widget.gesturelock.GestureLock;
import com.zenribex.nas.util.FileInfoUtils;
import com.zenribex.nas.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings from the Me tab: cache, connection, security, tags, the device, the app, the lab and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;

    @Before
    public void signIn() throws Exception {
        // Only the start happens here. Tests choose how to sign in: one signs in off the LAN, and
        // another must set up fingerprint hardware before signing in.
        host = AppHost.start();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void clearingTheCacheRemovesTheLocalFilesAndTheBackupRecordsOnly() throws Exception {
        host.autoSignIn();
        // A ten-byte file in the external cache directory, which clearing must delete.
        File cached = AppHost.put(new File(host.app.getExternalCacheDir(), "thumb/a.jpg"), "0123456789");
        AppHost.put(new File(host.app.getExternalFilesDir(null), "b.txt"), "01234");
        // A backup task with a backup subtask, plus one upload task. Clearing the cache should
        // remove only the backup records.
        DMTask backup = task(DMTask.DMTask_Backup, "/sdcard/DCIM/a.jpg");
        backup.save();
        new DMSubTask(DMTask.DMTask_Backup, DMTask.DMTask_Public, DMTask.DMTask_Status_Success, DMTask.DMTask_CODE_SUCCESS, 100, 10, 0,
                "/sdcard/DCIM/a.jpg", "/backup/a.jpg").save();
        task(DMTask.DMTask_Upload, "/sdcard/Download/b.txt").save();

        View settings = openSettings();
        // Right after a LAN sign-in, the mode label shows the P2P LAN text.
        assertEquals(host.app.getString(R.string.DM_Settings_Mode_P2P_LAN), text(settings, R.id.tx_mode));
        // The size text is captured before clearing so that the later assertion can prove it
        // changed.
        String before = text(settings, R.id.tx_cache);
        host.click(settings.findViewById(R.id.layout_cache));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertFalse(cached.exists());
        // The database named by the device's auth code stays: the cache left is its size.
        assertTrue(kept().exists());
        // After clearing, the cache text equals the formatted size of the database file alone.
        assertEquals(FileInfoUtils.getLegibilityFileSize(kept().length()), text(settings, R.id.tx_cache));
        assertNotEquals(before, text(settings, R.id.tx_cache));
        // Rows with tasktype "2" must be gone from both tables, while the one row with tasktype
        // "1" stays.
        assertEquals(0, DataSupport.where("tasktype = ?", "2").count(DMTask.class));
        assertEquals(0, DataSupport.where("tasktype = ?", "2").count(DMSubTask.class));
        assertEquals(1, DataSupport.where("tasktype = ?", "1").count(DMTask.class));
    }

    /** The app's database for the box, named by the box's auth code. */
    private File kept() {
        // The database name is built from the AUTHCODE preference. If that preference were missing
        // the path would end in "null.db".
        return new File(host.app.getExternalFilesDir(null), "databases/" + host.prefs().getString("AUTHCODE", null) + ".db");
    }

    /**
     * Builds a task that has not been saved yet, with success status. Callers call save() on it
     * themselves.
     */
    private static DMTask task(int type, String source) {
        DMTask task = new DMTask();
        task.setTaskType(type);
        task.setTaskStatus(DMTask.DMTask_Status_Success);
        task.setTaskSourcePath(source);
        return task;
    }

    @Test
    public void offTheLanTheModeIsWhatTheP2PTunnelReports() throws Exception {
        host.signInOffTheLan();
        // Off the LAN, the app's host is a loopback address rather than the box's own address.
        assertTrue(host.app.getHost().startsWith("127.0.0.1"));
        View settings = openSettings();
        // The settings ask the tunnel; the TUTK stand-in's tunnel runs over the local network.
        assertEquals(host.app.getString(R.string.DM_Settings_Mode_P2P_LAN), text(settings, R.id.tx_mode));
    }

    @Test
    public void aGestureLockIsSetModifiedAndTurnedOff() throws Exception {
        host.autoSignIn();
        String user = host.prefs().getString("REM_PHONE", "");
        View security = openSecurity();
        // The modify-gesture row stays hidden while no gesture lock is set.
        assertFalse(security.findViewById(R.id.layout_modify_gesture).isShown());
        SwitchButton lock = (SwitchButton) security.findViewById(R.id.btn_gesture_allow_switch);
        // Leaving the pad without a pattern turns the switch back off.
        host.tap(lock);
        // Backing out of the pad without drawing anything returns to the security screen.
        host.click(host.waitForFragment(GestureInfoFragment.class).getView().findViewById(R.id.fw_title_back));
        host.waitForFragment(SecuritySettingFragment.class);
        assertFalse(lock.isChecked());

        host.tap(lock);
        View gesture = host.waitForFragment(GestureInfoFragment.class).getView();
        // A three-block stroke is rejected with a toast whose text is formatted with "4".
        draw(gesture, 0, 1, 2);
        assertEquals(String.format(host.app.getString(R.string.DM_Security_Settings_Fingerprint_Tips), "4"), ShadowToast.getTextOfLatestToast());
        // The first valid pattern, 0,1,2,5, asks for confirmation. A different second pattern,
        // 0,1,2,4, asks for a redraw. Repeating 0,1,2,5 then saves the lock and returns to the
        // security screen.
        draw(gesture, 0, 1, 2, 5);
        assertEquals(host.app.getString(R.string.DM_Security_Settings_Draw_Confirm), text(gesture, R.id.tv_gesture_tip));
        draw(gesture, 0, 1, 2, 4);
        assertEquals(host.app.getString(R.string.DM_Security_Settings_Redraw), text(gesture, R.id.tv_gesture_tip));
        draw(gesture, 0, 1, 2, 5);
        host.waitForFragment(SecuritySettingFragment.class);
        // The lock is stored per user under the REM_PHONE value, and the password is the block ids
        // joined by commas.
        assertTrue(SpUtil.getBoolean(user, "GESTURE_LOGIN"));
        assertEquals("0,1,2,5", SpUtil.get(user, "GESTURE_PASSWORD"));
        assertTrue(security.findViewById(R.id.layout_modify_gesture).isShown());

        host.click(security.findViewById(R.id.layout_modify_gesture));
        gesture = host.waitForFragment(GestureInfoFragment.class).getView();
        // In the modify flow, two matching strokes replace the stored password.
        draw(gesture, 6, 3, 0, 1, 2);
        draw(gesture, 6, 3, 0, 1, 2);
        host.waitForFragment(SecuritySettingFragment.class);
        assertEquals("6,3,0,1,2", SpUtil.get(user, "GESTURE_PASSWORD"));

        // Tapping the switch while the lock is on turns it off, stores "" as the password and
        // hides the modify row again.
        host.tap(lock);
        assertFalse(SpUtil.getBoolean(user, "GESTURE_LOGIN"));
        assertEquals("", SpUtil.get(user, "GESTURE_PASSWORD"));
        assertFalse(security.findViewById(R.id.layout_modify_gesture).isShown());
    }

    @Test
    public void fingerprintLoginNeedsAnEnrolledFingerAndAGestureLock() throws Exception {
        // The fingerprint feature and hardware are reported before sign-in, so they are in place
        // when the security screen opens.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(host.app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        host.autoSignIn();
        String user = host.prefs().getString("REM_PHONE", "");
        // A gesture lock is stored directly, without drawing one, because fingerprint login needs
        // one.
        SpUtil.put(user, "GESTURE_LOGIN", true);
        SpUtil.put(user, "GESTURE_PASSWORD", "0,1,2,5");
        View security = openSecurity();
        SwitchButton fingerprint = (SwitchButton) security.findViewById(R.id.btn_fingerprint_allow_switch);

        // With no finger enrolled, the tap shows the unset toast, launches the system settings
        // intent (the last one recorded in host.outside) and leaves the switch and the preference
        // off.
        host.tap(fingerprint);
        assertEquals(host.app.getString(R.string.DM_Unlock_Fingerprint_Unset), ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.SETTINGS", host.outside.get(host.outside.size() - 1).getAction());
        assertFalse(fingerprint.isChecked());
        assertFalse(SpUtil.getBoolean(user, "FINGERPRINT_LOGIN"));

        // Once one finger is enrolled, the switch turns fingerprint login on and then off again.
        fingerprints.setDefaultFingerprints(1);
        host.tap(fingerprint);
        assertTrue(SpUtil.getBoolean(user, "FINGERPRINT_LOGIN"));
        host.tap(fingerprint);
        assertFalse(SpUtil.getBoolean(user, "FINGERPRINT_LOGIN"));
    }

    @Test
    public void tagsAreReorderedAndRemovedAndKeptOnLeaving() throws Exception {
        host.autoSignIn();
        host.click(openSettings().findViewById(R.id.layout_tag));
        RecyclerView list = (RecyclerView) host.waitForFragment(TagManagerFragment.class).getView().findViewById(R.id.recyclerView);
        // The list starts in the order of the tag_text array. The assertions below use five
        // entries, indices 0 to 4.
        List<String> tags = Arrays.asList(host.app.getResources().getStringArray(R.array.tag_text));
        assertEquals(tags, shown(list));

        // Dragging row 0 down by one row swaps it with row 1.
        dragDown(list, 0);
        assertEquals(Arrays.asList(tags.get(1), tags.get(0), tags.get(2), tags.get(3), tags.get(4)), shown(list));
        // Swiping away row 4, the last one, removes it from the list.
        swipeAway(list, 4);
        assertEquals(Arrays.asList(tags.get(1), tags.get(0), tags.get(2), tags.get(3)), shown(list));
        // The order is saved only when the screen is left. SAVE_TAGS then holds the remaining
        // tags, each followed by "#".
        host.top().onBackPressed();
        host.idle();
        assertEquals(tags.get(1) + "#" + tags.get(0) + "#" + tags.get(2) + "#" + tags.get(3) + "#", host.prefs().getString("SAVE_TAGS", null));
    }

    @Test
    public void theDeviceScreenShowsTheBoxAndRenamesIt() throws Exception {
        host.autoSignIn();
        View device = openDevice();
        // The expected name and firmware version are read from the box's state, not written into
        // the test.
        String name = host.nasState().get("deviceName").getAsString();
        assertEquals(name, text(device, R.id.tx_device_nickname));
        assertEquals(host.nasState().get("fwVersion").getAsString(), text(device, R.id.tx_fw));
        assertEquals(System.getProperty("nas.host", "127.0.0.2"), text(device, R.id.tx_ip));
        // The MCU row is not shown for this box.
        assertFalse(device.findViewById(R.id.layout_mcu).isShown());

        host.click(device.findViewById(R.id.layout_nickname));
        View form = host.waitForFragment(NickNameFragment.class).getView();
        AppHost.type(form, R.id.et_input, "Attic");
        // On the nickname form, fw_edit_btn_select_all is the save button, and the rename reaches
        // the box's deviceName.
        host.click(form.findViewById(R.id.fw_edit_btn_select_all));
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());
        assertEquals("Attic", host.nasState().get("deviceName").getAsString());
        host.top().onBackPressed();
        host.waitForFragment(DeviceInfoFragment.class);
        host.idle();
        // Back on the device screen the new name shows. The Me tab then shows the REM_DEVICE value
        // followed by the name in parentheses.
        assertEquals("Attic", text(device, R.id.tx_device_nickname));
        String remembered = host.prefs().getString("REM_DEVICE", null);
        assertEquals(String.format(host.app.getString(R.string.DM_Me_Device_Name), remembered + "(Attic)"),
                text(host.findFragment(MeFragment.class).getView(), R.id.tx_device_name));
    }

    @Test
    public void switchingDeviceLeavesTheBoxForTheConnectScreen() throws Exception {
        host.autoSignIn();
        host.click(openDevice().findViewById(R.id.layout_switch_device));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        // Waiting a second on the clock lets delayed work run before the test waits for
        // ConnectActivity.
        host.idleFor(1000);
        host.waitFor(ConnectActivity.class);
        // Leaving the box clears the AUTHID preference and the app's device user.
        assertEquals(null, host.prefs().getString("AUTHID", null));
        assertEquals(null, host.app.getDeviceUser());
    }

    @Test
    public void unbindingTheBoxRemovesItFromTheAccount() throws Exception {
        host.autoSignIn();
        host.click(openDevice().findViewById(R.id.layout_unbind_device));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        host.idleFor(1000);
        host.waitFor(ConnectActivity.class);
        // The bound list is asked from the cloud with a new token for this account's area, phone
        // and password, independent of the app's session.
        List<DMDevice> bound = NasHost.bound(new DecorateUserService(NasHost.accessToken(host.area, host.phone, host.password)));
        assertTrue(bound.isEmpty());
    }

    @Test
    public void theAppScreenChecksForUpdatesAndOpensThePolicy() throws Exception {
        host.autoSignIn();
        host.click(openSettings().findViewById(R.id.layout_app));
        View app = host.waitForFragment(AppInfoFragment.class).getView();
        // The version text is "v" followed by the package's versionName.
        assertEquals("v" + host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName, text(app, R.id.tx_app_version));
        host.click(app.findViewById(R.id.layout_ota));
        // Checking for updates shows the no-update toast.
        assertEquals(host.app.getString(R.string.DM_Remind_Set_NoUpdate), ShadowToast.getTextOfLatestToast());
        host.click(app.findViewById(R.id.tx_policy));
        WebActivity web = host.waitFor(WebActivity.class);
        assertEquals(host.app.getString(R.string.DM_Policy_Title), web.getIntent().getStringExtra("TITLE"));
        // The policy page is opened in WebActivity with a URL ending in "?contentOnly".
        assertTrue(web.getIntent().getStringExtra("URL").endsWith("?contentOnly"));
    }

    @Test
    public void theLabOpensItsNotesAndTheShareGuide() throws Exception {
        host.autoSignIn();
        host.click(R.id.tab_me);
        host.click(host.waitForFragment(MeFragment.class).getView().findViewById(R.id.layout_lab));
        View lab = host.waitForFragment(MyLabFragment.class).getView();
        host.click(lab.findViewById(R.id.layout_share));
        assertEquals(host.app.getString(R.string.DM_Me_Lab_Function_Share), host.waitFor(WebActivity.class).getIntent().getStringExtra("TITLE"));
        // The web activity is finished so the lab screen is on top again before the next tap.
        host.top().finish();
        host.idle();
        host.click(lab.findViewById(R.id.tx_policy));
        assertEquals(host.app.getString(R.string.DM_Me_Lab_Notes_Title), host.waitFor(WebActivity.class).getIntent().getStringExtra("TITLE"));
    }

    @Test
    public void helpAndFeedbackHasNoServiceHere() throws Exception {
        host.autoSignIn();
        host.click(openSettings().findViewById(R.id.layout_help));
        // Tapping help leaves SettingsFragment on top. The test then expects a log line under the
        // FeedbackAPI tag.
        assertTrue(host.topFragment() instanceof SettingsFragment);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FeedbackAPI")) {
            // With |=, the flag stays true once any one log item matches.
            logged |= item.msg.contains("not opened");
        }
        assertTrue(logged);
    }

    // ------------------------------------------------------------------ helpers

    private View openSettings() {
        // Every helper begins from the Me tab, so callers may use it from any tab.
        host.click(R.id.tab_me);
        host.click(host.waitForFragment(MeFragment.class).getView().findViewById(R.id.layout_settings));
        View settings = host.waitForFragment(SettingsFragment.class).getView();
        // Idling lets the new screen finish loading before its views are read.
        host.idle();
        return settings;
    }

    private View openSecurity() {
        // This goes through openSettings, so each call walks the whole way in from the Me tab.
        host.click(openSettings().findViewById(R.id.layout_security));
        View security = host.waitForFragment(SecuritySettingFragment.class).getView();
        host.idle();
        return security;
    }

    private View openDevice() {
        // Like openSecurity, this starts over from the Me tab each time.
        host.click(openSettings().findViewById(R.id.layout_device));
        View device = host.waitForFragment(DeviceInfoFragment.class).getView();
        host.idle();
        return device;
    }

    /** Draws a pattern with one stroke through the blocks of the gesture pad, by their ids. */
    private void draw(View screen, int... blocks) {
        // The pad's child at index n is block n, so a stroke is given as child indexes.
        GestureLock pad = (GestureLock) screen.findViewById(R.id.gesture_lock);
        // Laying out first gives the blocks real bounds. Without it every centre would be 0,0.
        AppHost.layout(pad.getRootView());
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < blocks.length; i++) {
            View block = pad.getChildAt(blocks[i]);
            float x = block.getLeft() + block.getWidth() / 2f;
            float y = block.getTop() + block.getHeight() / 2f;
            // All events share the down time t and are 50 ms apart. The first block gets DOWN and
            // the rest get MOVE. For 0,1,2,5 that gives DOWN at t and MOVEs at t+50, t+100 and
            // t+150.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == blocks.length - 1) {
                // UP comes at the last block, 50 ms after its MOVE, which is t+200 for four
                // blocks, and ends the single stroke.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idling lets the pad's result reach the screen, whether that is a tip, a toast or leaving
        // the screen.
        host.idle();
    }

    /**
     * Collects the texts of every attached row, row by row in child order.
     */
    private static List<String> shown(RecyclerView list) {
        AppHost.layout(list.getRootView());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.addAll(AppHost.texts(list.getChildAt(i)));
        }
        return out;
    }

    /** Presses the row long, then drags it down by one row and lets go. */
    private void dragDown(RecyclerView list, int position) {
        AppHost.layout(list.getRootView());
        View row = list.getChildAt(position);
        // Touches the horizontal middle of the row at its vertical centre, in the list's
        // coordinates.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for 800 ms exceeds the platform's long-press timeout, so the list starts a
        // drag instead of a scroll.
        host.idleFor(800);
        for (int i = 1; i <= 10; i++) {
            // Ten steps, 20 ms apart, move the finger 1.2 row heights down, past the middle of the
            // next row, so the two rows swap.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 1.2f * i / 10, 0));
            host.idleFor(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.2f, 0));
        // The second of idle time lets the drop animation and the list update finish before the
        // rows are read.
        host.idleFor(1000);
    }

    /** Swipes the row off towards the start edge. */
    private void swipeAway(RecyclerView list, int position) {
        AppHost.layout(list.getRootView());
        View row = list.getChildAt(position);
        // Starts at 90% of the row's width and moves left by 85% of the width in ten steps 10 ms
        // apart. The swipe is quick and long enough to dismiss the row.
        float x = row.getWidth() * 0.9f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - row.getWidth() * 0.85f * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth() * 0.85f, y, 0));
        // Waits for the swipe-out animation and the row's removal.
        host.idleFor(1000);
    }
}
