/*
 * Starts configuration by returning a fresh Builder bound to the given context.
 */
package com.zenribex.appupgrade;

import android.content.Context;

import com.zenribex.appupgrade.core.Builder;

public class AppUpgrade {

    public static Builder with(Context context) {
        return new Builder(context);
    }
}
