// Stand-in for the Fragmentation fork's XDroid-style request hook type (me.yokeyword.fragmentation.net.RequestHandler).
package me.yokeyword.fragmentation.net;

public interface RequestHandler {
}
