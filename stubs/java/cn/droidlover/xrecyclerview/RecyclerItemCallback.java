// Stand-in for cn.droidlover.xrecyclerview.RecyclerItemCallback (XRecyclerView's row click callback).
package cn.droidlover.xrecyclerview;

import android.support.v7.widget.RecyclerView;

/** Adapters report row clicks here; tag tells which part of the row was hit. */
public abstract class RecyclerItemCallback<T, F extends RecyclerView.ViewHolder> {

    public void onItemClick(int position, T model, int tag, F holder) {
    }

    public void onItemLongClick(int position, T model, int tag, F holder) {
    }
}
