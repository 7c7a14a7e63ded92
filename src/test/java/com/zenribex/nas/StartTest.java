/*
 * Robolectric tests that drive the app from its first launch through sign-in, using an AppHost
 * harness to launch activities, click views, wait for activities and fragments and read the app's
 * shared preferences. They cover the privacy-policy dialog, the user guide, signing in by hand and
 * again on restart, the bind list for an account with no device, and the refusals for a wrong
 * password, a bad phone number and a missing network. Every test builds its own host, and the
 * @After method closes it.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zenribex.dmcsdk.service.DeviceConnect;
import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.SplashActivity;
import com.zenribex.nas.ui.activity.UserGuideActivity;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.fragment.AlbumFragment;
import com.zenribex.nas.ui.fragment.AllFilesPager;
import com.zenribex.nas.ui.fragment.DeviceBindFragment;
import com.zenribex.nas.ui.fragment.FileFragment;
import com.zenribex.nas.ui.fragment.LoginFragment;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.RecentFragment;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

/** Start and sign-in: the policy, the guide, signing in by hand and by itself, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a fresh instance for each test, so this field holds only that test's host; it
     * stays null if the test fails before assigning it, which is why close() checks for null.
     */
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void policyDisagreeExitsThenAgreeIsSavedAndOpensTheGuide() throws Exception {
        host = AppHost.start();
        Activity splash = host.launch();
        // The dialog is fetched again before each click, so the second press goes to whatever
        // dialog is showing after the first refusal; the splash is expected to finish only after
        // both.
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        host.click(host.dialog().findViewById(R.id.btn_dialog_left));
        assertTrue(splash.isFinishing());
        assertNull(host.top());
        // Refusing must leave no POLICY key at all, not even a stored false.
        assertFalse(host.prefs().contains("POLICY"));

        host.launch();
        MessageDialog policy = (MessageDialog) host.dialog();
        // Clicking the policy text opens a WebActivity; after going back, the same dialog instance
        // kept in policy is still the one whose right button is pressed.
        host.click(policy.getMessage());
        assertEquals(WebActivity.class, host.top().getClass());
        host.top().onBackPressed();
        host.idle();
        host.click(policy.findViewById(R.id.btn_dialog_right));
        assertTrue(host.prefs().getBoolean("POLICY", false));
        assertEquals(UserGuideActivity.class, host.top().getClass());
    }

    @Test
    public void guideStartButtonLeadsToLogin() throws Exception {
        host = AppHost.start();
        // commit() writes at once, so the launch below already sees the policy as agreed and can
        // be cast straight to the guide.
        host.prefs().edit().putBoolean("POLICY", true).commit();
        UserGuideActivity guide = (UserGuideActivity) host.launch();
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(5);
        host.click(R.id.btn_go);
        // GUIDE is read with a default of true, so this passes only if the key was written as
        // false.
        assertFalse(host.prefs().getBoolean("GUIDE", true));
        host.waitFor(ConnectActivity.class);
        assertNotNull(host.waitForFragment(LoginFragment.class));
    }

    @Test
    public void signInOpensMainWithTheNasFilesAndTheNextStartSignsInByItself() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("notes.txt"), "shopping list");
        host.signIn();
        String stored = host.prefs().getString("REM_PASS", null);
        // The stored password must neither contain the plain password nor equal its plain Base64
        // form.
        assertFalse(stored.contains(host.password) || stored.equals(Base64.getEncoder().encodeToString(host.password.getBytes())));
        assertEquals(DeviceConnect.ConnectType.CONNECT_LAN, host.app.getDeviceConnect().getConnectType());
        assertNotNull(host.findFragment(FileFragment.class));
        assertNotNull(host.findFragment(AlbumFragment.class));
        assertNotNull(host.findFragment(MeFragment.class));
        assertNotNull(host.findFragment(RecentFragment.class));
        // The files tab is selected first, and only then are the AllFilesPager texts searched for
        // the notes.txt file put on the NAS above.
        host.click(R.id.tab_files);
        assertTrue(AppHost.texts(host.findFragment(AllFilesPager.class).getView()).contains("notes.txt"));

        host.restart();
        host.waitFor(MainActivity.class);
        // After the restart, every activity must be the splash or main, so no login screen was
        // shown; this is how signing in by itself is checked.
        for (Activity activity : host.activities()) {
            assertTrue(activity.toString(), activity instanceof SplashActivity || activity instanceof MainActivity);
        }
    }

    @Test
    public void withNoDeviceBoundTheBindListOpens() throws Exception {
        host = AppHost.startUnbound();
        host.login(host.phone, host.password);
        DeviceBindFragment bind = host.waitForFragment(DeviceBindFragment.class);
        // Idling lets the bind list settle before the button's visibility and text are checked.
        host.idle();
        Button add = (Button) bind.getView().findViewById(R.id.btn_refresh);
        assertTrue(add.isShown());
        assertEquals(host.app.getString(R.string.DM_MDNS_Add_Device), add.getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
        host = AppHost.start();
        // Adding "x" makes the password certainly wrong for the host's account.
        LoginFragment login = host.login(host.phone, host.password + "x");
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView())
                .contains(host.app.getString(R.string.DM_Login_Prompt_Password_Error)));
        assertEquals(View.VISIBLE, login.getView().findViewById(R.id.layout_login).getVisibility());
        assertNull(host.prefs().getString("RefreshToken", null));
    }

    @Test
    public void emptyOrMalformedPhoneIsRefusedBeforeAnyRequest() throws Exception {
        host = AppHost.start();
        host.pastFirstRun();
        host.launch();
        View login = host.waitForFragment(LoginFragment.class).getView();
        AppHost.type(login, R.id.et_password, host.password);
        // With only the password typed, the login button is expected to be disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        // "12" has only two digits, which is refused with the phone-format message, and no
        // RefreshToken is stored.
        AppHost.type(login, R.id.et_phoneNmuber, "12");
        host.click(login.findViewById(R.id.btn_login));
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView())
                .contains(host.app.getString(R.string.DM_Login_Prompt_Phone_Format_Error)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());
        assertNull(host.prefs().getString("RefreshToken", null));
    }

    @Test
    public void withoutNetworkTheStartGoesToLogin() throws Exception {
        host = AppHost.start();
        host.pastFirstRun();
        // A null active network makes the device look offline before the launch.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.launch();
        host.idleFor(1000);
        assertEquals(ConnectActivity.class, host.top().getClass());
        // A default of -1 tells a missing SdkStarted extra apart from the expected 0.
        assertEquals(0, host.top().getIntent().getIntExtra("SdkStarted", -1));
        assertNotNull(host.waitForFragment(LoginFragment.class));
    }
}
