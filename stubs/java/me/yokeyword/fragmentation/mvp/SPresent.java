// Stand-in for the Fragmentation fork's XDroid-style presenter base (me.yokeyword.fragmentation.mvp.SPresent).
package me.yokeyword.fragmentation.mvp;

/**
 * Attached to its view by the view's getP() and detached when the view is destroyed, after
 * which getV() returns null.
 */
public class SPresent<V> {

    private V v;

    public void attachV(V view) {
        v = view;
    }

    public void detachV() {
        v = null;
    }

    public V getV() {
        return v;
    }
}
