// Stand-in for the TUTK IOTC library: session checks on the sessions of the P2PTunnelAPIs stand-in.
package com.tutk.IOTC;

public class IOTCAPIs {
    /** The session id names no open session. */
    public static final int IOTC_ER_INVALID_SID = -14;

    /**
     * Fills info for an open tunnel session and returns 0. The stand-in's tunnels reach the NAS
     * stand-in over the local network, so the mode is LAN (2) and no NAT is traversed (0).
     */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        if (!P2PTunnelAPIs.isSessionOpen(sid)) {
            return IOTC_ER_INVALID_SID;
        }
        info.Mode = 2;
        info.NatType = 0;
        return 0;
    }
}
