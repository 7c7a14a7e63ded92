/*
 * Drives the admin's device-settings page through the app in a Robolectric run and checks each
 * change three ways: the toast or dialog the app shows, the box's state read back as JSON through
 * host.nasState(), and the page's own labels or switches. Each test starts from a fresh host that
 * signIn has signed in, and close shuts it down afterwards. open walks from the admin menu into
 * the settings page. reopen leaves the page and enters it again, so the page is filled by a new
 * read, which shows the value was stored on the box rather than kept in the view. Sub-pages are
 * reached by clicking a row and waiting for their fragment, then idling so the box's answers
 * arrive before any assert.
 */
package com.zenribex.nas;

import static com.zenribex.nas.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.ui.fragment.admin.AdministratorFragment;
import com.zenribex.nas.ui.fragment.admin.DeviceSambaSettingFragment;
import com.zenribex.nas.ui.fragment.admin.DeviceSettingFragment;
import com.zenribex.nas.ui.fragment.admin.DeviceSleepFragment;
import com.zenribex.nas.ui.fragment.admin.RebootDeviceFragment;
import com.zenribex.nas.ui.fragment.admin.TimerSetFragment;
import com.zenribex.nas.ui.fragment.admin.TimezoneFragment;
import com.zenribex.nas.ui.widget.dialog.UDiskTextViewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The admin's device settings: each setting is set on the box, read back from it and shown. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {
    /**
     * A new AppHost for each test, so no box or app state carries over from one test to the next.
     */
    private AppHost host;

    @Before
    public void signIn() throws Exception {
        host = AppHost.start();
        // Tests assume this sign-in has finished; open() goes on from here through
        // AdminTest.loggedIn.
        host.autoSignIn();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void remoteAndLanBindingAreAllowedOrForbiddenOnTheBox() throws Exception {
        View settings = open();
        // One tap on each switch is expected to forbid binding. The toast is checked after the
        // first tap, before the second tap can produce a newer one.
        host.tap(settings.findViewById(R.id.btn_remote_bind_allow_switch));
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());
        host.tap(settings.findViewById(R.id.btn_local_bind_allow_switch));
        // The box state is read only after both taps, so it must show both flags stored as off.
        JsonObject nas = host.nasState();
        assertFalse(nas.get("remoteBind").getAsBoolean());
        assertFalse(nas.get("lanBind").getAsBoolean());

        // reopen builds the page from a new read, so switches that are off here show that the box
        // holds the setting.
        settings = reopen();
        assertFalse(isOn(settings, R.id.btn_remote_bind_allow_switch));
        assertFalse(isOn(settings, R.id.btn_local_bind_allow_switch));
    }

    /** The page is left before the box answers (NasHost.async holds its io work until then). */
    @Test
    public void aBindSettingAnsweredAfterThePageIsLeftIsToldDone() throws Exception {
        final View settings = open();
        // The tap, leaving the page and the first idle all run inside the async block, so the page
        // is gone before the box's answer is let through.
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                host.tap(settings.findViewById(R.id.btn_remote_bind_allow_switch));
                host.top().onBackPressed();
                host.idle();
            }
        });
        // Only this idle lets the held answer arrive, and by then the settings page has already
        // been left.
        host.idle();
        // Even with the page gone, the success toast must appear, the box must have the flag off,
        // and the admin menu must stay on top, so a late answer is neither lost nor reopens the
        // page.
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());
        assertFalse(host.nasState().get("remoteBind").getAsBoolean());
        assertTrue(host.topFragment() instanceof AdministratorFragment);
    }

    @Test
    public void autoPowerOnIsSwitchedOnTheBox() throws Exception {
        // One tap turns auto power-on on. The switch on the reopened page confirms that the box
        // kept it.
        host.tap(open().findViewById(R.id.btn_self_boot_switch));
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());
        assertTrue(host.nasState().get("selfStart").getAsBoolean());
        assertTrue(isOn(reopen(), R.id.btn_self_boot_switch));
    }

    @Test
    public void theFaceServiceIsTurnedOnAfterAWarningAndOffAtOnce() throws Exception {
        View settings = open();
        // Turning the face service on asks first: the warning dialog appears and the box stays off
        // until its left button is clicked.
        host.tap(settings.findViewById(R.id.btn_face_service_switch));
        assertTrue(host.dialog() instanceof UDiskTextViewDialog);
        assertFalse(host.nasState().get("faceEnable").getAsBoolean());
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        assertTrue(host.nasState().get("faceEnable").getAsBoolean());
        assertTrue(isOn(reopen(), R.id.btn_face_service_switch));

        // The reopened page is a new view, so the switch is found through the current
        // DeviceSettingFragment rather than through the old settings view.
        host.tap(host.findFragment(DeviceSettingFragment.class).getView().findViewById(R.id.btn_face_service_switch));
        // Turning the service off shows no warning and takes effect at once.
        assertFalse(host.dialog() instanceof UDiskTextViewDialog);
        assertFalse(host.nasState().get("faceEnable").getAsBoolean());
    }

    @Test
    public void theDiskSleepTimeIsSetOnTheBoxAndShown() throws Exception {
        View settings = open();
        // The box starts with sleep set to never, and the sleep page has that choice marked.
        assertEquals(host.app.getString(R.string.DM_Admin_Set_Sleep_Never), text(settings, R.id.tx_sleep_time));
        host.click(settings.findViewById(R.id.layout_device_sleep));
        View sleep = host.waitForFragment(DeviceSleepFragment.class).getView();
        assertTrue(sleep.findViewById(R.id.cb_never).isSelected());
        // Choosing 30 minutes only marks it. The box changes when OK is clicked, and sleepMinutes
        // then holds 30.
        host.click(sleep.findViewById(R.id.cb_30));
        host.click(sleep.findViewById(R.id.btn_ok));
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        assertEquals(30, host.nasState().get("sleepMinutes").getAsLong());

        // Back on the settings page, the view captured before leaving is used again, so its label
        // must have been refreshed on return.
        host.top().onBackPressed();
        host.idle();
        assertEquals(host.app.getString(R.string.DM_Admin_Set_Sleep_30min), text(settings, R.id.tx_sleep_time));
    }

    @Test
    public void sambaIsSwitchedOnTheBoxAndShown() throws Exception {
        View settings = open();
        host.click(settings.findViewById(R.id.layout_samba_settings));
        View samba = host.waitForFragment(DeviceSambaSettingFragment.class).getView();
        // The idle lets the page's read of the share details finish before its text is checked.
        host.idle();
        // How to reach the share: the box's LAN address.
        assertTrue(text(samba, R.id.tv_samba_info).contains(System.getProperty("nas.host", "127.0.0.2")));
        host.tap(samba.findViewById(R.id.btn_bind_allow_switch));
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());
        assertTrue(host.nasState().get("samba").getAsBoolean());

        // The status label on the page returned to must show samba as enabled.
        host.top().onBackPressed();
        host.idle();
        assertEquals(host.app.getString(R.string.DM_Settings_Enable), text(settings, R.id.tx_samba_status));
    }

    @Test
    public void scheduledPowerOnIsSwitchedAndTimedOnTheBox() throws Exception {
        View settings = open();
        host.click(settings.findViewById(R.id.layout_timer_switch));
        View timer = host.waitForFragment(TimerSetFragment.class).getView();
        // The detail rows stay hidden while scheduled power-on is off, and they appear once the
        // switch turns it on.
        host.idle();
        assertFalse(timer.findViewById(R.id.layout_detail).isShown());
        host.tap(timer.findViewById(R.id.btn_switch));
        assertTrue(host.nasState().get("timerSwitch").getAsBoolean());
        assertTrue(timer.findViewById(R.id.layout_detail).isShown());

        host.click(timer.findViewById(R.id.layout_timer_on));
        TimePickerDialog picker = (TimePickerDialog) host.dialog();
        // Worked: 7 h 30 min is 7 × 3600 + 30 × 60 = 27000, the first value stored under key "1"
        // of timers.
        picker.updateTime(7, 30);
        host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Seconds after midnight, repeated every day (0).
        assertEquals("[27000,0]", host.nasState().getAsJsonObject("timers").get("1").toString());
        assertEquals("07:30", text(timer, R.id.tv_timer_on));

        // Leaving and coming back shows the times are read from the box: the on time returns as
        // 07:30, the off time stays unset and the repeat reads every day.
        host.top().onBackPressed();
        host.idle();
        assertEquals(host.app.getString(R.string.DM_Settings_Enable), text(settings, R.id.tx_timer_status));
        host.click(settings.findViewById(R.id.layout_timer_switch));
        timer = host.waitForFragment(TimerSetFragment.class).getView();
        host.idle();
        assertEquals("07:30", text(timer, R.id.tv_timer_on));
        assertEquals(host.app.getString(R.string.DM_Me_PerCenter_Unset), text(timer, R.id.tv_timer_off));
        assertEquals(host.app.getString(R.string.DM_Admin_Set_Timed_Everyday), text(timer, R.id.timer_repeat));
    }

    @Test
    public void aTimeZoneIsPickedFromTheBoxListAndSetOnIt() throws Exception {
        // Picks whichever of two zones the box does not hold now, so the change is always visible:
        // a box on Tokyo gets Cairo, and any other box gets Tokyo.
        String zone = "Asia/Tokyo".equals(host.nasState().get("timezone").getAsString()) ? "Africa/Cairo" : "Asia/Tokyo";
        View settings = open();
        host.click(settings.findViewById(R.id.layout_device_timezone));
        final RecyclerView list = (RecyclerView) host.waitForFragment(TimezoneFragment.class).getView().findViewById(R.id.recyclerView);
        host.idle();
        // scrollTo pages through the long list until the zone's row is shown, and clicking that
        // row sets the zone at once.
        host.click(scrollTo(list, zone));
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        assertEquals(zone, host.nasState().get("timezone").getAsString());
        // After setting the zone the app returns to the settings page on its own, and the label
        // there must show the new zone.
        host.waitForFragment(DeviceSettingFragment.class);
        host.idle();
        assertEquals(zone, text(settings, R.id.tx_timezone));
    }

    @Test
    public void theBoxRebootsAndTheAppLogsInAgain() throws Exception {
        // The connection object is kept to show later that the app built a new one after the
        // reboot.
        DeviceConnect before = host.app.getDeviceConnect();
        host.click(open().findViewById(R.id.layout_reboot_device));
        host.click(host.waitForFragment(RebootDeviceFragment.class).getView().findViewById(R.id.btn_restore));
        // A dialog stays up while the box reboots.
        assertTrue(host.dialog().isShowing());
        // The app waits 30 s before it looks for the box again.
        host.idleFor(30 * 1000);
        // Signing in again takes an unknown time after the wait, so the test polls until the main
        // screen is on top.
        host.until("back on the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.topFragment() instanceof MainFragment;
            }
        });
        assertEquals(host.app.getString(R.string.DM_Admin_Set_Auto_BootUp_Reconnect), ShadowToast.getTextOfLatestToast());
        // A different DeviceConnect that is connected shows the app logged in afresh instead of
        // keeping the old link.
        assertNotSame(before, host.app.getDeviceConnect());
        assertTrue(host.app.getDeviceConnect().isConnected());
    }

    // ------------------------------------------------------------------ helpers

    /** The device settings, opened from the admin menu. */
    private View open() {
        // AdminTest.loggedIn brings the app to the admin menu. The idle after the wait lets the
        // page's reads from the box fill its switches and labels.
        AdministratorFragment admin = AdminTest.loggedIn(host);
        host.click(admin.getView().findViewById(R.id.layout_device_settting));
        View settings = host.waitForFragment(DeviceSettingFragment.class).getView();
        host.idle();
        return settings;
    }

    /** Back to the admin menu and into the settings again: a fresh read from the box. */
    private View reopen() {
        host.top().onBackPressed();
        // The idle after going back lets the admin menu settle before its settings row is clicked
        // again.
        host.idle();
        host.click(host.findFragment(AdministratorFragment.class).getView().findViewById(R.id.layout_device_settting));
        View settings = host.waitForFragment(DeviceSettingFragment.class).getView();
        host.idle();
        return settings;
    }

    private static boolean isOn(View root, int id) {
        // The id must name a SwitchButton, or the cast fails.
        return ((SwitchButton) root.findViewById(id)).isChecked();
    }

    /** Scrolls the list as a finger does until a row shows the text, and returns that row. */
    private static View scrollTo(RecyclerView list, String text) {
        // Makes up to 200 passes. Each pass lays the list out so its children match the current
        // scroll, checks the texts of every visible row, then scrolls by half the list's height so
        // passes overlap and no row is skipped. With a zero-height list nothing moves, and the
        // loop ends in the AssertionError.
        for (int page = 0; page < 200; page++) {
            AppHost.layout(list.getRootView());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
        }
        throw new AssertionError(text + " not listed");
    }
}
