package com.zenribex.dmcsdk;

import static org.junit.Assert.fail;

import com.zenribex.dmcsdk.exception.SdkNotStartException;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The SDK's rules need no app start-up, so the plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DMCSDKTest {

    /**
     * Nothing here reaches DMNativeAPIs: the refusal comes before any native call.
     */
    @Test
    public void refusesUserServiceAndConnectionsBeforeStart() throws Exception {
        DMCSDK sdk = DMCSDK.getInstance();
        try {
            sdk.createUserServiceByAccessToken("token");
            fail("user service created before start");
        } catch (SdkNotStartException expected) {
        }
        try {
            sdk.createDeviceConnect(null, "BC0001");
            fail("device connection created before start");
        } catch (SdkNotStartException expected) {
        }
    }
}
