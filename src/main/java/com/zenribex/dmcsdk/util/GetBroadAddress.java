package com.zenribex.dmcsdk.util;

/**
 * Derives the IPv4 broadcast address from an address and its netmask, both dotted strings.
 */
public class GetBroadAddress {
    private String netaddr;
    private String netmask;
    private String netbroadcastaddr;

    public void setNetaddr(String netaddr) {
        this.netaddr = netaddr;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    /**
     * The broadcast address keeps the network bits of the address and sets all host bits, e.g.
     * 192.168.1.20 with 255.255.255.0 gives 192.168.1.255.
     */
    public void execCalc() {
        String[] addr = netaddr.split("\\.");
        String[] mask = netmask.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int a = Integer.parseInt(addr[i]);
            int m = Integer.parseInt(mask[i]);
            if (i > 0) {
                sb.append('.');
            }
            sb.append((a & m) | (~m & 0xff));
        }
        netbroadcastaddr = sb.toString();
    }

    public String getNetbroadcastaddr() {
        return netbroadcastaddr;
    }
}
