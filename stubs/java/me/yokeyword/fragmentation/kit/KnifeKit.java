// Stand-in for the Fragmentation fork's XDroid-style ButterKnife helper (me.yokeyword.fragmentation.kit.KnifeKit).
package me.yokeyword.fragmentation.kit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class KnifeKit {

    /** Binds target's @BindView fields and listeners to views found under source. */
    public static Unbinder bind(Object target, View source) {
        return ButterKnife.bind(target, source);
    }
}
