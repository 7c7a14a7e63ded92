package com.zenribex.nas.ui.widget.stickheader;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list layout for a SectioningAdapter. Items, ghost headers and footers are stacked top to
 * bottom; each header is drawn over its ghost, and the header of the section at the top edge stays
 * pinned there until the end of its section pushes it up. Other adapters are laid out as a plain
 * list.
 */
public class StickyHeaderLayoutManager extends RecyclerView.LayoutManager {

    private SectioningAdapter adapter;

    /**
     * Adapter position and top edge of the first visible row, kept between layouts. Header
     * positions are never used here: a header's place in the list belongs to its ghost.
     */
    private int firstPosition = 0;
    private int firstTop = 0;

    private final SparseArray<View> headerViews = new SparseArray<>();

    private static class Row {
        int position;
        View view;
        int top;
        int height;
    }

    public StickyHeaderLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
        removeAllViews();
        firstPosition = 0;
        firstTop = 0;
    }

    private void setAdapter(RecyclerView.Adapter newAdapter) {
        adapter = newAdapter instanceof SectioningAdapter ? (SectioningAdapter) newAdapter : null;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        firstPosition = position;
        firstTop = getPaddingTop();
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        layoutRows(recycler, state, 0);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int consumed = layoutRows(recycler, state, dy);
        // A scroll does not end in a layout pass, so views left in the scrap are recycled here.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
        return consumed;
    }

    /**
     * Lays out the rows with the content moved up by dy and returns how far it really moved, which
     * is less than dy at either end of the list.
     */
    private int layoutRows(RecyclerView.Recycler recycler, RecyclerView.State state, int dy) {
        int itemCount = state.getItemCount();
        detachAndScrapAttachedViews(recycler);
        headerViews.clear();
        if (itemCount == 0) {
            firstPosition = 0;
            firstTop = getPaddingTop();
            return 0;
        }
        int parentTop = getPaddingTop();
        int parentBottom = getHeight() - getPaddingBottom();

        int anchor = Math.min(Math.max(firstPosition, 0), itemCount - 1);
        if (isHeader(anchor)) {
            anchor++;
        }
        List<Row> rows = new ArrayList<>();
        Row first = makeRow(anchor, recycler);
        first.top = firstTop - dy;
        rows.add(first);

        int correction = 0;
        fillUp(rows, parentTop, recycler);
        int gapTop = rows.get(0).top - parentTop;
        if (gapTop > 0) {
            shift(rows, -gapTop);
            correction -= gapTop;
        }
        fillDown(rows, parentBottom, itemCount, recycler);
        Row last = rows.get(rows.size() - 1);
        int gapBottom = parentBottom - (last.top + last.height);
        if (gapBottom > 0) {
            // The list ends above the bottom edge: pull it down as far as the rows above allow.
            shift(rows, gapBottom);
            correction += gapBottom;
            fillUp(rows, parentTop, recycler);
            gapTop = rows.get(0).top - parentTop;
            if (gapTop > 0) {
                shift(rows, -gapTop);
                correction -= gapTop;
            }
        }

        List<Row> visible = new ArrayList<>();
        int left = getPaddingLeft();
        for (Row row : rows) {
            if (row.top + row.height > parentTop && row.top < parentBottom) {
                addView(row.view);
                layoutRow(row.view, left, row.top, row.height);
                visible.add(row);
            } else {
                recycler.recycleView(row.view);
            }
        }
        if (visible.isEmpty()) {
            // No room to show anything (e.g. zero height); keep the place for the next layout.
            firstPosition = rows.get(0).position;
            firstTop = rows.get(0).top;
        } else {
            firstPosition = visible.get(0).position;
            firstTop = visible.get(0).top;
            if (adapter != null) {
                layoutHeaders(visible, parentTop, itemCount, recycler);
            }
        }
        for (int i = 0; i < headerViews.size(); i++) {
            recycler.recycleView(headerViews.valueAt(i));
        }
        headerViews.clear();
        return dy - correction;
    }

    /**
     * Adds the headers after the rows so they are drawn over them. The section at the top edge
     * keeps its header there; the others show theirs over their ghost rows.
     */
    private void layoutHeaders(List<Row> visible, int parentTop, int itemCount, RecyclerView.Recycler recycler) {
        int left = getPaddingLeft();
        int topSection = adapter.getSectionForAdapterPosition(visible.get(0).position);
        for (Row row : visible) {
            if (SectioningAdapter.getBaseViewType(adapter.getItemViewType(row.position)) != SectioningAdapter.TYPE_GHOST_HEADER) {
                continue;
            }
            if (adapter.getSectionForAdapterPosition(row.position) == topSection) {
                continue;
            }
            placeHeader(row.position - 1, left, row.top, recycler);
        }

        int headerPosition = topSection >= 0 ? adapter.getAdapterPositionForSectionHeader(topSection) : -1;
        if (headerPosition < 0) {
            return;
        }
        View header = getHeaderView(headerPosition, recycler);
        int height = getRowHeight(header);
        int top = parentTop;
        Row lastOfSection = null;
        for (Row row : visible) {
            if (row.position == headerPosition + 1 && row.top > top) {
                top = row.top;
            }
            if (adapter.getSectionForAdapterPosition(row.position) == topSection) {
                lastOfSection = row;
            }
        }
        if (lastOfSection != null && (lastOfSection.position + 1 >= itemCount
                || adapter.getSectionForAdapterPosition(lastOfSection.position + 1) != topSection)) {
            top = Math.min(top, lastOfSection.top + lastOfSection.height - height);
        }
        placeHeader(headerPosition, left, top, recycler);
    }

    private void placeHeader(int headerPosition, int left, int top, RecyclerView.Recycler recycler) {
        View header = getHeaderView(headerPosition, recycler);
        headerViews.remove(headerPosition);
        addView(header);
        layoutRow(header, left, top, getRowHeight(header));
    }

    private void fillUp(List<Row> rows, int parentTop, RecyclerView.Recycler recycler) {
        Row head = rows.get(0);
        while (head.top > parentTop) {
            int position = previousRowPosition(head.position);
            if (position < 0) {
                break;
            }
            Row row = makeRow(position, recycler);
            row.top = head.top - row.height;
            rows.add(0, row);
            head = row;
        }
    }

    private void fillDown(List<Row> rows, int parentBottom, int itemCount, RecyclerView.Recycler recycler) {
        Row tail = rows.get(rows.size() - 1);
        while (tail.top + tail.height < parentBottom) {
            int position = nextRowPosition(tail.position, itemCount);
            if (position < 0) {
                break;
            }
            Row row = makeRow(position, recycler);
            row.top = tail.top + tail.height;
            rows.add(row);
            tail = row;
        }
    }

    private static void shift(List<Row> rows, int by) {
        for (Row row : rows) {
            row.top += by;
        }
    }

    private int previousRowPosition(int position) {
        int previous = position - 1;
        if (previous >= 0 && isHeader(previous)) {
            previous--;
        }
        return previous;
    }

    private int nextRowPosition(int position, int itemCount) {
        int next = position + 1;
        if (next < itemCount && isHeader(next)) {
            next++;
        }
        return next < itemCount ? next : -1;
    }

    private boolean isHeader(int position) {
        return adapter != null
                && SectioningAdapter.getBaseViewType(adapter.getItemViewType(position)) == SectioningAdapter.TYPE_HEADER;
    }

    /**
     * Gets and measures the view of a row without adding it yet. A ghost header gets the height of
     * the header before it.
     */
    private Row makeRow(int position, RecyclerView.Recycler recycler) {
        Row row = new Row();
        row.position = position;
        row.view = recycler.getViewForPosition(position);
        if (adapter != null && SectioningAdapter.getBaseViewType(adapter.getItemViewType(position)) == SectioningAdapter.TYPE_GHOST_HEADER) {
            View header = getHeaderView(position - 1, recycler);
            row.view.getLayoutParams().height = getRowHeight(header);
        }
        measureChildWithMargins(row.view, 0, 0);
        row.height = getRowHeight(row.view);
        return row;
    }

    private View getHeaderView(int headerPosition, RecyclerView.Recycler recycler) {
        View header = headerViews.get(headerPosition);
        if (header == null) {
            header = recycler.getViewForPosition(headerPosition);
            measureChildWithMargins(header, 0, 0);
            headerViews.put(headerPosition, header);
        }
        return header;
    }

    private int getRowHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    private void layoutRow(View view, int left, int top, int height) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        layoutDecoratedWithMargins(view, left, top, left + width, top + height);
    }
}
