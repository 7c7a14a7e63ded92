package com.zenribex.dmcsdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The SDK's rules need no app start-up, so the plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SsigToolTest {

    /**
     * Expected value from openssl: HMAC-SHA1 of "POST\n\napplication/json\n<date>\n<resource>"
     * keyed by the licence, Base64, characters 5 to 14. The body is not part of the signed text.
     */
    @Test
    public void signsMethodTypeDateAndResourceButNotTheBody() {
        String date = "Thu, 01 Jan 2015 00:00:00 GMT";
        String resource = "/OAuth/authorize?AppId=YOUR_APP_ID";

        assertEquals("shjb14ekFx", SsigTool.getSsig("POST", "{\"type\":1}", "application/json", date, resource));
        assertEquals("shjb14ekFx", SsigTool.getSsig("POST", "{}", "application/json", date, resource));
    }
}
