/*
 * Drives the login fragment through the test host and checks what it shows and what it stores.
 * Most tests reach it with loginScreen, which starts a fresh host, marks the first run as done and
 * launches. One test instead stores an account and sets NEED_RELOGIN, so the login screen opens
 * already filled in. The register and reset tests go through submit, which replays the cloud
 * page's form post and then calls the page's bridge method on its own thread, so the fragment
 * reacts as it would to the real page. close releases whatever host the test created.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.DeviceBindFragment;
import com.zenribex.nas.ui.fragment.LoginFragment;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.PasswordModifyFragment;
import com.zenribex.nas.ui.fragment.PhoneAreaFragment;
import com.zenribex.nas.ui.fragment.RegisterFragment;
import com.zenribex.nas.ui.fragment.UserInfoFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The login screen: input modes, country code, registering and resetting the password on the cloud's pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private AppHost host;

    @After
    public void close() {
        // A test that fails before starting a host leaves the field null, so the guard keeps the
        // close itself from throwing.
        if (host != null) {
            host.close();
        }
    }

    /**
     * Assigns the field as well as returning the view, so close can release the host even when the
     * test fails later.
     */
    private View loginScreen() throws Exception {
        host = AppHost.start();
        host.pastFirstRun();
        host.launch();
        return host.waitForFragment(LoginFragment.class).getView();
    }

    @Test
    public void inputModesShowPasswordAndClearPhone() throws Exception {
        View login = loginScreen();
        EditText password = (EditText) login.findViewById(R.id.et_password);
        AppHost.type(login, R.id.et_password, "secret1");
        host.click(login.findViewById(R.id.layout_password_shown));
        // Showing the password switches the field to visible-password text input and selects the
        // checkbox; a second tap goes back to masked password input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertTrue(login.findViewById(R.id.cb_password_shown).isSelected());
        host.click(login.findViewById(R.id.layout_password_shown));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Verification-code mode hides the show-password toggle, empties the field and swaps its
        // hint; password mode brings back the password hint and hides the code button.
        host.click(login.findViewById(R.id.ct_verify));
        assertTrue(login.findViewById(R.id.btn_verify).isShown());
        assertFalse(login.findViewById(R.id.layout_password_shown).isShown());
        assertEquals("", password.getText().toString());
        assertEquals(host.app.getString(R.string.DM_Login_Remind_Enter_Validation_Code), password.getHint().toString());
        host.click(login.findViewById(R.id.ct_password));
        assertFalse(login.findViewById(R.id.btn_verify).isShown());
        assertEquals(host.app.getString(R.string.DM_Login_Remind_Enter_Password), password.getHint().toString());

        AppHost.type(login, R.id.et_password, "secret1");
        AppHost.type(login, R.id.et_phoneNmuber, host.phone);
        // Login is enabled only while both the phone and the password are filled, so clearing the
        // phone alone must disable it again.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        host.click(login.findViewById(R.id.layout_clear));
        assertEquals("", ((EditText) login.findViewById(R.id.et_phoneNmuber)).getText().toString());
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
    }

    /** A remembered password is not shown in clear: showing it empties the field and forgets it. */
    @Test
    public void showingARememberedPasswordForgetsIt() throws Exception {
        host = AppHost.start();
        // With an account stored and NEED_RELOGIN set, the launch stops at the login screen with
        // the stored password filled in, rather than signing in.
        host.accountStored().prefs().edit().putBoolean("NEED_RELOGIN", true).commit();
        host.launch();
        View login = host.waitForFragment(LoginFragment.class).getView();
        EditText password = (EditText) login.findViewById(R.id.et_password);
        assertEquals(host.password, password.getText().toString());
        host.click(login.findViewById(R.id.layout_password_shown));
        assertEquals("", password.getText().toString());
        // REM_PASS is the preference key the remembered password is kept under; revealing it must
        // remove the key, not just empty the field.
        assertNull(host.prefs().getString("REM_PASS", null));
    }

    @Test
    public void chosenCountryCodeIsShown() throws Exception {
        View login = loginScreen();
        host.click(login.findViewById(R.id.layout_phoneArea));
        PhoneAreaFragment areas = host.waitForFragment(PhoneAreaFragment.class);
        host.idle();
        RecyclerView list = (RecyclerView) areas.getView().findViewById(R.id.recyclerView);
        // The list is laid out before scanning, since only rows that are attached as children can
        // be found. The row for +852 must be among them.
        AppHost.layout(list.getRootView());
        View hongKong = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("+852".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_area_code)).getText().toString())) {
                hongKong = list.getChildAt(i);
            }
        }
        host.click(hongKong);
        host.waitForFragment(LoginFragment.class);
        // The shown text is trimmed, so any spaces around the code don't affect the check.
        assertEquals("+852", ((TextView) login.findViewById(R.id.tx_countryCode)).getText().toString().trim());
    }

    @Test
    public void registeredPhoneIsFilledInAndSignsIn() throws Exception {
        View login = loginScreen();
        host.click(login.findViewById(R.id.tx_regist));
        RegisterFragment register = host.waitForFragment(RegisterFragment.class);
        submit((WebView) register.getView().findViewById(R.id.webView), "86", "13900000001", "newpass1");
        // Advances the app by 1000 before checking, giving the bridge call made in submit time to
        // reach the screen.
        host.idleFor(1000);
        assertEquals(LoginFragment.class, host.topFragment().getClass());
        assertEquals("13900000001", ((EditText) login.findViewById(R.id.et_phoneNmuber)).getText().toString());
        // The area code came from the register form, not from the country list, so this checks the
        // value the bridge passed back.
        assertEquals("+86", ((TextView) login.findViewById(R.id.tx_countryCode)).getText().toString().trim());

        AppHost.type(login, R.id.et_password, "newpass1");
        host.click(login.findViewById(R.id.btn_login));
        // The new account has no device yet.
        host.waitForFragment(DeviceBindFragment.class);
    }

    /** From the account page: the new password is set on the cloud, the app signs out and takes it. */
    @Test
    public void resetPasswordFromTheAccountPageSignsOutToLogin() throws Exception {
        host = AppHost.start();
        host.signIn();
        host.click(R.id.tab_me);
        host.click(host.findFragment(MeFragment.class).getView().findViewById(R.id.img_user));
        host.click(host.waitForFragment(UserInfoFragment.class).getView().findViewById(R.id.layout_password));
        PasswordModifyFragment reset = host.waitForFragment(PasswordModifyFragment.class);
        // The reset uses the signed-in account's own area and phone, so the cloud changes that
        // account's password to changed99.
        submit((WebView) reset.getView().findViewById(R.id.webView), host.area, host.phone, "changed99");
        host.idleFor(100);
        host.waitFor(ConnectActivity.class);
        EditText password = (EditText) host.waitForFragment(LoginFragment.class).getView().findViewById(R.id.et_password);
        assertEquals("", password.getText().toString());
        // The password field must be empty and NEED_RELOGIN set, so the old password is neither
        // kept nor used to sign in again.
        assertTrue(host.prefs().getBoolean("NEED_RELOGIN", false));

        // Reaching MainActivity with the new password shows the cloud took the change.
        host.signIn(host.phone, "changed99");
        assertEquals(MainActivity.class, host.top().getClass());
    }

    /**
     * Does what the cloud page's script does on submit (the host's WebView runs no script): posts
     * the form to the page's server and, on success, calls the bridge object the fragment
     * registered, from a thread of its own as the WebView's bridge does.
     */
    private void submit(WebView web, String area, String phone, String password) throws Exception {
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Two patterns read the page's script. The first gets the URL passed to its POST call. The
        // second gets the object and method it calls with (area, phone): group 1 is the bridge
        // name and group 2 is the method.
        Matcher target = Pattern.compile("xhr\\.open\\('POST', '([^']+)'\\)").matcher(html);
        Matcher bridge = Pattern.compile("(\\w+)\\.(\\w+)\\(area, phone\\)").matcher(html);
        // Both find calls must succeed before group can be read; if either pattern is absent the
        // test fails here.
        assertTrue(target.find() && bridge.find());
        // The target is resolved against the page URL, so a relative path posts to the server that
        // served the page.
        HttpURLConnection post = (HttpURLConnection) new URL(page, target.group(1)).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("area", area).put("phone", phone).put("password", password)
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = post.getInputStream()) {
            // An error_code of 0 is the only accepted answer; any other code fails the test before
            // the bridge is called.
            assertEquals(0, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("error_code"));
        }
        final Object js = shadowOf(web).getJavascriptInterface(bridge.group(1));
        // getMethod finds only public methods, and the parameter types must be exactly two
        // Strings, matching the (area, phone) call in the script.
        final Method call = js.getClass().getMethod(bridge.group(2), String.class, String.class);
        // Lets reflection invoke the method even when the bridge's class is not public.
        call.setAccessible(true);
        final String[] args = {area, phone};
        // An exception on the bridge thread would not fail the test by itself, so it is carried
        // back here and asserted after join.
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.invoke(js, (Object[]) args);
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        }, "JavaBridge");
        thread.start();
        // join waits for the bridge call to finish, so whatever the app queued in response is
        // pending before submit returns.
        thread.join();
        assertNull(failure.get());
    }
}
