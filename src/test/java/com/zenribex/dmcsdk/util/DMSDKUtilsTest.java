package com.zenribex.dmcsdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The SDK's rules need no app start-up, so the plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DMSDKUtilsTest {

    /**
     * The LAN search broadcasts to the Wi-Fi network's broadcast address: host bits all set.
     */
    @Test
    public void wifiBroadcastAddressSetsTheHostBits() {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds addresses with the first octet in the lowest byte.
        dhcp.ipAddress = (9 << 24) | (5 << 16) | (0 << 8) | 10;       // 10.0.5.9
        dhcp.netmask = (0 << 24) | (252 << 16) | (255 << 8) | 255;    // 255.255.252.0
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        assertEquals("10.0.7.255", DMSDKUtils.getWifiBroadcastAddress(context));
    }
}
