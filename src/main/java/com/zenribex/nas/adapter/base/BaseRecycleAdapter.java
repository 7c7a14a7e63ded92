package com.zenribex.nas.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zenribex.nas.model.PicGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the grouped picture grids. The data is a list of groups, and each group takes one title
 * row plus one row per picture, so groups of 3 and 2 pictures make 7 rows. Subclasses bind rows in
 * onBindItemHolder and tell titles from pictures themselves.
 */
public abstract class BaseRecycleAdapter<T extends PicGroup, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    private List<T> data = new ArrayList<>();

    public BaseRecycleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the groups. The caller notifies the change once its row tables match the new data.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /**
     * The live list, not a copy.
     */
    public List<T> getDataSource() {
        return data;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (T group : data) {
            count += 1 + group.list.size();
        }
        return count;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        onBindItemHolder(holder, position, payloads);
    }

    public abstract void onBindItemHolder(VH holder, int position);

    /**
     * Partial rebinds bind the whole row unless a subclass does better.
     */
    public void onBindItemHolder(VH holder, int position, List<Object> payloads) {
        onBindItemHolder(holder, position);
    }
}
