package com.zenribex.nas.ui.widget.dragselect;

/**
 * The drag selection processor for the photo grid with pinned day titles.
 * DragSelectTouchListenerWithStickyHeaders never ends a range on a title row; title rows inside a
 * range are passed on like the others, and the adapter's selectRange leaves them unselected.
 */
public class DragSelectionProcessorWithStickyHeaders extends DragSelectionProcessor {

    public DragSelectionProcessorWithStickyHeaders(ISelectionHandler selectionHandler) {
        super(selectionHandler);
    }

    @Override
    public DragSelectionProcessorWithStickyHeaders withMode(Mode mode) {
        super.withMode(mode);
        return this;
    }
}
