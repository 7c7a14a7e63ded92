/*
 * Binds AreasBean entries to phone area rows for a SimpleRecAdapter, which supplies the data list,
 * the layout inflation from getLayoutId and the item-click callback. Each row shows the area's
 * message as the country and its area value prefixed with a plus sign, and a tap forwards the
 * position, the area, TAG_VIEW and the holder.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.model.AreasBean;

import me.yokeyword.fragmentation.base.SimpleRecAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

/**
 * Lists phone areas as "country ... +code" rows. A tap reports the area with tag TAG_VIEW.
 */
public class PhoneAreaAdapter extends SimpleRecAdapter<AreasBean, PhoneAreaAdapter.ViewHolder> {
    /**
     * The only tag this adapter passes to onItemClick.
     */
    public static final int TAG_VIEW = 0;

    public PhoneAreaAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder newViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        // Row layout for the base adapter to inflate; it must contain tv_area_country and
        // tv_area_code.
        return R.layout.item_phone_area;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AreasBean area = data.get(position);
        holder.tv_country.setText(area.getMsg());
        // For example, an area value of "44" shows as "+44".
        holder.tv_code.setText("+" + area.getArea());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is looked up at tap time, so it may be registered after the rows
                // are bound.
                if (getRecItemClick() != null) {
                    // Reports the position and area captured when the row was bound.
                    getRecItemClick().onItemClick(position, area, TAG_VIEW, holder);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_area_country)
        TextView tv_country;
        @BindView(R.id.tv_area_code)
        TextView tv_code;

        public ViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
