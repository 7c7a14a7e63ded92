package com.zenribex.dmcsdk.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;
import com.zenribex.cloudstub.CloudServer;
import com.zenribex.dmcsdk.CloudCalls;
import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.UserInfo;
import com.zenribex.dmcsdk.server.Server;
import com.zenribex.dmcsdk.util.SsigTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

// The SDK's rules need no app start-up, so the plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserServiceTest {

    private static final String NAS_UID = System.getProperty("nas.uid", "NASSTUB0000000000001");

    private CloudServer cloud;
    private String accessToken;
    private UserService user;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        accessToken = CloudCalls.accessToken("86", "13800000000", "123456");
        // DMCSDK.start needs the NAS stand-in (DMNativeAPIs' shadow); until the tests run with it,
        // the started flag that start() sets is set here.
        started(true);
        user = DMCSDK.getInstance().createUserServiceByAccessToken(accessToken);
    }

    @After
    public void tearDown() throws Exception {
        started(false);
        cloud.stop();
    }

    private static void started(boolean value) throws Exception {
        Field field = DMCSDK.class.getDeclaredField("sdk_inited");
        field.setAccessible(true);
        field.setBoolean(DMCSDK.getInstance(), value);
    }

    /** Binds the NAS stand-in through the server's bind endpoint, with a bind code as the NAS issues it. */
    private void bindNas() {
        String nonce = "n1";
        JsonObject json = new JsonObject();
        json.addProperty("deviceId", NAS_UID);
        json.addProperty("deviceType", "airdisk");
        json.addProperty("bindCode", NAS_UID + "." + nonce + "." + SsigTool.getSsig("BIND", "", "", nonce, NAS_UID));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        assertEquals(0, Server.getAppService().bindDevice(accessToken, body).toBlocking().first().getCode());
    }

    @Test
    public void listsTheDevicesBoundToTheAccount() throws Exception {
        bindNas();
        final AtomicReference<String> result = new AtomicReference<>();
        user.getBindDeviceInfoList(new UserService.GetBindDeviceListener() {
            @Override
            public void onGetSuccess(List<DMDevice> devices) {
                List<String> ids = new ArrayList<>();
                for (DMDevice device : devices) {
                    ids.add(device.getUuid());
                }
                result.set("ok " + ids);
            }

            @Override
            public void onGetFail(int errorCode, String errorMsg) {
                result.set("fail " + errorCode);
            }

            @Override
            public void onGetError(Exception e) {
                result.set("error " + e);
            }
        });
        assertEquals("ok [" + NAS_UID + "]", CloudCalls.await(result));
    }

    @Test
    public void setsTheNicknameThatUserInfoReadsBack() throws Exception {
        final AtomicReference<String> set = new AtomicReference<>();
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
        assertEquals("ok", CloudCalls.await(set));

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
        assertEquals("Alice 10001", CloudCalls.await(info));
    }

    @Test
    public void takesARestartRequestOnlyForABoundDevice() throws Exception {
        assertEquals("fail 10001", restart());
        bindNas();
        assertEquals("ok", restart());
        assertEquals(Collections.singletonList(NAS_UID), cloud.getRestartRequests());
    }

    private String restart() throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        user.restart(NAS_UID, "admin", new UserService.DeviceRestartListener() {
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
        return CloudCalls.await(result);
    }
}
