package com.zenribex.nas.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar looks: a see-through bar with the screen drawn under it, or a bar of one colour above
 * the screen.
 */
public class StatusBarUtil {

    /**
     * translucent true draws the screen under a transparent status bar; false puts the screen
     * below the bar again.
     */
    public static void translucentBar(Context context, boolean translucent) {
        translucentBar(context, Color.TRANSPARENT, translucent);
    }

    /**
     * Colours the status bar of the activity behind context. With translucent true the screen is
     * also drawn under the bar; with false it starts below it. A context with no activity behind
     * it changes nothing.
     */
    public static void translucentBar(Context context, int color, boolean translucent) {
        Activity activity = findActivity(context);
        if (activity != null) {
            apply(activity.getWindow(), color, translucent);
        }
    }

    /**
     * Lets a full-screen dialog draw under a transparent status bar.
     */
    public static void translucentBar(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            apply(dialog.getWindow(), Color.TRANSPARENT, true);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void apply(Window window, int color, boolean translucent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        if (translucent) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
