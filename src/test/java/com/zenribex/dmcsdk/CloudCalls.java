package com.zenribex.dmcsdk;

import static org.junit.Assert.assertTrue;

import com.zenribex.dmcsdk.model.AccessToken;
import com.zenribex.dmcsdk.model.RefreshToken;
import com.zenribex.dmcsdk.service.AccountService;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * For tests of the SDK's cloud calls: they answer on the main looper, which a test has to run.
 */
public final class CloudCalls {

    private CloudCalls() {
    }

    /** Runs the main looper until the listener has set the result (10 s at most). */
    public static String await(AtomicReference<String> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** Signs in as LoginFragment does: refresh token by account, then access token by it. */
    public static String accessToken(String area, String phone, String password) throws InterruptedException {
        AccountService accounts = DMCSDK.getInstance().getAccountService();
        final AtomicReference<String> refresh = new AtomicReference<>();
        accounts.getRefreshTokenByAccount(area, phone, password, new AccountService.GetRefreshTokenListener() {
            @Override
            public void onGetSuccess(RefreshToken refreshToken) {
                refresh.set("ok " + refreshToken.getRefreshToken());
            }

            @Override
            public void onGetFail(int errorCode, String errorMsg) {
                refresh.set("fail " + errorCode);
            }

            @Override
            public void onGetError(Exception e) {
                refresh.set("error " + e);
            }
        });
        String answer = await(refresh);
        assertTrue(answer, answer.startsWith("ok "));

        final AtomicReference<String> access = new AtomicReference<>();
        accounts.getAccessTokenByRefreshToken(answer.substring(3), new AccountService.GetAccessTokenListener() {
            @Override
            public void onGetSuccess(AccessToken accessToken) {
                access.set("ok " + accessToken.getAccessToken());
            }

            @Override
            public void onGetFail(int errorCode, String errorMsg) {
                access.set("fail " + errorCode);
            }

            @Override
            public void onGetError(Exception e) {
                access.set("error " + e);
            }
        });
        answer = await(access);
        assertTrue(answer, answer.startsWith("ok "));
        return answer.substring(3);
    }
}
