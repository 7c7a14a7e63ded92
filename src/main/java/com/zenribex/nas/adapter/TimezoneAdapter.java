/*
 * Lists DMTimezone entries from the base adapter's data list, showing each zone's time text in one
 * row, and forwards row taps to the base adapter's item-click callback.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.dmcsdk.model.DMTimezone;
import com.zenribex.nas.R;

import me.yokeyword.fragmentation.base.SimpleRecAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

/**
 * The device's time zones, one row each. A tap reports the zone with tag TAG_VIEW.
 */
public class TimezoneAdapter extends SimpleRecAdapter<DMTimezone, TimezoneAdapter.ViewHolder> {
    /**
     * The only tag this adapter reports; it marks a tap on the whole row.
     */
    public static final int TAG_VIEW = 0;

    public TimezoneAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder newViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_timezone;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DMTimezone timezone = data.get(position);
        holder.tv_timezone.setText(timezone.getZoneTime());
        // A new listener is set on every bind and captures that bind's position, zone and holder,
        // so a tap reports the values from the row's latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no click callback is registered, taps are ignored.
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, timezone, TAG_VIEW, holder);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_timezone)
        TextView tv_timezone;

        public ViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
