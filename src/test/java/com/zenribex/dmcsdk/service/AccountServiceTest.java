/*
 * Checks sign-in against a cloud server that is started for each test and stopped after it. One
 * test signs in through NasHost and expects a non-empty access token. The other calls
 * AccountService directly with a wrong password and reads the outcome from its listener.
 */
package com.zenribex.dmcsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.zenribex.cloudstub.CloudServer;
import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.model.RefreshToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

// The SDK's rules need no app start-up, so the plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServiceTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void signsInWithRefreshTokenThenAccessToken() throws Exception {
        // NasHost.accessToken runs the whole sign-in with these credentials and must return a
        // token that is not empty.
        assertFalse(NasHost.accessToken("86", "13800000000", "123456").isEmpty());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        // Each of the three callbacks writes its own string, so a failed assertion shows whether
        // the call succeeded, failed with a code or threw. NasHost.await returns that string once
        // a callback has set it.
        final AtomicReference<String> result = new AtomicReference<>();
        new AccountService().getRefreshTokenByAccount("86", "13800000000", "654321",
                new AccountService.GetRefreshTokenListener() {
                    @Override
                    public void onGetSuccess(RefreshToken refreshToken) {
                        result.set("ok");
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
        // 10012 is the code LoginFragment shows as a wrong password.
        assertEquals("fail 10012", NasHost.await(result));
    }
}
