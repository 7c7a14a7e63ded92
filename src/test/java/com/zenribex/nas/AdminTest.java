/*
 * Drives the admin screen end to end under Robolectric through AppHost, which starts the app
 * against a NAS disk folder, signs in, clicks, idles and waits for fragments. Each test reaches
 * the menu through the same chain: openAdmin waits for the delayed keyboard, login types into the
 * password dialog, and loggedIn dismisses the factory-password reminder. The assertions read the
 * latest toast, view visibility and the box's own state through nasState(), so a change is checked
 * both on screen and on the box. The host field is shared by the tests and helpers and closed
 * after each test.
 */
package com.zenribex.nas;

import static com.zenribex.nas.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.DeviceBindFragment;
import com.zenribex.nas.ui.fragment.LoginFragment;
import com.zenribex.nas.ui.fragment.admin.AdministratorFragment;
import com.zenribex.nas.ui.fragment.admin.CapacitySettingFragment;
import com.zenribex.nas.ui.fragment.admin.DeviceSettingFragment;
import com.zenribex.nas.ui.fragment.admin.DeviceStatusFragment;
import com.zenribex.nas.ui.fragment.admin.DiskSmartInfoFragment;
import com.zenribex.nas.ui.fragment.admin.ModifyAdminPasswordFragment;
import com.zenribex.nas.ui.fragment.admin.UserManageFragment;
import com.zenribex.nas.ui.widget.dialog.ModifyPasswordDialog;
import com.zenribex.nas.ui.widget.dialog.PasswordDialog;
import com.zenribex.nas.util.FileInfoUtils;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/** The admin screen from the Me tab: its login, the admin password, the settings overview, device status and users. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Holds the disk folders that boxUsedBy creates; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by each test, or by usersOfABoxGrandmaUsed; it stays null if a test fails before
     * starting the app, which is why close checks it.
     */
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void loginRefusesAWrongPasswordThenTheFactoryOneOpensTheMenuAfterAReminder() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        AdministratorFragment admin = openAdmin(host);
        View menu = admin.getView().findViewById(R.id.layout_manager_container);

        // A wrong password keeps the PasswordDialog up and the menu container GONE, so nothing of
        // the menu is reachable.
        login(host, "wrong");
        assertEquals(host.app.getString(R.string.DM_Login_Prompt_Password_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(host.dialog() instanceof PasswordDialog);
        assertEquals(View.GONE, menu.getVisibility());

        // The factory password is accepted but first shows the ModifyPasswordDialog reminder; the
        // menu turns VISIBLE only after its left button dismisses it.
        login(host, "admin");
        assertTrue(host.dialog() instanceof ModifyPasswordDialog);
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    /** Cancelled before the half second after which the screen opens the keyboard for the password. */
    @Test
    public void theLoginCancelledAtOnceLeavesTheAdminScreen() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(R.id.tab_me);
        // Clicked without host.click's idling, which could outlast the half second.
        host.top().findViewById(R.id.fw_btn_admin).performClick();
        // Runs only what the main looper has due now, so the password dialog is up while the
        // half-second keyboard step is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        // Lets the half second pass in real time, so the delayed keyboard step gets its turn in
        // host.idle; the admin screen must still be gone after it runs.
        Thread.sleep(500);
        host.idle();
        assertFalse(host.topFragment() instanceof AdministratorFragment);
    }

    @Test
    public void onTheLanTheAdminPasswordChangesAndOnlyTheNewOneOpensTheMenu() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        // The menu view is kept from the first login, so the later visibility check reads the same
        // container after the box asks for the password again.
        View menu = loggedIn(host).getView().findViewById(R.id.layout_manager_container);
        host.click(menu.findViewById(R.id.layout_modify_administrator_password));
        View form = host.waitForFragment(ModifyAdminPasswordFragment.class).getView();
        AppHost.type(form, R.id.et_origin_password, "admin");
        AppHost.type(form, R.id.et_new_password, "garden-shed");
        AppHost.type(form, R.id.et_confirm_password, "garden-shed");
        // The confirm button is clickable only while the three fields hold acceptable input;
        // compare the forty-character case below, where it stays unclickable.
        assertTrue(form.findViewById(R.id.btn_confirm).isClickable());
        host.click(form.findViewById(R.id.btn_confirm));
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());

        // Back on the admin screen, which asks for the password again.
        assertTrue(host.waitForFragment(AdministratorFragment.class).isResumed());
        // The old factory password must now fail, which shows that the box stored the new one and
        // does not merely echo success.
        login(host, "admin");
        assertEquals(host.app.getString(R.string.DM_Login_Prompt_Password_Error), ShadowToast.getTextOfLatestToast());
        login(host, "garden-shed");
        assertFalse(host.dialog() instanceof PasswordDialog);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    /** Away from the home Wi-Fi the box is reached through the P2P tunnel (127.0.0.1): no password change there. */
    @Test
    public void overTheP2PTunnelThePasswordChangeIsRefused() throws Exception {
        host = AppHost.start();
        // The app is launched without autoSignIn, so the login can be driven by hand after the
        // network has changed.
        host.pastFirstRun();
        host.launch();
        View login = host.waitForFragment(LoginFragment.class).getView();
        // Waits until LAN discovery has listed the box, so dropping the Wi-Fi afterwards takes it
        // off that list.
        host.until("the box found on the LAN", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DMCSDK.getInstance().getLanDeviceList() != null && !DMCSDK.getInstance().getLanDeviceList().isEmpty();
            }
        });
        // The phone leaves the Wi-Fi (the box drops off the LAN list) and goes on mobile data.
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the broadcast reads as a disconnect; idling lets the
        // receivers handle it before the mobile network appears.
        shadowOf(network).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        // A connected mobile network gives the app a network but no LAN, so the box can only be
        // reached remotely.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.type(login, R.id.et_phoneNmuber, host.phone);
        AppHost.type(login, R.id.et_password, host.password);
        host.click(login.findViewById(R.id.btn_login));
        // RecyclerView children exist only after layout, so each poll lays out the root first. The
        // NAS row is the second child, hence the wait for more than one child and the click at
        // index 1.
        final RecyclerView bound = (RecyclerView) host.waitForFragment(DeviceBindFragment.class).getView().findViewById(R.id.recyclerView);
        host.until("the NAS listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.layout(bound.getRootView());
                return bound.getChildCount() > 1;
            }
        });
        host.click(bound.getChildAt(1));
        host.waitFor(MainActivity.class);
        // Confirms that the session really runs over the remote connection before the admin steps
        // rely on it.
        assertEquals(DeviceConnect.ConnectType.CONNECT_REMOTE, host.app.getDeviceConnect().getConnectType());

        View menu = loggedInOverTheTunnel().getView().findViewById(R.id.layout_manager_container);
        assertEquals(View.VISIBLE, menu.getVisibility());
        host.click(menu.findViewById(R.id.layout_modify_administrator_password));
        // The refusal only shows the not-on-network toast; the app stays on the admin screen and
        // never opens the password form.
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Not_Network), ShadowToast.getTextOfLatestToast());
        assertTrue(host.topFragment() instanceof AdministratorFragment);
    }

    @Test
    public void aNewPasswordNotConfirmedOrAWrongOldOneChangesNothing() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(loggedIn(host).getView().findViewById(R.id.layout_modify_administrator_password));
        View form = host.waitForFragment(ModifyAdminPasswordFragment.class).getView();
        AppHost.type(form, R.id.et_origin_password, "admin");
        AppHost.type(form, R.id.et_new_password, "garden-shed");
        // The confirmation differs in one letter, so only the match check can fail here.
        AppHost.type(form, R.id.et_confirm_password, "garden-shet");
        host.click(form.findViewById(R.id.btn_confirm));
        assertEquals(host.app.getString(R.string.DM_Login_Prompt_Password_Not_Match), ShadowToast.getTextOfLatestToast());

        // The confirmation is fixed and the old password is one letter off, so this time only the
        // box's check of the old password can fail.
        AppHost.type(form, R.id.et_origin_password, "admim");
        AppHost.type(form, R.id.et_confirm_password, "garden-shed");
        host.click(form.findViewById(R.id.btn_confirm));
        assertEquals(host.app.getString(R.string.DM_Admin_Remind_Wrong_Password), ShadowToast.getTextOfLatestToast());
        // adminPasswordFactory still true shows that the box kept the factory password after both
        // refusals.
        assertTrue(host.nasState().get("adminPasswordFactory").getAsBoolean());
    }

    @Test
    public void aNewPasswordOverThirtyTwoCharactersCannotBeConfirmed() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(loggedIn(host).getView().findViewById(R.id.layout_modify_administrator_password));
        View form = host.waitForFragment(ModifyAdminPasswordFragment.class).getView();
        // Three times "garden-shed-" (12 characters each) plus "1234" gives 40 characters, 8 over
        // the 32 allowed.
        String forty = "garden-shed-garden-shed-garden-shed-1234";
        AppHost.type(form, R.id.et_origin_password, "admin");
        AppHost.type(form, R.id.et_new_password, forty);
        AppHost.type(form, R.id.et_confirm_password, forty);
        assertFalse(form.findViewById(R.id.btn_confirm).isClickable());
    }

    @Test
    public void theSettingsOverviewShowsWhatTheBoxReports() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(loggedIn(host).getView().findViewById(R.id.layout_device_settting));
        View settings = host.waitForFragment(DeviceSettingFragment.class).getView();
        // Idling lets the box's answers fill the rows before they are read.
        host.idle();
        assertEquals(host.nasState().get("timezone").getAsString(), text(settings, R.id.tx_timezone));
        assertEquals(host.app.getString(R.string.DM_Admin_Set_Sleep_Never), text(settings, R.id.tx_sleep_time));
        assertEquals(host.app.getString(R.string.DM_Settings_Disable), text(settings, R.id.tx_timer_status));
        assertEquals(host.app.getString(R.string.DM_Settings_Disable), text(settings, R.id.tx_samba_status));
        // The box offers every module but the MCU: all optional rows are shown.
        for (int row : new int[]{R.id.layout_allow_local_binding, R.id.layout_timer_switch, R.id.layout_device_timezone,
                R.id.layout_self_boot_device, R.id.layout_face_service}) {
            assertTrue(settings.findViewById(row).isShown());
        }
        // Remote and local binding are allowed, while self-boot and face service are off, as the
        // box reports them.
        assertTrue(((SwitchButton) settings.findViewById(R.id.btn_remote_bind_allow_switch)).isChecked());
        assertTrue(((SwitchButton) settings.findViewById(R.id.btn_local_bind_allow_switch)).isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.btn_self_boot_switch)).isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.btn_face_service_switch)).isChecked());
    }

    @Test
    public void deviceStatusShowsTheBoxLoadDiskAndSpaceAsPiesAndItsSmartReport() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(loggedIn(host).getView().findViewById(R.id.layout_disk_status));
        View status = host.waitForFragment(DeviceStatusFragment.class).getView();
        host.idle();
        // The loading layout is GONE only once the status has arrived, so the reads below see real
        // data.
        assertEquals(View.GONE, status.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(host.nasState().get("deviceName").getAsString(), text(status, R.id.tv_device_name));
        assertEquals(host.app.getString(R.string.DM_Admin_HDD_System_State_Good), text(status, R.id.tv_hdd_status));
        // The expected string comes from the same formatter the screen uses, so the comparison is
        // exact.
        String total = FileInfoUtils.getLegibilityFileSize(host.disk.getTotalSpace());
        assertEquals(total, text(status, R.id.tv_disk_capacity_one));
        assertEquals(String.format(host.app.getString(R.string.DM_Admin_HDD_Capacity_All), total), text(status, R.id.tv_file_sys_title));
        PieChartData cpu = ((PieChartView) status.findViewById(R.id.pieChartFirst)).getPieChartData();
        assertEquals(host.app.getString(R.string.DM_Admin_HDD_FileSystem_CPU), cpu.getCenterText1());
        // The CPU pie's two slices must add up to 100, within 0.01 for float rounding.
        assertEquals(100f, cpu.getValues().get(0).getValue() + cpu.getValues().get(1).getValue(), 0.01f);
        List<SliceValue> space = ((PieChartView) status.findViewById(R.id.pieChartStorage)).getPieChartData().getValues();
        // The space pie's slices must add up to the disk's total. A float keeps about 24 bits of
        // precision, so byte counts in the billions round by thousands; a tolerance of total/1000
        // absorbs that.
        assertEquals(host.disk.getTotalSpace(), space.get(0).getValue() + space.get(1).getValue(), host.disk.getTotalSpace() / 1000f);

        host.click(status.findViewById(R.id.img_smart));
        View smart = host.waitForFragment(DiskSmartInfoFragment.class).getView();
        host.idle();
        // The SMART report text names the disk's path, which shows it came from the box's disk.
        assertTrue(text(smart, R.id.text).contains(host.disk.getPath()));
    }

    @Test
    public void quotasForOneUserAndForNewUsersAreSetOnTheBox() throws Exception {
        View users = usersOfABoxGrandmaUsed();
        // Tapping a user's row opens the action row under it, which childRow then finds.
        host.click(AppHost.row(users, "Grandma"));
        host.click(childRow(users, "Grandma").findViewById(R.id.capactity_layout));
        setCapacity("1");
        // 1 GB is stored in bytes: 1L << 30 = 1,073,741,824.
        assertEquals(1L << 30, user(1).get("limitSpace").getAsLong());
        assertTrue(AppHost.texts(AppHost.row(users, "Grandma")).contains("1 GB"));

        host.tap(users.findViewById(R.id.btn_switch));
        // Switching the limit on is stored on the box at once, while the default for new users
        // still reads as not limited.
        assertTrue(host.nasState().get("spaceLimit").getAsBoolean());
        assertEquals(host.app.getString(R.string.DM_Admin_User_Manage_Not_Limit), text(users, R.id.tv_set_capacity_limit_tip));
        host.click(users.findViewById(R.id.layout_set_new_user_limit));
        setCapacity("0.5");
        // 0.5 GB gives 1L << 29 = 536,870,912 bytes, which the tip shows as "512 MB".
        assertEquals(1L << 29, host.nasState().get("defaultLimitSpace").getAsLong());
        assertEquals("512 MB", text(users, R.id.tv_set_capacity_limit_tip));
    }

    /** The user closes the loading wheel with back and confirms while the box's disk sizes are still on their way. */
    @Test
    public void aDefaultLimitConfirmedBeforeTheDiskSizesArriveIsNotSet() throws Exception {
        final View users = usersOfABoxGrandmaUsed();
        host.tap(users.findViewById(R.id.btn_switch));
        // The steps run inside NasHost.async while the disk sizes are outstanding: the back press
        // closes the loading wheel, then the capacity is typed and confirmed at once.
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                host.click(users.findViewById(R.id.layout_set_new_user_limit));
                View form = host.waitForFragment(CapacitySettingFragment.class).getView();
                host.dialog().onBackPressed();
                AppHost.type(form, R.id.et_capacity_value, "0.5");
                host.click(form.findViewById(R.id.btn_confirm));
            }
        });
        host.idle();
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Fail), ShadowToast.getTextOfLatestToast());
        // -1 is what the box keeps when no limit is set, the same value checked for a user's
        // limitSpace below.
        assertEquals(-1, host.nasState().get("defaultLimitSpace").getAsLong());
    }

    @Test
    public void aQuotaBelowWhatTheUserHoldsIsRefused() throws Exception {
        View users = usersOfABoxGrandmaUsed();
        host.click(AppHost.row(users, "Grandma"));
        host.click(childRow(users, "Grandma").findViewById(R.id.capactity_layout));
        View form = host.waitForFragment(CapacitySettingFragment.class).getView();
        host.idle();
        // 0 GB is below the size of the user's one file, so the range check refuses it.
        AppHost.type(form, R.id.et_capacity_value, "0");
        host.click(form.findViewById(R.id.btn_confirm));
        // The toast gives the allowed range, from the user's used space (the file boxUsedBy wrote)
        // up to the disk's total space, both formatted as the screen formats them.
        assertEquals(String.format(host.app.getString(R.string.DM_Admin_Tip_Set_Capacity_Range_Old),
                FileInfoUtils.getLegibilityFileSize(host.file("users/1/knitting.txt").length()),
                FileInfoUtils.getLegibilityFileSize(host.disk.getTotalSpace())), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, user(1).get("limitSpace").getAsLong());
    }

    /** Back closes the loading wheel, and back again leaves the quota screen before the box's disk sizes arrive. */
    @Test
    public void leavingTheQuotaScreenBeforeTheDiskSizesArriveKeepsTheUserList() throws Exception {
        final View users = usersOfABoxGrandmaUsed();
        host.click(AppHost.row(users, "Grandma"));
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                host.click(childRow(users, "Grandma").findViewById(R.id.capactity_layout));
                host.waitForFragment(CapacitySettingFragment.class);
                host.dialog().onBackPressed();
                // host.top() is the top activity; its back press leaves the quota screen after the
                // dialog's back closed the loading wheel.
                host.top().onBackPressed();
                host.idle();
            }
        });
        host.idle();
        // The user list must be resumed again, not lost or closed along with the quota screen.
        assertTrue(host.waitForFragment(UserManageFragment.class).isResumed());
    }

    @Test
    public void removingAUserEmptiesTheirSpaceAndKeepsThemAsHistorical() throws Exception {
        View users = usersOfABoxGrandmaUsed();
        host.click(AppHost.row(users, "Grandma"));
        host.click(childRow(users, "Grandma").findViewById(R.id.delete_layout));
        // The right button of the confirmation dialog confirms the removal.
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals(host.app.getString(R.string.DM_Remind_Operate_Delete_Success), ShadowToast.getTextOfLatestToast());
        // Type 1 marks the user as historical: the entry stays in the box's table while the user's
        // folder is deleted.
        assertEquals(1, user(1).get("type").getAsInt());
        assertFalse(host.file("users/1").exists());
        // The user's row stays in the list, now labelled historical.
        assertTrue(AppHost.texts(AppHost.row(users, "Grandma")).contains(host.app.getString(R.string.DM_Admin_User_Historical)));
    }

    /** Back closes the loading wheel, and back again leaves the user list before the box answers. */
    @Test
    public void aUserRemovedAfterTheListIsLeftIsToldDone() throws Exception {
        final View users = usersOfABoxGrandmaUsed();
        host.click(AppHost.row(users, "Grandma"));
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                host.click(childRow(users, "Grandma").findViewById(R.id.delete_layout));
                host.click(host.dialog().findViewById(R.id.btn_dialog_right));
                // Both back presses come after the removal is confirmed, so the box answers only
                // after the list has been left.
                host.dialog().onBackPressed();
                host.top().onBackPressed();
                host.idle();
            }
        });
        host.idle();
        // The success toast still appears and the box still records the removal, even though the
        // list screen is gone.
        assertEquals(host.app.getString(R.string.DM_Remind_Operate_Delete_Success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, user(1).get("type").getAsInt());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the admin screen from the title bar of the Me tab; it asks for the admin password. */
    static AdministratorFragment openAdmin(AppHost host) {
        host.click(R.id.tab_me);
        // The admin button sits in the Me tab's title bar, so the tab has to be opened first.
        host.click(R.id.fw_btn_admin);
        AdministratorFragment admin = host.waitForFragment(AdministratorFragment.class);
        // Half a second later the screen opens the keyboard for the password field.
        final InputMethodManager keyboard = (InputMethodManager) host.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Waiting for the keyboard means the delayed step has run, so it cannot fire in the middle
        // of a later step and the password field is ready for typing.
        host.until("the keyboard shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(keyboard).isSoftInputVisible();
            }
        });
        return admin;
    }

    /** Types the password into the admin login dialog and confirms. */
    static void login(AppHost host, String password) {
        // The dialog's views live in its own window, so the field is looked up under the dialog's
        // decor view, not the activity's.
        AppHost.type(host.dialog().getWindow().getDecorView(), R.id.et_admin_password, password);
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
    }

    /** The admin menu, logged in with the factory password and its reminder ignored. */
    static AdministratorFragment loggedIn(AppHost host) {
        AdministratorFragment admin = openAdmin(host);
        login(host, "admin");
        // The left button dismisses the factory-password reminder; only after that does the menu
        // show.
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        return admin;
    }

    /** Over the tunnel the menu opens right after the login, with no reminder. */
    private AdministratorFragment loggedInOverTheTunnel() {
        AdministratorFragment admin = openAdmin(host);
        // Unlike loggedIn, no reminder is dismissed here: over the tunnel none appears.
        login(host, "admin");
        return admin;
    }

    /** The user list of a box Grandma used before this account (see boxUsedBy). */
    private View usersOfABoxGrandmaUsed() throws Exception {
        // startOn uses the prepared disk folder as the box's disk, so the app starts on a box that
        // already has a user.
        host = AppHost.startOn(boxUsedBy("Grandma"));
        host.autoSignIn();
        host.click(loggedIn(host).getView().findViewById(R.id.layout_user_management));
        View users = host.waitForFragment(UserManageFragment.class).getView();
        // Idling lets the user list arrive from the box before the rows are searched.
        host.idle();
        return users;
    }

    /**
     * A NAS disk on which someone else has used the box before: a user (id 1, the nick name
     * given) with a file in their space, in the box's own user table.
     */
    private File boxUsedBy(String nickName) throws IOException {
        File disk = tmp.newFolder();
        // The file gives the user some used space, which the quota range check in
        // aQuotaBelowWhatTheUserHoldsIsRefused depends on.
        AppHost.put(new File(disk, "users/1/knitting.txt"), "two purl, one plain");
        // The user's id 1 matches the folder users/1 and the id that user(1) looks up.
        AppHost.put(new File(disk, ".nas/state.json"), "{\"users\": [{\"id\": 1, \"accountId\": 4242, \"nickName\": \""
                + nickName + "\", \"phone\": \"13911112222\"}], \"nextUserId\": 2}");
        return disk;
    }

    /** The box's entry for the user. */
    private JsonObject user(int id) throws IOException {
        // A linear search of the box's users; a missing id fails the test with an AssertionError
        // naming the id.
        for (JsonElement user : host.nasState().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == id) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }

    /** The row with the actions for a user, shown under the user once tapped. */
    private static View childRow(View users, String text) {
        RecyclerView list = (RecyclerView) users.findViewById(R.id.recyclerView);
        View row = AppHost.row(users, text);
        // The action row is taken as the next child after the user's row in the RecyclerView, so
        // the user must have been tapped open first.
        return list.getChildAt(list.indexOfChild(row) + 1);
    }

    /** Types the capacity in GB into the quota screen and confirms; the screen closes on success. */
    private void setCapacity(String gb) {
        View form = host.waitForFragment(CapacitySettingFragment.class).getView();
        // Idling lets the disk sizes arrive before the value is typed; confirming earlier fails,
        // as aDefaultLimitConfirmedBeforeTheDiskSizesArriveIsNotSet shows.
        host.idle();
        AppHost.type(form, R.id.et_capacity_value, gb);
        host.click(form.findViewById(R.id.btn_confirm));
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());
        // Waiting for the user list checks that the quota screen closed after success.
        host.waitForFragment(UserManageFragment.class);
        host.idle();
    }
}
