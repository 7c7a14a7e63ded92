package com.zenribex.appupgrade.util;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * Tells whether the internet is reachable by pinging known hosts. Blocks, so call it off the main
 * thread.
 */
public class NetWorkUtil {

    private static final int PING_TIMEOUT_MS = 3000;

    /**
     * True as soon as one host answers; the hosts after it are not pinged.
     */
    public boolean manyPing(List<String> hosts) {
        for (String host : hosts) {
            if (ping(host)) {
                return true;
            }
        }
        return false;
    }

    private boolean ping(String host) {
        try {
            return InetAddress.getByName(host).isReachable(PING_TIMEOUT_MS);
        } catch (IOException e) {
            return false;
        }
    }
}
