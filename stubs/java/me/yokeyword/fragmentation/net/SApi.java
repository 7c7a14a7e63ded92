// Stand-in for the Fragmentation fork's XDroid-style network entry point (me.yokeyword.fragmentation.net.SApi).
package me.yokeyword.fragmentation.net;

public class SApi {

    private static NetProvider sProvider;

    /** The settings every client built through SApi uses. */
    public static void registerProvider(NetProvider provider) {
        sProvider = provider;
    }
}
