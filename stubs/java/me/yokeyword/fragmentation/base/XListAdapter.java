// Stand-in for the Fragmentation fork's XDroid-style list adapter (me.yokeyword.fragmentation.base.XListAdapter).
package me.yokeyword.fragmentation.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A BaseAdapter over a copy of the list given to setData; subclasses write getView. */
public abstract class XListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data = new ArrayList<>();

    public XListAdapter(Context context) {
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

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }
}
