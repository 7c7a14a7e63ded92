/*
 * Checks the Me tab and the profile against what the cloud and the NAS hold for the signed-in
 * account. Tests start a host, sign in automatically and reach the profile through openProfile.
 * The avatar tests first mount external storage and choose the avatar's source from its dialog
 * with avatarFrom. Results are read back from the cloud with a fresh token, through cloudUser and
 * cloudAvatar. They are read from the screen by drawing views and snapping pixels to pure colours
 * with pure. close releases the host and clears the cloud.app.version property that one test sets.
 */
package com.zenribex.nas;

import static com.zenribex.nas.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.impl.DecorateUserService;
import com.zenribex.dmcsdk.model.UserInfo;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.fragment.LoginFragment;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.NickNameFragment;
import com.zenribex.nas.ui.fragment.UserInfoFragment;
import com.zenribex.nas.ui.fragment.admin.ModifyAdminPasswordFragment;
import com.zenribex.nas.ui.fragment.settings.SettingsFragment;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.FileInfoUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** The Me tab: what it shows of the account and the box, the profile with nickname and avatar, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * Each test gets its own folder, used as a NAS disk or to hold the gallery's picture; JUnit
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void close() {
        host.close();
        // System properties are global to the JVM, so it is cleared to keep the newer-app badge
        // out of later tests.
        System.clearProperty("cloud.app.version");
    }

    @Test
    public void theMeTabShowsTheAccountTheBoxItsFirmwareAndSpace() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(R.id.tab_me);
        View me = host.waitForFragment(MeFragment.class).getView();
        host.idle();
        // The phone is masked, keeping its first three digits and everything from index 7 on; an
        // 11-digit 13900000001 shows as 139****0001.
        assertEquals(host.phone.substring(0, 3) + "****" + host.phone.substring(7), text(me, R.id.tx_phone));
        String name = host.nasState().get("deviceName").getAsString();
        // The device name appears twice, as name(name), inside the app's device-name format
        // string.
        assertEquals(String.format(host.app.getString(R.string.DM_Me_Device_Name), name + "(" + name + ")"), text(me, R.id.tx_device_name));
        assertEquals(host.app.getString(R.string.DM_Settings_FW_Version) + "：" + host.nasState().get("fwVersion").getAsString(),
                text(me, R.id.fw_ver));
        // Only the total is compared, formatted the way the app formats sizes, since the used part
        // depends on what is on the disk.
        String total = FileInfoUtils.getLegibilityFileSize(host.disk.getTotalSpace());
        assertTrue(text(me, R.id.tx_storage).endsWith(" / " + total));
        // The box keeps a recycle bin; no share group is new.
        assertTrue(me.findViewById(R.id.layout_recycle).isShown());
        assertFalse(me.findViewById(R.id.tx_count_red_dot).isShown());
    }

    /** Badges: a newer app at the cloud, a firmware package on the box, a share group not opened yet. */
    @Test
    public void upgradesAndANewShareGroupAreFlaggedOnTheMeTabAndInTheSettings() throws Exception {
        // Set before the host starts, so the cloud reports version 99.0.0, which the settings
        // screen is expected to flag as newer.
        System.setProperty("cloud.app.version", "99.0.0");
        File disk = tmp.newFolder();
        // The file under .ota is the firmware package the settings badge is expected to flag.
        AppHost.put(new File(disk, ".ota/2.0.0.bin"), "firmware");
        new File(disk, "public/Family").mkdirs();
        // This account (10001 at the cloud) is user 1 of the box; Grandma made the group and added it.
        AppHost.put(new File(disk, ".nas/state.json"), "{\"users\": [{\"id\": 1, \"accountId\": 10001, \"nickName\": \"10001\"},"
                + " {\"id\": 2, \"accountId\": 4242, \"nickName\": \"Grandma\"}], \"nextUserId\": 3,"
                + " \"groups\": [{\"id\": 1, \"name\": \"Family\", \"creator\": 2, \"members\": {\"1\": 3, \"2\": 1},"
                + " \"status\": {\"1\": 1}}], \"nextGroupId\": 2}");
        host = AppHost.startOn(disk);
        host.autoSignIn();
        host.click(R.id.tab_me);
        View me = host.waitForFragment(MeFragment.class).getView();
        host.idle();
        assertTrue(me.findViewById(R.id.more_red_dot).isShown());
        // The count shows the one group this account has not opened yet.
        assertEquals("1", text(me, R.id.tx_count_red_dot));

        host.click(me.findViewById(R.id.layout_settings));
        View settings = host.waitForFragment(SettingsFragment.class).getView();
        assertTrue(settings.findViewById(R.id.fw_red_dot).isShown());
        assertTrue(settings.findViewById(R.id.app_red_dot).isShown());
    }

    @Test
    public void theProfileShowsTheAccountAndANewNicknameIsKeptByTheCloud() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        View profile = openProfile();
        assertEquals(host.phone, text(profile, R.id.tx_account));
        assertEquals(cloudUser().getNickName(), text(profile, R.id.tx_nickname));

        host.click(profile.findViewById(R.id.layout_nickname));
        View form = host.waitForFragment(NickNameFragment.class).getView();
        // The save button is the view with id fw_edit_btn_select_all, and it is disabled until
        // something is typed.
        View save = form.findViewById(R.id.fw_edit_btn_select_all);
        assertFalse(save.isEnabled());
        AppHost.type(form, R.id.et_input, "Grandpa Joe");
        host.click(save);
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());
        host.waitForFragment(UserInfoFragment.class);
        host.idle();
        assertEquals("Grandpa Joe", text(profile, R.id.tx_nickname));
        // Reading the nickname back through a fresh sign-in shows the cloud stored it, not only
        // the screen.
        assertEquals("Grandpa Joe", cloudUser().getNickName());
    }

    @Test
    public void aNicknameOfTwentyCharactersIsRefusedBeforeAsking() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(openProfile().findViewById(R.id.layout_nickname));
        View form = host.waitForFragment(NickNameFragment.class).getView();
        // Twenty characters is over the limit. The error toast shows before any request, so the
        // cloud nickname stays at its default, which is the phone number.
        AppHost.type(form, R.id.et_input, "ABCDEFGHIJKLMNOPQRST");
        host.click(form.findViewById(R.id.fw_edit_btn_select_all));
        assertEquals(host.app.getString(R.string.DM_Me_PerCenter_Nickname_Error), ShadowToast.getTextOfLatestToast());
        assertEquals(host.phone, cloudUser().getNickName());
    }

    @Test
    public void anAvatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        View profile = openProfileWithStorage();
        Intent pick = avatarFrom(1);
        // The gallery answers with a wide green picture; the avatar is its centre, square.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picture is 300 by 200 pixels, so the square avatar checked below is 200 by 200.
        File picture = tmp.newFile("garden.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            greenPicture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the app the file's URI as the gallery's answer to the pick intent it sent.
        shadowOf(host.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.idle();
        assertEquals(host.app.getString(R.string.DM_Admin_Toast_Limit_Succ), ShadowToast.getTextOfLatestToast());

        Bitmap uploaded = cloudAvatar();
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        // The uploaded image is decoded from the cloud's URL and sampled at its centre pixel (100,
        // 100).
        assertEquals(Color.GREEN, pure(uploaded.getPixel(100, 100)));
        assertEquals(Color.GREEN, shownColour(profile.findViewById(R.id.img_user)));
        // Going back to the Me tab checks that its avatar was refreshed too, not only the
        // profile's.
        host.top().onBackPressed();
        host.idle();
        assertEquals(Color.GREEN, shownColour(host.findFragment(MeFragment.class).getView().findViewById(R.id.img_user)));
    }

    /** The camera writes its photo into the file the app shares with it through its file provider. */
    @Test
    public void aPhotoFromTheCameraBecomesTheAvatar() throws Exception {
        openProfileWithStorage();
        Intent camera = avatarFrom(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app put an output URI in EXTRA_OUTPUT; writing a JPEG there plays the camera's part,
        // so the result carries no data intent.
        try (OutputStream out = host.app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            greenPicture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host.top()).receiveResult(camera, Activity.RESULT_OK, null);
        host.idle();
        // pure is needed here because JPEG shifts the green slightly off its exact value.
        assertEquals(Color.GREEN, pure(cloudAvatar().getPixel(100, 100)));
    }

    @Test
    public void logoutEndsTheSessionAndAsksForTheAccountAgain() throws Exception {
        host = AppHost.start();
        host.autoSignIn();
        host.click(openProfile().findViewById(R.id.btn_logout));
        host.waitFor(ConnectActivity.class);
        host.waitForFragment(LoginFragment.class);
        // Logout clears the device user, the auth id and the remembered password, and sets
        // NEED_RELOGIN so the next launch asks for the account.
        assertNull(host.app.getDeviceUser());
        assertTrue(host.prefs().getBoolean("NEED_RELOGIN", false));
        assertNull(host.prefs().getString("AUTHID", null));
        assertNull(host.prefs().getString("REM_PASS", null));
    }

    /** The box tells the app when the admin password changes: the app then logs out. */
    @Test
    public void aChangedAdminPasswordLogsTheAppOut() throws Exception {
        host = AppHost.start();
        // The user state is watched for accounts that have an avatar.
        final String token = NasHost.accessToken(host.area, host.phone, host.password);
        NasHost.Reply set = new NasHost.Reply();
        // The avatar is set on the cloud before sign-in, with the user service and a token of this
        // account; await returns the name of the listener method that was called.
        new DecorateUserService(token).setImage("http://avatar.example/a.png", set.as(UserService.SetImageListener.class));
        assertEquals("onSetSuccess", set.await());
        host.autoSignIn();
        host.click(R.id.tab_me);
        host.waitForFragment(MeFragment.class);
        host.idle();

        // Signs into the box's admin screen with AdminTest's helper and takes its menu of admin
        // actions.
        View menu = AdminTest.loggedIn(host).getView().findViewById(R.id.layout_manager_container);
        host.click(menu.findViewById(R.id.layout_modify_administrator_password));
        View form = host.waitForFragment(ModifyAdminPasswordFragment.class).getView();
        AppHost.type(form, R.id.et_origin_password, "admin");
        AppHost.type(form, R.id.et_new_password, "garden-shed");
        AppHost.type(form, R.id.et_confirm_password, "garden-shed");
        host.click(form.findViewById(R.id.btn_confirm));
        // The admin screen asks for the password again; over it the Me tab's notice is shown.
        MessageDialog told = null;
        // Of all the dialogs shown, the last MessageDialog still showing is kept, which is the
        // re-login notice over the admin prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialog && dialog.isShowing()) {
                told = (MessageDialog) dialog;
            }
        }
        assertEquals(host.app.getString(R.string.DM_Toast_ReLogin), told.getMessage().getText().toString());
        // Confirming the notice must lead back to ConnectActivity with the auth id removed.
        host.click(told.findViewById(R.id.btn_dialog_left));
        host.waitFor(ConnectActivity.class);
        assertNull(host.prefs().getString("AUTHID", null));
    }

    // ------------------------------------------------------------------ helpers

    private View openProfile() {
        // Needs a signed-in host. Opens the Me tab, taps its avatar to reach the profile, and
        // idles so the profile's data has loaded before it is read.
        host.click(R.id.tab_me);
        host.click(host.waitForFragment(MeFragment.class).getView().findViewById(R.id.img_user));
        View profile = host.waitForFragment(UserInfoFragment.class).getView();
        host.idle();
        return profile;
    }

    /** The profile, on a phone whose storage is mounted (the avatar's file is made there). */
    private View openProfileWithStorage() throws Exception {
        host = AppHost.start();
        // Storage is mounted before sign-in, so the app finds it when it makes the avatar's file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.autoSignIn();
        return openProfile();
    }

    /** Taps the avatar and the item of its menu (0 camera, 1 gallery); returns the intent sent out. */
    private Intent avatarFrom(int item) {
        host.click(host.findFragment(UserInfoFragment.class).getView().findViewById(R.id.layout_img));
        // The dialog's list is laid out first so its rows exist as children; performItemClick
        // needs the row's view, its position and its id.
        ListView items = ((AlertDialog) host.dialog()).getListView();
        AppHost.layout(items.getRootView());
        items.performItemClick(items.getChildAt(item), item, items.getItemIdAtPosition(item));
        host.idle();
        // The intent the menu item sent is the last one host.outside recorded.
        return host.outside.get(host.outside.size() - 1);
    }

    private static Bitmap greenPicture() {
        // Wider than it is high, so only a centre crop makes the avatar square.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        return bitmap;
    }

    /** The avatar the cloud keeps for the account, as it serves it. */
    private Bitmap cloudAvatar() throws Exception {
        String url = cloudUser().getUserImage();
        assertNotNull(url);
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The account as the cloud keeps it, read with a fresh sign-in. */
    private UserInfo cloudUser() {
        // Each call signs in anew with the test account's credentials, so it reads the cloud's
        // current state apart from the app's session.
        String token = NasHost.accessToken(host.area, host.phone, host.password);
        NasHost.Reply info = new NasHost.Reply();
        new DecorateUserService(token).getUserInfo(info.as(UserService.GetUserInfoListener.class));
        assertEquals("onGetSuccess", info.await());
        // args holds the arguments the listener was called with; the first one of onGetSuccess is
        // the account.
        return (UserInfo) info.args[0];
    }

    /** The colour at the centre of the view once its picture has loaded. */
    private int shownColour(final View view) {
        // A one-element array lets the anonymous Callable hand the last sampled colour back to
        // this method.
        final int[] colour = new int[1];
        host.until("the picture shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.layout(view.getRootView());
                // The view is laid out and drawn afresh on each check, since its picture may load
                // later; only the centre pixel is compared.
                Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(drawn));
                colour[0] = pure(drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
                return colour[0] == Color.GREEN;
            }
        });
        return colour[0];
    }

    /** JPEG leaves a colour a few steps off: the nearest of the pure ones. */
    private static int pure(int c) {
        // Each channel snaps to 0 or 255 at 127: for example (3, 250, 6) becomes (0, 255, 0), pure
        // green.
        return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
    }
}
