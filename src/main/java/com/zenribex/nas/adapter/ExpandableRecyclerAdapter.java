package com.zenribex.nas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.droidlover.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of header items, each followed by the items that belong to it. Only headers show at
 * first; tapping a header shows or hides its items. In MODE_ACCORDION opening one header closes
 * the others. Items whose itemType is TYPE_HEADER are headers.
 */
public abstract class ExpandableRecyclerAdapter<T extends ExpandableRecyclerAdapter.ListItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1000;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ACCORDION = 1;

    protected Context mContext;
    /**
     * The rows now on screen, in order: every header, and the items of open headers.
     */
    protected List<T> visibleItems = new ArrayList<>();
    private List<T> allItems = new ArrayList<>();
    private Set<T> expandedHeaders = new HashSet<>();
    private int mode = MODE_NORMAL;

    public ExpandableRecyclerAdapter(Context context) {
        mContext = context;
    }

    public static class ListItem {
        public int itemType;

        public ListItem(int itemType) {
            this.itemType = itemType;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * A header row: a tap toggles its items and the arrow points down while they show. The list
     * view is given because it may put rows of its own before this adapter's.
     */
    public class HeaderViewHolder extends ViewHolder {
        private ImageView arrow;
        private XRecyclerView recyclerView;

        public HeaderViewHolder(View view, ImageView arrow, XRecyclerView recyclerView) {
            super(view);
            this.arrow = arrow;
            this.recyclerView = recyclerView;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (HeaderViewHolder.this.recyclerView != null) {
                        position -= HeaderViewHolder.this.recyclerView.getHeaderCount();
                    }
                    if (position >= 0 && position < visibleItems.size()) {
                        toggleExpanded(visibleItems.get(position));
                    }
                }
            });
        }

        public void bind(int position) {
            if (arrow != null) {
                arrow.setRotation(expandedHeaders.contains(visibleItems.get(position)) ? 90 : 0);
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Replaces all items; every header starts closed.
     */
    public void setItems(List<T> items) {
        allItems = new ArrayList<>(items);
        expandedHeaders.clear();
        updateVisibleItems();
    }

    protected View inflate(int resourceID, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(resourceID, viewGroup, false);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).itemType;
    }

    private void toggleExpanded(T header) {
        if (expandedHeaders.contains(header)) {
            expandedHeaders.remove(header);
        } else {
            if (mode == MODE_ACCORDION) {
                expandedHeaders.clear();
            }
            expandedHeaders.add(header);
        }
        updateVisibleItems();
    }

    private void updateVisibleItems() {
        List<T> visible = new ArrayList<>();
        boolean open = false;
        for (T item : allItems) {
            if (item.itemType == TYPE_HEADER) {
                open = expandedHeaders.contains(item);
                visible.add(item);
            } else if (open) {
                visible.add(item);
            }
        }
        visibleItems = visible;
        notifyDataSetChanged();
    }
}
