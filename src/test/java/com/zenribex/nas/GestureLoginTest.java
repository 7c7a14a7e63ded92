/*
 * Tests the lock screen that comes before login. Each test starts an AppHost and either signs in
 * through the UI or stores the account and writes the user's gesture settings straight into
 * SpUtil, under the key read from REM_PHONE. It then launches or restarts the app and acts on
 * GestureLoginFragment with synthetic touch strokes from draw, taps on its links, or fingerprint
 * results from Robolectric's shadow. The @After method closes whatever host the test created.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenribex.nas.ui.activity.ConnectActivity;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.GestureLoginFragment;
import com.zenribex.nas.ui.fragment.LoginFragment;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.settings.GestureInfoFragment;
import com.zenribex.nas.ui.fragment.settings.SecuritySettingFragment;
import com.zenribex.nas.ui.fragment.settings.SettingsFragment;
import com.zenribex.nas.ui.widget.gesturelock.GestureLock;
import com.zenribex.nas.util.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The lock screen before login: gesture and fingerprint unlock, switching user, a forgotten gesture. */
@RunWith(RobolectricTestRunner.class)
public class GestureLoginTest {
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void gestureSetInSecuritySettingsUnlocksTheNextStart() throws Exception {
        host = AppHost.start();
        host.signIn();
        host.click(R.id.tab_me);
        host.click(host.findFragment(MeFragment.class).getView().findViewById(R.id.layout_settings));
        host.click(host.waitForFragment(SettingsFragment.class).getView().findViewById(R.id.layout_security));
        // The switch reacts to touch events rather than clicks, so a synthetic down/up pair is
        // sent instead of host.click.
        tap(host.waitForFragment(SecuritySettingFragment.class).getView().findViewById(R.id.btn_gesture_allow_switch));
        View info = host.waitForFragment(GestureInfoFragment.class).getView();
        // The first stroke sets the pattern and the second confirms it; after a match the app
        // returns to the security settings, which the next line waits for.
        draw(info, 0, 1, 2, 5);
        draw(info, 0, 1, 2, 5);
        host.waitForFragment(SecuritySettingFragment.class);
        // The pattern is stored as block indices joined by commas, under the signed-in user's key.
        assertEquals("0,1,2,5", SpUtil.get(host.prefs().getString("REM_PHONE", ""), "GESTURE_PASSWORD"));

        host.restart();
        View lock = host.waitForFragment(GestureLoginFragment.class).getView();
        // A stroke other than the stored one gives the password error toast and leaves the lock
        // screen in place.
        draw(lock, 0, 3, 6, 7);
        assertEquals(host.app.getString(R.string.DM_Login_Prompt_Password_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(host.topFragment() instanceof GestureLoginFragment);
        draw(lock, 0, 1, 2, 5);
        host.waitFor(MainActivity.class);
    }

    @Test
    public void fingerprintUnlocksAfterAFailedRead() throws Exception {
        gestureOn(true);
        // The fingerprint feature, hardware, one enrolled finger and a secure keyguard are all set
        // before launch, so they are in place when the lock screen opens.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(host.app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        host.launch();
        host.waitForFragment(GestureLoginFragment.class);
        // With fingerprint login on, the lock screen shows a dialog as soon as it opens.
        assertTrue(host.dialog().isShowing());

        // One failed read gives the "wrong" toast formatted with "4", and one successful read
        // after it unlocks into MainActivity.
        fingerprints.authenticationFails();
        host.idle();
        assertEquals(String.format(host.app.getString(R.string.DM_Unlock_Fingerprint_Wrong), "4"), ShadowToast.getTextOfLatestToast());
        fingerprints.authenticationSucceeds();
        host.idle();
        assertEquals(host.app.getString(R.string.DM_Unlock_Fingerprint_Success), ShadowToast.getTextOfLatestToast());
        host.waitFor(MainActivity.class);
    }

    /** Another user signs in; the gesture of the one before no longer locks the app. */
    @Test
    public void switchUserSignsInAfreshAndDropsTheGesture() throws Exception {
        gestureOn(false);
        host.launch();
        host.click(host.waitForFragment(GestureLoginFragment.class).getView().findViewById(R.id.tv_change_user));
        View login = host.waitForFragment(LoginFragment.class).getView();
        // Switching user clears the stored AUTHID and shows an empty password field, so a fresh
        // login is required.
        assertNull(host.prefs().getString("AUTHID", null));
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());

        AppHost.type(login, R.id.et_password, host.password);
        host.click(login.findViewById(R.id.btn_login));
        host.pickBoundDevice();
        host.waitFor(MainActivity.class);
        // After the new sign-in, gesture login is off for the user now stored.
        assertFalse(SpUtil.getBoolean(host.prefs().getString("REM_PHONE", ""), "GESTURE_LOGIN"));
    }

    @Test
    public void forgottenGestureAsksForThePasswordAgain() throws Exception {
        gestureOn(false);
        host.launch();
        host.click(host.waitForFragment(GestureLoginFragment.class).getView().findViewById(R.id.tv_forget_gesture));
        View login = host.waitForFragment(LoginFragment.class).getView();
        // Forgetting the gesture moves to ConnectActivity, sets NEED_RELOGIN, drops the remembered
        // password and fills in the phone number.
        assertEquals(ConnectActivity.class, host.top().getClass());
        assertTrue(host.prefs().getBoolean("NEED_RELOGIN", false));
        assertNull(host.prefs().getString("REM_PASS", null));
        assertTrue(login.findViewById(R.id.layout_login).isShown());
        assertEquals(host.phone, ((EditText) login.findViewById(R.id.et_phoneNmuber)).getText().toString());
    }

    /** The account stored as after a sign-in, with gesture (and fingerprint) login on as the security settings keep it. */
    private void gestureOn(boolean fingerprint) throws Exception {
        host = AppHost.start();
        // accountStored returns the host, so its prefs give the user key that the SpUtil entries
        // below are written under.
        String user = host.accountStored().prefs().getString("REM_PHONE", "");
        SpUtil.putSync(user, "GESTURE_LOGIN", true);
        SpUtil.putSync(user, "GESTURE_PASSWORD", "0,1,2,5");
        SpUtil.putSync(user, "FINGERPRINT_LOGIN", fingerprint);
    }

    /** Draws one stroke through the blocks of the screen's gesture lock, as a finger does. */
    private void draw(View screen, int... blocks) {
        GestureLock lock = (GestureLock) screen.findViewById(R.id.gesture_lock);
        // A layout pass first gives the blocks real positions; without it every block would be at
        // 0,0.
        AppHost.layout(lock.getRootView());
        // Every event in the stroke shares one downTime, and the event times rise by one
        // millisecond per block, which is how a single continuous gesture looks to the view.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < blocks.length; i++) {
            View block = lock.getChildAt(blocks[i]);
            // Only the first block gets ACTION_DOWN; every later one gets ACTION_MOVE, so blocks
            // 0,1,2,5 give DOWN, MOVE, MOVE, MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Block edges are relative to the lock view, so the midpoint of left and right and of
            // top and bottom is the block's centre in the coordinates of the events sent to the
            // lock.
            lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, (block.getLeft() + block.getRight()) / 2f,
                    (block.getTop() + block.getBottom()) / 2f, 0));
        }
        View last = lock.getChildAt(blocks[blocks.length - 1]);
        // The stroke ends with ACTION_UP over the last block, one millisecond after its final
        // move.
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down + blocks.length, MotionEvent.ACTION_UP,
                (last.getLeft() + last.getRight()) / 2f, (last.getTop() + last.getBottom()) / 2f, 0));
        // idle runs the work the lock posted after the stroke, such as the check and the toast
        // that follows.
        host.idle();
    }

    /** A finger's tap on the view (for views that act on touch, not on click). */
    private void tap(View view) {
        AppHost.layout(view.getRootView());
        long now = SystemClock.uptimeMillis();
        // The centre is taken in the view's own coordinates, since the events are sent to the view
        // itself.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // ACTION_UP comes 50 ms after ACTION_DOWN at the same point, which reads as a short tap
        // and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
    }
}
