// Stand-in for the TUTK P2P tunnel library's session info record passed to IP2PTunnelCallback.
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
}
