/*
 * Drives the phone app under Robolectric against the AppHost harness through the device list and
 * through adding a box. Each test starts a host, either bound or unbound, signs in through the
 * shared helpers, and then clicks through the screens that waitForFragment returns. Clicks go
 * through view(), which lays out the window first so the target has been measured. The box's
 * identity comes from the nas.uid system property, and close() shuts the host and clears that
 * property after every test.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.classic.common.MultipleStatusView;
import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.ReportErrorActivity;
import com.zenribex.nas.ui.fragment.BindGuideOneFragment;
import com.zenribex.nas.ui.fragment.BindGuideThreeFragment;
import com.zenribex.nas.ui.fragment.BindGuideTwoFragment;
import com.zenribex.nas.ui.fragment.BindQRCodeOneFragment;
import com.zenribex.nas.ui.fragment.BindQRCodeInputFragment;
import com.zenribex.nas.ui.fragment.BindQRCodeTwoFragment;
import com.zenribex.nas.ui.fragment.BindTypeSelectFragment;
import com.zenribex.nas.ui.fragment.DeviceBindFragment;
import com.zenribex.nas.ui.fragment.DeviceSearchFragment;
import com.zenribex.nas.ui.fragment.ForceModifyAdminPwdFragment;
import com.zenribex.nas.ui.fragment.LoginFragment;
import com.zenribex.nas.ui.fragment.MyDownloadFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The bind list and adding a device: listing, unbinding, restarting, the wizard, scanning, typing or searching for the box, binding it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {
    /**
     * Static final, so the property is read only once, when the class loads; a test that sets
     * nas.uid later changes what the host sees but not this constant.
     */
    private static final String UID = System.getProperty("nas.uid", "NASSTUB0000000000001");
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
        // System properties are JVM-wide: without this, the 16-character uid set by
        // typedBcCodeFindsTheBox would carry over into the tests that run after it.
        System.clearProperty("nas.uid");
    }

    @Test
    public void bindListShowsTheOnlineBoxAndLogsInToIt() throws Exception {
        host = AppHost.start();
        View row = bindListRow();
        assertEquals("NAS-0001", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        // The online-count text is the format string filled with "1", so exactly one bound box
        // must be reported online.
        assertTrue(AppHost.texts(bindList().getView()).contains(String.format(host.app.getString(R.string.DM_MDNS_Bindlist_Online), "1")));
        host.click(row);
        host.waitFor(MainActivity.class);
        // Picking the row stores the box's uid under AUTHID, and that stored value is what the
        // test checks once the main screen is up.
        assertEquals(UID, host.prefs().getString("AUTHID", null));
    }

    @Test
    public void unbindRemovesTheBoxFromTheAccount() throws Exception {
        host = AppHost.start();
        host.click(bindListRow().findViewById(R.id.tv_device_unbind));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        // The list is the cloud's again: no device left.
        assertEquals(host.app.getString(R.string.DM_MDNS_Add_Device),
                ((TextView) bindList().getView().findViewById(R.id.btn_refresh)).getText().toString());
        // Besides the text of the add button, the status view itself must have moved to status 2
        // once the last device is gone.
        assertEquals(2, ((MultipleStatusView) bindList().getView().findViewById(R.id.statusview)).getViewStatus());
    }

    /** The cloud hands the request to the box, which checks its admin password and reboots. */
    @Test
    public void restartNeedsTheBoxsAdminPasswordThenWaitsForTheBox() throws Exception {
        host = AppHost.start();
        View row = bindListRow();
        host.click(row.findViewById(R.id.tv_device_restart));
        Dialog password = host.dialog();
        host.click(password.findViewById(R.id.btn_dialog_right));
        // Confirming with the field still empty is stopped on the phone with this toast, before
        // any request is made.
        assertEquals(host.app.getString(R.string.DM_More_Rename_No_Enpty), ShadowToast.getTextOfLatestToast());
        restartWith(password, "wrong");
        // A rejected password surfaces as the fail text, a colon and the numeric error code, e.g.
        // fail text + ":" + DM_ERROR_ADMIN_PASSWORD_ERROR.
        assertEquals(host.app.getString(R.string.DM_Device_List_Restart_Fail) + ":" + DMErrorCode.DM_ERROR_ADMIN_PASSWORD_ERROR,
                ShadowToast.getTextOfLatestToast());
        // The dialog closed after the failed try, so the restart button is clicked again to get a
        // fresh password dialog.
        host.click(row.findViewById(R.id.tv_device_restart));
        restartWith(host.dialog(), "admin");
        // The success toast is only looked for after this long idle, since the box has to come
        // back after rebooting.
        host.idleFor(30000);
        host.until("the box back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.app.getString(R.string.DM_Device_List_Restart_Succeed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Two confirmations: the password dialog's right button, then the right button of the dialog
     * that appears after it.
     */
    private void restartWith(Dialog password, String adminPassword) {
        ((EditText) password.findViewById(R.id.et_admin_password)).setText(adminPassword);
        host.click(password.findViewById(R.id.btn_dialog_right));
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
    }

    /**
     * The wizard's steps up to the scanner, which takes the box's QR code and finds the box by its
     * BC code; on mobile data picking it connects through the P2P tunnel, then binds it.
     */
    @Test
    public void scannedQrCodeFindsTheBoxWhichIsBoundOffTheLan() throws Exception {
        host = AppHost.startUnbound();
        wizardTo(BindQRCodeOneFragment.class);
        host.click(view(BindQRCodeOneFragment.class, R.id.btn_next));
        BindQRCodeTwoFragment scanner = host.waitForFragment(BindQRCodeTwoFragment.class);
        // The scanner is fed the JSON payload {"BC": uid}, which is what sends it to the search
        // screen for that box.
        host.scan(scanner, "{\"BC\":\"" + UID + "\"}");
        View search = host.waitForFragment(DeviceSearchFragment.class).getView();
        host.idle();
        host.offTheLan();
        host.click(AppHost.row(search, "NAS-0001"));
        View admin = host.waitForFragment(ForceModifyAdminPwdFragment.class).getView();
        AppHost.type(admin, R.id.et_password, "manager01");
        AppHost.type(admin, R.id.et_confirm_password, "manager01");
        host.click(admin.findViewById(R.id.btn_confirm));
        host.waitFor(MainActivity.class);
        assertTrue(host.app.getHost().startsWith("127.0.0.1"));
        // Binding is checked on the user service's bound list, whose first entry must carry the
        // scanned uid.
        assertEquals(UID, NasHost.bound(host.app.getUserService()).get(0).getUuid());
    }

    @Test
    public void typedBcCodeFindsTheBox() throws Exception {
        // The bind code field takes 16 characters.
        System.setProperty("nas.uid", "NASSTUB000000001");
        host = AppHost.startUnbound();
        // An account with no device bound, so the bind list is the empty one that the wizard
        // screens grow from.
        bindListRefused();
        final DeviceBindFragment bind = bindList();
        // Nothing in the app opens this screen; it is put on the stack as the wizard would.
        bind.getView().post(new Runnable() {
            @Override
            public void run() {
                bind.start(BindQRCodeInputFragment.newInstance(0));
            }
        });
        EditText code = (EditText) host.waitForFragment(BindQRCodeInputFragment.class).getView().findViewById(R.id.et_code);
        // Characters are appended one at a time, so the field handles each one as typed input
        // rather than a single pasted value.
        for (char c : "NASSTUB00000".toCharArray()) {
            code.append(String.valueOf(c));
        }
        host.click(view(BindQRCodeInputFragment.class, R.id.btn_next));
        // Twelve of the sixteen characters: next is refused with this toast, and the screen stays
        // on the input.
        assertEquals("长度不正确", ShadowToast.getTextOfLatestToast());
        for (char c : "0001".toCharArray()) {
            code.append(String.valueOf(c));
        }
        // No click follows the last four characters; the test waits for the search screen straight
        // after the sixteenth one.
        View search = host.waitForFragment(DeviceSearchFragment.class).getView();
        host.idle();
        // The field shows the 16 characters in groups of four, split by spaces.
        assertEquals("NASS TUB0 0000 0001", code.getText().toString());
        assertTrue(AppHost.texts(search).contains("NAS-0001"));
    }

    /** On Wi-Fi the LAN search finds the box; picking it binds it, and its first admin password is set. */
    @Test
    public void lanSearchBindsTheBoxAndSetsItsAdminPassword() throws Exception {
        host = AppHost.startUnbound();
        // Wi-Fi is set before the wizard starts, so the search that follows runs on the LAN.
        host.onWifi();
        wizardTo(BindQRCodeOneFragment.class);
        // The code_by_input link leads to the third guide step and not to the scanner, and from
        // there next opens the LAN search.
        host.click(view(BindQRCodeOneFragment.class, R.id.code_by_input));
        host.click(view(BindGuideThreeFragment.class, R.id.btn_next));
        final RecyclerView found = (RecyclerView) host.waitForFragment(DeviceSearchFragment.class).getView().findViewById(R.id.recyclerView);
        // RecyclerView children exist only after layout, so the window is laid out before the
        // first found box is taken with getChildAt(0).
        AppHost.layout(found.getRootView());
        host.click(found.getChildAt(0));

        View admin = host.waitForFragment(ForceModifyAdminPwdFragment.class).getView();
        AppHost.type(admin, R.id.et_password, "manager01");
        AppHost.type(admin, R.id.et_confirm_password, "manager02");
        host.click(admin.findViewById(R.id.btn_confirm));
        // Mismatched entries are refused on the phone with this toast; only the confirm field is
        // retyped before trying again.
        assertEquals(host.app.getString(R.string.DM_Login_Prompt_Password_Not_Match), ShadowToast.getTextOfLatestToast());
        AppHost.type(admin, R.id.et_confirm_password, "manager01");
        host.click(admin.findViewById(R.id.btn_confirm));
        host.waitFor(MainActivity.class);
        String state = new String(Files.readAllBytes(host.file(".nas/state.json").toPath()), StandardCharsets.UTF_8);
        // The box's state file on disk proves that the factory admin password was replaced.
        assertTrue(state, state.contains("\"adminPasswordFactory\": false"));
    }

    @Test
    public void helpAndMyDownloadsFromLoginAndBindScreens() throws Exception {
        host = AppHost.startUnbound();
        // The first-run screens are skipped, so launch lands on the login screen.
        host.pastFirstRun();
        host.launch();
        View login = host.waitForFragment(LoginFragment.class).getView();
        File download = new File(FileOperationHelper.getInstance().getDownloadPath(), "manual.pdf");
        // The file is placed in the download folder before that screen opens, so the list built
        // when it opens shows it.
        AppHost.put(download, "pdf");
        host.click(login.findViewById(R.id.img_nas_download));
        View downloads = host.waitForFragment(MyDownloadFragment.class).getView();
        host.idle();
        assertTrue(AppHost.texts(downloads).contains("manual.pdf"));
        // Back returns to the login screen, and the same login view is used for the help click
        // below.
        host.top().onBackPressed();
        host.idle();

        host.click(login.findViewById(R.id.img_nas_help));
        assertEquals(ReportErrorActivity.class, host.top().getClass());
        host.top().finish();
        host.idle();

        AppHost.type(login, R.id.et_phoneNmuber, host.phone);
        AppHost.type(login, R.id.et_password, host.password);
        host.click(login.findViewById(R.id.btn_login));
        // With no device bound, signing in lands on the bind list, which has its own help button
        // leading to the same activity.
        host.click(view(DeviceBindFragment.class, R.id.btn_help));
        assertEquals(ReportErrorActivity.class, host.top().getClass());
    }

    private DeviceBindFragment bindList() {
        return host.waitForFragment(DeviceBindFragment.class);
    }

    /** Signs in to the bind list (no device picked yet on this phone) and returns its first device row. */
    private View bindListRow() {
        host.login(host.phone, host.password);
        final RecyclerView list = (RecyclerView) bindList().getView().findViewById(R.id.recyclerView);
        final View[] row = new View[1];
        // Polled: each try lays the window out again, so rows added since the last try get views;
        // only rows that have an unbind button count.
        host.until("a device row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.layout(list.getRootView());
                // There is no break, so when several rows match, the last one wins.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAt(i).findViewById(R.id.tv_device_unbind) != null) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** Signs in (no device bound) and waits for the empty bind list. */
    private void bindListRefused() {
        host.login(host.phone, host.password);
        bindList();
        host.idle();
    }

    /** From the empty bind list, the add button and the S6 model through the guide up to the screen of the class. */
    private void wizardTo(Class<? extends Fragment> step) {
        // The test starts from the empty list; its refresh button, which then reads as the add
        // button, opens the type choice.
        bindListRefused();
        host.click(view(DeviceBindFragment.class, R.id.btn_refresh));
        host.click(view(BindTypeSelectFragment.class, R.id.tv_select_s6));
        host.click(view(BindGuideOneFragment.class, R.id.btn_next));
        host.click(view(BindGuideTwoFragment.class, R.id.btn_next));
        assertNotNull(host.waitForFragment(step));
    }

    private View view(Class<? extends Fragment> screen, int id) {
        View view = host.waitForFragment(screen).getView().findViewById(id);
        AppHost.layout(view.getRootView());
        return view;
    }
}
