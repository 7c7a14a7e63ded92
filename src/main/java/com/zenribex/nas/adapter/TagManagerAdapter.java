package com.zenribex.nas.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.zenribex.nas.R;

import java.util.Collections;
import java.util.List;

/**
 * The saved tag names, one row each. With dragging enabled a long press picks a row up and moving
 * it reorders the list; with swiping enabled a swiped row is removed from the list. The
 * ItemDragAndSwipeCallback given this adapter reports the touch helper's events through the
 * onItemDrag... and onItemSwipe... methods below, which change the data and pass the events on to the
 * listeners.
 */
public class TagManagerAdapter extends RecyclerView.Adapter<TagManagerAdapter.TagHolder> {
    private List<String> mData;

    private ItemTouchHelper mItemTouchHelper;
    private boolean itemDragEnabled;
    private boolean itemSwipeEnabled;
    private OnItemDragListener mOnItemDragListener;
    private OnItemSwipeListener mOnItemSwipeListener;

    public TagManagerAdapter(List<String> data) {
        mData = data;
    }

    /**
     * The live list, in its current order and without swiped-away tags.
     */
    public List<String> getData() {
        return mData;
    }

    public void enableSwipeItem() {
        itemSwipeEnabled = true;
    }

    /**
     * Rows are picked up by a long press, through this touch helper.
     */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        itemDragEnabled = true;
        mItemTouchHelper = itemTouchHelper;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        mOnItemSwipeListener = listener;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        mOnItemDragListener = listener;
    }

    public boolean isItemDraggable() {
        return itemDragEnabled;
    }

    public boolean isItemSwipeEnable() {
        return itemSwipeEnabled;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_manager, parent, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(final TagHolder holder, int position) {
        holder.tvTag.setText(mData.get(position));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemDragEnabled && mItemTouchHelper != null) {
                    mItemTouchHelper.startDrag(holder);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        if (mOnItemDragListener != null) {
            mOnItemDragListener.onItemDragStart(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    /**
     * Moves the dragged tag to the target row's place.
     */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < 0 || to < 0) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        if (mOnItemDragListener != null) {
            mOnItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (mOnItemDragListener != null) {
            mOnItemDragListener.onItemDragEnd(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder) {
        if (mOnItemSwipeListener != null) {
            mOnItemSwipeListener.onItemSwipeStart(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    public void onItemSwipeClear(RecyclerView.ViewHolder viewHolder) {
        if (mOnItemSwipeListener != null) {
            mOnItemSwipeListener.clearView(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    /**
     * Removes the swiped tag.
     */
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        if (mOnItemSwipeListener != null) {
            mOnItemSwipeListener.onItemSwiped(viewHolder, pos);
        }
        if (pos >= 0 && pos < mData.size()) {
            mData.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void onItemSwiping(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
        if (mOnItemSwipeListener != null) {
            mOnItemSwipeListener.onItemSwipeMoving(canvas, viewHolder, dX, dY, isCurrentlyActive);
        }
    }

    public static class TagHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_tag_name)
        TextView tvTag;

        public TagHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
