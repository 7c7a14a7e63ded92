// Stand-in for cn.droidlover.xrecyclerview.RecyclerAdapter (XRecyclerView's list-backed adapter base).
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Holds a copy of the list given to setData; subclasses create and bind the rows. */
public abstract class RecyclerAdapter<T, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<F> {

    protected Context context;
    protected List<T> data = new ArrayList<>();
    private RecyclerItemCallback<T, F> recItemClick;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> list) {
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public List<T> getDataSource() {
        return data;
    }

    /** Replaces the row at position with element and redraws that row. */
    public void updateElement(T element, int position) {
        if (position >= 0 && position < data.size()) {
            data.set(position, element);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setRecItemClick(RecyclerItemCallback<T, F> recItemClick) {
        this.recItemClick = recItemClick;
    }

    public RecyclerItemCallback<T, F> getRecItemClick() {
        return recItemClick;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    protected int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
