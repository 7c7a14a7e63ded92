package com.zenribex.nas.ui.widget.dragselect;

import java.util.HashSet;

/**
 * Turns the range of a drag selection into changes of single items, which it hands to the
 * screen's ISelectionHandler.
 */
public class DragSelectionProcessor implements DragSelectTouchListener.OnDragSelectListener {

    public enum Mode {
        /**
         * Every item in the dragged range gets the opposite of the state it had when the drag
         * started; an item that leaves the range again gets its old state back.
         */
        ToggleAndUndo
    }

    public interface ISelectionHandler {
        HashSet<Integer> getSelection();

        boolean isSelected(int index);

        /**
         * Sets every index from start to end to isSelected; calledFromOnStart is true for the
         * change made when the drag starts.
         */
        void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart);
    }

    private final ISelectionHandler mSelectionHandler;
    private Mode mMode = Mode.ToggleAndUndo;

    private HashSet<Integer> mOriginalSelection;
    private int mStart;
    private boolean mChangeStart;
    private int mLastEnd;

    public DragSelectionProcessor(ISelectionHandler selectionHandler) {
        mSelectionHandler = selectionHandler;
    }

    public DragSelectionProcessor withMode(Mode mode) {
        mMode = mode;
        return this;
    }

    @Override
    public void onSelectionStarted(int start, boolean changeStart) {
        // The handler may hand out a copy or its live set; either way this snapshot is not changed.
        mOriginalSelection = new HashSet<>(mSelectionHandler.getSelection());
        mStart = start;
        mLastEnd = start;
        mChangeStart = changeStart;
        if (changeStart) {
            mSelectionHandler.updateSelection(start, start, !mSelectionHandler.isSelected(start), true);
        }
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        if (mOriginalSelection == null) {
            return;
        }
        // Only items whose wanted state differs between the old and the new range are touched.
        int from = Math.min(Math.min(start, end), Math.min(start, mLastEnd));
        int to = Math.max(Math.max(start, end), Math.max(start, mLastEnd));
        for (int i = from; i <= to; i++) {
            boolean before = wantedState(i, start, mLastEnd);
            boolean after = wantedState(i, start, end);
            if (before != after) {
                mSelectionHandler.updateSelection(i, i, after, false);
            }
        }
        mLastEnd = end;
    }

    @Override
    public void onSelectionFinished(int end) {
        mOriginalSelection = null;
    }

    private boolean wantedState(int index, int start, int end) {
        boolean original = mOriginalSelection.contains(index);
        boolean inRange = index >= Math.min(start, end) && index <= Math.max(start, end)
                && (index != mStart || mChangeStart);
        // Mode.ToggleAndUndo is the only mode.
        return inRange != original;
    }
}
