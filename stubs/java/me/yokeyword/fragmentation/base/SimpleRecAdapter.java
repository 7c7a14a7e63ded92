// Stand-in for the Fragmentation fork's XDroid-style one-layout RecyclerView adapter (me.yokeyword.fragmentation.base.SimpleRecAdapter).
package me.yokeyword.fragmentation.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.droidlover.xrecyclerview.RecyclerAdapter;

/** Every row is inflated from getLayoutId() and wrapped by newViewHolder. */
public abstract class SimpleRecAdapter<T, F extends RecyclerView.ViewHolder> extends RecyclerAdapter<T, F> {

    public SimpleRecAdapter(Context context) {
        super(context);
    }

    public abstract F newViewHolder(View itemView);

    public abstract int getLayoutId();

    @Override
    public F onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return newViewHolder(view);
    }
}
