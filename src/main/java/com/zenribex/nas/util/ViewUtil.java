package com.zenribex.nas.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ViewUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The view's bounds in screen coordinates. With belowStatusBar true they are measured from the
     * bottom of the status bar instead of the top of the screen.
     */
    public static Rect getViewRect(Activity activity, View view, boolean belowStatusBar) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int top = location[1];
        if (belowStatusBar) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            top -= frame.top;
        }
        return new Rect(location[0], top, location[0] + view.getWidth(), top + view.getHeight());
    }
}
