/*
 * Robolectric tests of share groups, using two cloud accounts that are both users of the NAS.
 * Before each test, the previous cloud.accounts property is saved and two accounts are set, and a
 * host is started. Both accounts are registered on the box. The friend's session then creates
 * "Trip" and this account's session creates "Home", each with the other account as a member, and
 * only then does this account sign in to the app. Tests check the screens and also the box itself,
 * through DMNativeAPIs and the folders under public/<group name>. After each test, the host is
 * closed and the property is restored.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMMemInfo;
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.dmcsdk.model.DMShareGroupUserInfo;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.nas.ui.fragment.AddFileToSGFragment;
import com.zenribex.nas.ui.fragment.AddMem2ShareGroupFragment;
import com.zenribex.nas.ui.fragment.BrowseShareGoupFragment;
import com.zenribex.nas.ui.fragment.CopyToMySpaceFragment;
import com.zenribex.nas.ui.fragment.CopyToSGFragment;
import com.zenribex.nas.ui.fragment.CreateShareGroupFragment;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.ModifyShareGroupNameFragment;
import com.zenribex.nas.ui.fragment.MyShareFragment;
import com.zenribex.nas.ui.fragment.ShareGroupDetailFragment;
import com.zenribex.nas.ui.fragment.ShareGroupFilesFragment;
import com.zenribex.nas.ui.fragment.admin.InviteBindFragment;
import com.zenribex.nas.ui.widget.EditTextButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Share groups from the Me tab, with a second account of the cloud that has logged in to the NAS
 * (so a user of the box) and made a group "Trip" with this account in it; my shared links; the
 * invitation to bind.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareGroupTest {
    /**
     * The second account's phone. The property string below gives both accounts area 86 and the
     * same password.
     */
    private static final String FRIEND = "13900000000";
    private String accounts;
    private AppHost host;

    @Before
    public void signIn() throws Exception {
        // The old value is kept because system properties outlive a test; close puts it back.
        accounts = System.getProperty("cloud.accounts");
        System.setProperty("cloud.accounts", "86:13800000000:123456,86:" + FRIEND + ":123456");
        host = AppHost.start();
        // Registering this account first, with no action, makes it the box's first user before the
        // friend.
        host.asNasUser(host.phone, null);
        host.asNasUser(FRIEND, new Runnable() {
            @Override
            public void run() {
                // User 1 is this account, the box's first user; it may change the files.
                assertEquals(0, DMNativeAPIs.getInstance().nativeCreateShareGroup("Trip", new DMMemInfo[]{new DMMemInfo(1, 2)}));
            }
        });
        host.asNasUser(host.phone, new Runnable() {
            @Override
            public void run() {
                // User 2 is the friend; he may only read.
                assertEquals(0, DMNativeAPIs.getInstance().nativeCreateShareGroup("Home", new DMMemInfo[]{new DMMemInfo(2, 3)}));
            }
        });
        // The app signs in last, so it sees both groups already on the box.
        host.autoSignIn();
    }

    @After
    public void close() {
        host.close();
        // A property that was absent before is cleared rather than set to an empty value.
        if (accounts == null) {
            System.clearProperty("cloud.accounts");
        } else {
            System.setProperty("cloud.accounts", accounts);
        }
    }

    private BrowseShareGoupFragment openGroups() {
        host.click(R.id.tab_me);
        host.click(host.findFragment(MeFragment.class).getView().findViewById(R.id.layout_sharegroup));
        BrowseShareGoupFragment groups = host.waitForFragment(BrowseShareGoupFragment.class);
        host.idle();
        return groups;
    }

    /**
     * Asks the box for its current list on every call, and returns null when no group has that
     * name.
     */
    private DMShareGroupInfo group(String name) {
        for (DMShareGroupInfo g : DMNativeAPIs.getInstance().nativeGetShareGroupList()) {
            if (g.getName().equals(name)) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void myGroupsAreListedAndANewOneIsCountedUntilOpened() {
        host.click(R.id.tab_me);
        final TextView badge = (TextView) host.findFragment(MeFragment.class).getView().findViewById(R.id.tx_count_red_dot);
        // The badge is updated asynchronously, so the test polls until it becomes visible.
        host.until("the badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        // Only one of the two groups counts as new, and the row below expects that to be Trip,
        // which the friend made.
        assertEquals("1", badge.getText().toString());

        BrowseShareGoupFragment groups = openGroups();
        View trip = AppHost.row(groups.getView(), "Trip");
        assertEquals(View.VISIBLE, trip.findViewById(R.id.share_group_new).getVisibility());
        host.click(trip);
        assertNotNull(host.waitForFragment(ShareGroupFilesFragment.class));
        // Opening the group marks it as seen on the box. The count drops to zero and the badge on
        // the Me tab hides.
        assertEquals(0, DMNativeAPIs.getInstance().nativeGetShareGroupNewNum());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aGroupIsCreatedWithTheMembersPicked() {
        BrowseShareGoupFragment groups = openGroups();
        // fw_txt_right starts a new group, and on the create screen fw_edit_btn_select_all goes on
        // to picking members.
        host.click(groups.getView().findViewById(R.id.fw_txt_right));
        CreateShareGroupFragment create = host.waitForFragment(CreateShareGroupFragment.class);
        ((EditTextButtonView) create.getView().findViewById(R.id.edit_view)).getEditTextView().setText("Family");
        host.click(create.getView().findViewById(R.id.fw_edit_btn_select_all));
        AddMem2ShareGroupFragment add = host.waitForFragment(AddMem2ShareGroupFragment.class);
        host.idle();
        // The friend's row is found by the nickname stored with Trip, which the friend created.
        View friend = AppHost.row(add.getView(), group("Trip").getNickName());
        host.click(friend.findViewById(R.id.cb_mem));
        // Allowing modification here gives the friend authority 2. The loop below expects 1 for
        // the creator and 2 for the friend.
        host.click(friend.findViewById(R.id.tv_allowModify));
        host.click(add.getView().findViewById(R.id.bt_add_mem));
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        host.waitForFragment(BrowseShareGoupFragment.class);
        host.idle();
        AppHost.row(groups.getView(), "Family");
        // Creating the group also creates its folder under public.
        assertTrue(host.file("public/Family").isDirectory());
        DMShareGroupInfo family = group("Family");
        assertEquals(2, family.getUserInfos().size());
        for (DMShareGroupUserInfo member : family.getUserInfos()) {
            assertEquals(member.isCreator() ? 1 : 2, member.getAuthority());
        }
    }


    /** Opens the group from the list; its files as the group's folder on the NAS holds them. */
    private ShareGroupFilesFragment openGroup(String name) {
        // Goes through openGroups, so each call starts from the Me tab.
        BrowseShareGoupFragment groups = openGroups();
        host.click(AppHost.row(groups.getView(), name));
        ShareGroupFilesFragment files = host.waitForFragment(ShareGroupFilesFragment.class);
        host.idle();
        return files;
    }

    /** Long-presses the row (selection mode, the row selected) and taps the task bar's button. */
    private void selectAndTap(Fragment screen, String name, int task) {
        // A long press enters selection mode with that row already selected, so the task bar acts
        // on just that one row.
        AppHost.row(screen.getView(), name).performLongClick();
        host.idle();
        host.click(screen.getView().findViewById(task));
    }

    private void more(Fragment screen, String name, int entry) {
        selectAndTap(screen, name, R.id.task_more);
        // entry is the id of an item in the popup opened from task_more.
        host.click(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(entry));
    }

    @Test
    public void groupFilesAreBrowsedSavedToMySpaceMovedRenamedAndDeleted() throws Exception {
        AppHost.put(host.file("public/Trip/beach.txt"), "sand");
        AppHost.put(host.file("public/Trip/notes.txt"), "notes");
        AppHost.put(host.file("public/Trip/old.txt"), "old");
        // Three files and a folder. The copy and the rename both use beach.txt, so their order
        // matters: the rename expects beach.txt still to be in the group after the copy.
        host.file("public/Trip/photos").mkdirs();
        ShareGroupFilesFragment trip = openGroup("Trip");
        host.click(AppHost.row(trip.getView(), "photos"));
        assertTrue(AppHost.texts(trip.getView()).contains("photos"));
        // Going back leaves the photos folder and returns to the group's top level before the
        // tasks run.
        trip.onBackPressedSupport();
        host.idle();

        selectAndTap(trip, "beach.txt", R.id.task_copy);
        CopyToMySpaceFragment mySpace = host.waitForFragment(CopyToMySpaceFragment.class);
        host.idle();
        host.click(mySpace.getView().findViewById(R.id.btn_ok));
        host.waitForFragment(ShareGroupFilesFragment.class);
        // The copy lands at the top level of my space with the same bytes, and the original stays
        // in the group.
        assertEquals("sand", new String(Files.readAllBytes(host.myFile("beach.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(host.file("public/Trip/beach.txt").isFile());

        more(trip, "notes.txt", R.id.tx_move);
        CopyToSGFragment to = host.waitForFragment(CopyToSGFragment.class);
        host.idle();
        // Tapping photos opens it as the target folder before confirming.
        host.click(AppHost.row(to.getView(), "photos"));
        host.click(to.getView().findViewById(R.id.btn_ok));
        host.waitForFragment(ShareGroupFilesFragment.class);
        assertTrue(host.file("public/Trip/photos/notes.txt").isFile());
        assertFalse(host.file("public/Trip/notes.txt").exists());

        more(trip, "beach.txt", R.id.tx_rename);
        // Only "shore" is typed. The result, shore.txt, shows that the extension is kept.
        AppHost.type(host.dialog().getWindow().getDecorView(), R.id.et_dialog_content, "shore");
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertTrue(host.file("public/Trip/shore.txt").isFile());

        selectAndTap(trip, "old.txt", R.id.task_delete);
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertFalse(host.file("public/Trip/old.txt").exists());
        host.idle();
        // After idling, the list no longer shows the deleted file.
        assertFalse(AppHost.texts(trip.getView()).contains("old.txt"));
    }

    @Test
    public void myFilesAreAddedToTheGroup() throws Exception {
        AppHost.put(host.myFile("menu.txt"), "pizza");
        ShareGroupFilesFragment trip = openGroup("Trip");
        host.click(trip.getView().findViewById(R.id.fw_btn_plus));
        AddFileToSGFragment add = host.waitForFragment(AddFileToSGFragment.class);
        host.idle();
        AppHost.row(add.getView(), "menu.txt").performLongClick();
        host.idle();
        host.click(add.getView().findViewById(R.id.btn_ok));
        host.waitForFragment(ShareGroupFilesFragment.class);
        host.idle();
        assertEquals("pizza", new String(Files.readAllBytes(host.file("public/Trip/menu.txt").toPath()), StandardCharsets.UTF_8));
        // Adding copies the file into the group's folder; it stays in my space too.
        assertTrue(host.myFile("menu.txt").isFile());
        AppHost.row(trip.getView(), "menu.txt");
    }

    private ShareGroupDetailFragment openDetail(String group) {
        ShareGroupFilesFragment files = openGroup(group);
        host.click(files.getView().findViewById(R.id.rl_mem_count));
        ShareGroupDetailFragment detail = host.waitForFragment(ShareGroupDetailFragment.class);
        host.idle();
        return detail;
    }

    /**
     * Returns 0 when the user is not a member of the group.
     */
    private int authorityOf(String group, int userId) {
        for (DMShareGroupUserInfo member : group(group).getUserInfos()) {
            if (member.getUserId() == userId) {
                return member.getAuthority();
            }
        }
        return 0;
    }

    @Test
    public void theCreatorRenamesChangesAuthorityRemovesAndAddsMembersAndDissolves() {
        // Home was created by this account, so on this screen it acts as the creator.
        ShareGroupDetailFragment detail = openDetail("Home");
        String friend = group("Trip").getNickName();

        host.click(detail.getView().findViewById(R.id.rl_modify_name));
        ModifyShareGroupNameFragment rename = host.waitForFragment(ModifyShareGroupNameFragment.class);
        ((EditTextButtonView) rename.getView().findViewById(R.id.edit_view)).getEditTextView().setText("House");
        host.click(rename.getView().findViewById(R.id.fw_edit_btn_select_all));
        host.waitForFragment(ShareGroupDetailFragment.class);
        assertEquals("House", ((TextView) detail.getView().findViewById(R.id.tv_group_name)).getText().toString());
        assertTrue(host.file("public/House").isDirectory());
        assertFalse(host.file("public/Home").exists());

        host.click(AppHost.row(detail.getView(), friend).findViewById(R.id.tv_allowModify));
        // Tapping allowModify raises the friend from authority 3, set when Home was created, to 2.
        assertEquals(2, authorityOf("House", 2));

        host.click(AppHost.row(detail.getView(), friend).findViewById(R.id.cb_mem));
        // Unticking a member and confirming removes them from the group, leaving only the creator.
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals(1, group("House").getUserInfos().size());
        assertFalse(AppHost.texts(detail.getView()).contains(friend));

        host.click(detail.getView().findViewById(R.id.tv_add_mem));
        AddMem2ShareGroupFragment add = host.waitForFragment(AddMem2ShareGroupFragment.class);
        host.idle();
        host.click(AppHost.row(add.getView(), friend).findViewById(R.id.cb_mem));
        host.click(add.getView().findViewById(R.id.bt_add_mem));
        host.waitForFragment(ShareGroupDetailFragment.class);
        host.idle();
        AppHost.row(detail.getView(), friend);
        // The friend is added back without allowModify and so gets authority 3 again.
        assertEquals(3, authorityOf("House", 2));

        host.click(detail.getView().findViewById(R.id.btn_cancel_share_group));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals(host.app.getString(R.string.DM_shareGroup_didDismiss), ShadowToast.getTextOfLatestToast());
        BrowseShareGoupFragment groups = host.waitForFragment(BrowseShareGoupFragment.class);
        host.idle();
        assertFalse(AppHost.texts(groups.getView()).contains("House"));
        assertFalse(host.file("public/House").exists());
        // Dissolving the group removes its folder and its entry on the box.
        assertEquals(null, group("House"));
    }

    @Test
    public void aMemberMayNotManageTheGroup() {
        ShareGroupDetailFragment detail = openDetail("Trip");
        // In Trip this account is only a member. Dissolve and add are hidden, and tapping rename
        // stays on the detail screen with the name unchanged.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.btn_cancel_share_group).getVisibility());
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tv_add_mem).getVisibility());
        host.click(detail.getView().findViewById(R.id.rl_modify_name));
        assertTrue(detail.isResumed());
        assertEquals("Trip", group("Trip").getName());
    }

    /** The box counts the bytes its links serve; the cloud reports them as the account's traffic. */
    @Test
    public void mySharedLinksAreListedWithTheirTrafficAndOneIsCancelled() throws Exception {
        final AtomicReference<DMShareInfo> link = new AtomicReference<>();
        // The link is made through the storage service directly, not the screens. The path is "/"
        // plus the file name, and the listener may run on another thread, which is why an
        // AtomicReference holds the result.
        host.app.getDeviceUser().getStorageService().createShareAsync(
                Collections.singletonList(new DMFile("/" + AppHost.put(host.myFile("song.txt"), "la la").getName(), host.app.getClientUid())),
                false, 0, new IStorageService.ShareCreateListener() {
                    @Override
                    public void onCreateSuccess(DMShareInfo info) {
                        link.set(info);
                    }

                    @Override
                    public void onCreateFailed(int errorCode) {
                        fail("share " + errorCode);
                    }
                });
        host.until("the link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link.get() != null;
            }
        });
        URL url = new URL(link.get().getShareUrl());
        // Downloading through the link serves the 5 bytes of "la la", which the usage line below
        // reports as "5 B" of "10 GB".
        assertEquals("la la", new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
        host.click(R.id.tab_me);
        host.click(host.findFragment(MeFragment.class).getView().findViewById(R.id.layout_share));
        MyShareFragment shares = host.waitForFragment(MyShareFragment.class);
        host.idle();
        assertEquals(String.format(host.app.getString(R.string.DM_Share_Data_Usage), "5 B", "10 GB"),
                ((TextView) shares.getView().findViewById(R.id.tx_share_info)).getText().toString());
        View row = AppHost.row(shares.getView(), link.get().getShareName());
        // The link is cancelled from the list with a long press, then delete, then confirm.
        row.performLongClick();
        host.idle();
        host.click(shares.getView().findViewById(R.id.task_delete));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
        // With no links left, the empty view shows.
        assertEquals(View.VISIBLE, shares.getView().findViewById(R.id.emptyRl).getVisibility());
        // The box refuses a cancelled link.
        assertEquals(403, ((HttpURLConnection) url.openConnection()).getResponseCode());
    }

    @Test
    public void aFriendIsInvitedWithTheBindLink() {
        host.click(R.id.tab_me);
        // The admin screen asks for its password; after half a second it puts the keyboard up
        // for the field from a timer thread, which on this target SDK only works once the field
        // has the focus (as the user's tap gives it).
        host.top().findViewById(R.id.fw_btn_admin).performClick();
        host.until("the admin password dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.dialog() != null && host.dialog().findViewById(R.id.et_admin_password) != null;
            }
        });
        Dialog login = host.dialog();
        // The focus stands in for the user's tap, so that the delayed keyboard request succeeds.
        login.findViewById(R.id.et_admin_password).requestFocus();
        host.until("the keyboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf((InputMethodManager) host.app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
            }
        });
        AppHost.type(login.getWindow().getDecorView(), R.id.et_admin_password, "admin");
        // The typed password is "admin".
        host.click(login.findViewById(R.id.btn_dialog_right));
        // The box still has its factory password: the reminder to change it is ignored.
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        // The invite entry is clicked by id in the current activity once the admin screen is open.
        host.click(R.id.layout_invite_friends);
        InviteBindFragment invite = host.waitForFragment(InviteBindFragment.class);
        host.idle();
        String url = ((TextView) invite.getView().findViewById(R.id.tx_url)).getText().toString();
        // The bind URL contains the box's uid, which comes from the nas.uid property or its
        // default.
        assertTrue(url, url.contains(System.getProperty("nas.uid", "NASSTUB0000000000001")));
        host.click(invite.getView().findViewById(R.id.btn_send));
        // The last intent recorded in host.outside is a chooser wrapping an ACTION_SEND whose text
        // ends with the URL on screen.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }
}
