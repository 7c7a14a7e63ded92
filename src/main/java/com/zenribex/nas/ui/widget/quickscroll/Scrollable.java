package com.zenribex.nas.ui.widget.quickscroll;

/**
 * Implemented by the adapters of lists that have a quick scroll handle.
 */
public interface Scrollable {

    /**
     * Text the handle's indicator shows for the given position, e.g. the date of a photo group.
     */
    String getIndicatorForPosition(int childposition, int groupposition);

    /**
     * List position to scroll to for the given position.
     */
    int getScrollPosition(int childposition, int groupposition);
}
