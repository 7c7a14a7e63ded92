// Stand-in for the Fragmentation fork's XDroid-style network error type (me.yokeyword.fragmentation.net.NetError).
package me.yokeyword.fragmentation.net;

public class NetError extends Exception {
}
