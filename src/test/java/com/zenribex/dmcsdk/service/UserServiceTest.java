/*
 * Tests the user service: binding a NAS box to the account, listing and unbinding it, setting and
 * reading back the nickname, and sending a restart request. Each test starts NasHost in a new
 * temporary folder, takes the PHONE account as a DecorateUserService, and stops the host
 * afterwards. Callback outcomes become strings such as "ok" or "fail <code>" and are awaited
 * through NasHost.await.
 */
package com.zenribex.dmcsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.NasHost.Reply;
import com.zenribex.dmcsdk.impl.DecorateUserService;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

// The SDK's rules need no app start-up, so the plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserServiceTest {

    /**
     * The nas.uid system property can override the box's UID. Tests compare bound devices against
     * it and address unbind and restart by it.
     */
    private static final String NAS_UID = System.getProperty("nas.uid", "NASSTUB0000000000001");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DecorateUserService user;

    @Before
    public void setUp() throws Exception {
        NasHost.start(tmp.newFolder());
        user = NasHost.account(NasHost.PHONE);
    }

    @After
    public void tearDown() {
        NasHost.stop();
    }

    /** Binds the NAS stand-in as the app does: a bind code from the box on the LAN, handed to the cloud. */
    private void bindNas() throws Exception {
        // Connects to the box found on the LAN first. NasHost.bind then returns a Reply whose
        // method names the callback that fired, and only onBindSuccess passes.
        NasHost.connect(NasHost.lanDevice(), user);
        assertEquals("onBindSuccess", NasHost.bind().method);
    }

    @Test
    public void bindsTheBoxListsItAndUnbindsIt() throws Exception {
        bindNas();
        // After binding, exactly one device is listed with the expected UID, and unbinding by that
        // UID empties the list.
        List<DMDevice> bound = NasHost.bound(user);
        assertEquals(1, bound.size());
        assertEquals(NAS_UID, bound.get(0).getUuid());
        Reply unbind = new Reply();
        user.unBindDevice(NAS_UID, unbind.as(UserService.DeviceUnBindListener.class));
        assertEquals("onUnBindSuccess", unbind.await());
        assertTrue(NasHost.bound(user).isEmpty());
    }

    @Test
    public void setsTheNicknameThatUserInfoReadsBack() throws Exception {
        final AtomicReference<String> set = new AtomicReference<>();
        // Each of the three callbacks records a distinct string, so a failure shows its code or
        // exception in the assertion message.
        user.setNickname("Alice", new UserService.SetNickNameListener() {
            @Override
            public void onSetSuccess() {
                set.set("ok");
            }

            @Override
            public void onSetError(Exception e) {
                set.set("error " + e);
            }

            @Override
            public void onSetFail(int errorCode, String errorMsg) {
                set.set("fail " + errorCode);
            }
        });
        assertEquals("ok", NasHost.await(set));

        final AtomicReference<String> info = new AtomicReference<>();
        user.getUserInfo(new UserService.GetUserInfoListener() {
            @Override
            public void onGetSuccess(UserInfo userInfo) {
                info.set(userInfo.getNickName() + " " + userInfo.getUserId());
            }

            @Override
            public void onGetFail(int errorCode, String errorMsg) {
                info.set("fail " + errorCode);
            }

            @Override
            public void onGetError(Exception e) {
                info.set("error " + e);
            }
        });
        // getUserInfo must read back the new nickname, joined with the user id 10001.
        assertEquals("Alice 10001", NasHost.await(info));
    }

    @Test
    public void takesARestartRequestOnlyForABoundDevice() throws Exception {
        // Before any bind, the restart request is refused with code 10001.
        assertEquals("fail 10001", restart());
        bindNas();
        // The box has the request, and refuses a wrong admin password.
        assertEquals("fail 13100", restart());
    }

    /**
     * Sends a restart for NAS_UID with the password "not-admin" and returns "ok", "fail <code>" or
     * "error <exception>" from whichever callback fires.
     */
    private String restart() throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        user.restart(NAS_UID, "not-admin", new UserService.DeviceRestartListener() {
            @Override
            public void onRestartSuccess() {
                result.set("ok");
            }

            @Override
            public void onRestartFail(int errorCode, String errorMsg) {
                result.set("fail " + errorCode);
            }

            @Override
            public void onRestartError(Exception e) {
                result.set("error " + e);
            }
        });
        return NasHost.await(result);
    }
}
