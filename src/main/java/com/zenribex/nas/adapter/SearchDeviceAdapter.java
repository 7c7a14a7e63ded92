/*
 * Binds DMDevice entries to rows for a SimpleRecAdapter, which supplies the data list, the layout
 * inflation from getLayoutId and the item-click callback. Each row shows the device name, and it
 * shows the address line only when the device reports a non-empty IP. A tap forwards the bound
 * position, the device, TAG_VIEW and the holder.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.nas.R;

import me.yokeyword.fragmentation.base.SimpleRecAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

/**
 * Devices found for binding, one row each with the device name and its address. A tap reports the
 * device with tag TAG_VIEW.
 */
public class SearchDeviceAdapter extends SimpleRecAdapter<DMDevice, SearchDeviceAdapter.ViewHolder> {
    /**
     * The only tag this adapter passes to onItemClick.
     */
    public static final int TAG_VIEW = 0;

    public SearchDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder newViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        // Row layout for the base adapter to inflate; it must contain tv_device_name and
        // tv_device_ip.
        return R.layout.item_search_device;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DMDevice device = data.get(position);
        holder.tv_name.setText(device.getName());
        // Devices known only through the cloud have no LAN address.
        if (device.getIp() != null && device.getIp().length() > 0) {
            // Visibility is set again on every bind, because a recycled row may still have the
            // address hidden from an earlier device.
            holder.tv_ip.setVisibility(View.VISIBLE);
            holder.tv_ip.setText(device.getIp());
        } else {
            // GONE rather than INVISIBLE, so a null or empty address also frees the space of the
            // address line.
            holder.tv_ip.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time and skipped when none is registered.
                if (getRecItemClick() != null) {
                    // Reports the position and device captured at bind time.
                    getRecItemClick().onItemClick(position, device, TAG_VIEW, holder);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_device_name)
        TextView tv_name;
        @BindView(R.id.tv_device_ip)
        TextView tv_ip;

        public ViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
