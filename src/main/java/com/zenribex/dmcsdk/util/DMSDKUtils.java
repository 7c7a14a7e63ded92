/*
 * Android device and network helpers: two ways to find the subnet broadcast address, a
 * process-wide counter for ids, API-level checks and a device-id lookup with a fallback.
 */
package com.zenribex.dmcsdk.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DMSDKUtils {
    
    /**
     * Shared counter read and advanced by generateUid. It is public, so other code can also read
     * or reset it.
     */
    public static int seq = 0;

    /**
     * Reads the Wi-Fi DHCP address and netmask, formats each as dotted text with long2ip, and
     * gives both to GetBroadAddress. execCalc must run after both setters and before
     * getNetbroadcastaddr is read.
     */
    public static String getWifiBroadcastAddress(Context context) {
        WifiManager wifii = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo d = wifii.getDhcpInfo();

        GetBroadAddress getBroadAddress = new GetBroadAddress();
        getBroadAddress.setNetaddr(long2ip(d.ipAddress));
        getBroadAddress.setNetmask(long2ip(d.netmask));
        getBroadAddress.execCalc();

        Log.e("te", "netadd" + long2ip(d.ipAddress)+"netmask" + long2ip(d.netmask)+"brad" + getBroadAddress.getNetbroadcastaddr());
        return getBroadAddress.getNetbroadcastaddr();
    }

    /**
     * The preferIPv4Stack property is set before the interfaces are listed. Interfaces are scanned
     * in enumeration order, skipping loopback. The first address that has a broadcast address
     * wins; IPv6 addresses have none. Returns null when nothing matches or when any exception is
     * thrown.
     */
    public static String getBroadcastAddress(Context context) {
        try {
            System.setProperty("java.net.preferIPv4Stack", "true");
            for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements();) {
                NetworkInterface ni = niEnum.nextElement();
                if (!ni.isLoopback()) {
                    for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                        if (interfaceAddress.getBroadcast() != null) {
                            return interfaceAddress.getBroadcast().toString().substring(1);
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
    private static String long2ip(final long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int)(ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int)((ip >> 8 ) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int)((ip >> 16 ) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int)((ip >> 24 ) & 0xff)));
        return sb.toString();
    }

    /**
     * Post-increment, so the first call returns 0, then 1, and so on.
     */
    static public int generateUid(){
        return seq++;
    }

    /**
     * True only on API 19 exactly, not on later releases; isAndroid5 by contrast accepts API 21
     * and above.
     */
    public static boolean isKitkat(){
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroid5() {
        return isAtLeastVersion(Build.VERSION_CODES.LOLLIPOP);
    }

    private static boolean isAtLeastVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    // 手机的设备号，取不到时返回全零
    public static String getIMEI(Context context) {
        TelephonyManager tm = null;
        String IMEI = null;
        // instanceof is false only for null, so this works as a null check on context.
        if (context instanceof Context) {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                IMEI = tm.getDeviceId();
            }
        }
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(IMEI)) {
            IMEI = "000000000000000";
        }
        return IMEI;
    }
}
