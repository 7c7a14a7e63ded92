package com.zenribex.nas.ui.widget.quickscroll;

import android.view.View;

/**
 * View property setters used by the quick scroll handle and indicator.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
