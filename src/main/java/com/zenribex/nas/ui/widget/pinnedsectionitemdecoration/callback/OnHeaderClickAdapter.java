package com.zenribex.nas.ui.widget.pinnedsectionitemdecoration.callback;

import android.view.View;

/**
 * Receives taps on the pinned header drawn by PinnedHeaderItemDecoration. Does nothing unless
 * overridden.
 */
public class OnHeaderClickAdapter {

    /**
     * @param view     the tapped child of the header, or the header itself
     * @param id       the id of that view
     * @param position adapter position of the header row
     */
    public void onHeaderClick(View view, int id, int position) {
    }
}
