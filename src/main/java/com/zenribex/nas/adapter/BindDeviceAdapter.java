/*
 * Feeds a sticky-header list from DMDeviceSticky sections, each holding devices and an online
 * flag. setData replaces the sections and redraws them, and SectioningAdapter asks for section and
 * item counts and binds headers and rows from stickyList. Each row holder wires its own taps. On a
 * tap it maps its adapter position back to a section and item to find the device, then calls the
 * listener. The listener is optional and can be set at any time.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.nas.R;
import com.zenribex.nas.model.DMDeviceSticky;
import com.zenribex.nas.ui.widget.stickheader.SectioningAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's bound devices in sections (online, then offline), each under a header with its
 * count. A tap on a row asks to log in to that device; its buttons ask to restart or unbind it.
 */
public class BindDeviceAdapter extends SectioningAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list of sections; setData refills it, so later changes to the caller's
     * list do not reach the adapter.
     */
    private List<DMDeviceSticky> stickyList = new ArrayList<>();
    private OnDeviceClickListener mListener;

    public interface OnDeviceClickListener {
        void onBindDevice(DMDevice device);

        void onUnBindDevice(String deviceName, String deviceID);

        void onRestartDevice(DMDevice device);
    }

    public BindDeviceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDeviceClickListener(OnDeviceClickListener listener) {
        mListener = listener;
    }

    /**
     * Null clears the list and shows nothing.
     */
    public void setData(List<DMDeviceSticky> data) {
        stickyList.clear();
        if (data != null) {
            stickyList.addAll(data);
        }
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return stickyList.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        List<DMDevice> devices = stickyList.get(sectionIndex).getDevices();
        return devices == null ? 0 : devices.size();
    }

    /**
     * A section with no devices gets no header, so an empty section takes no rows at all.
     */
    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return getNumberOfItemsInSection(sectionIndex) > 0;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return new DeviceHeaderViewHolder(inflater.inflate(R.layout.item_bind_device_header, parent, false));
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return new DeviceViewHolder(inflater.inflate(R.layout.item_bind_device, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerUserType);
        DMDeviceSticky sticky = stickyList.get(sectionIndex);
        // The header title is a format string filled with the device count as text; for example,
        // three online devices give the online title with "3".
        int title = sticky.isOnline() ? R.string.DM_MDNS_Bindlist_Online : R.string.DM_MDNS_Bindlist_Offline;
        ((DeviceHeaderViewHolder) viewHolder).tvHeader.setText(String.format(context.getString(title), "" + sticky.getDevices().size()));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemUserType);
        DMDevice device = stickyList.get(sectionIndex).getDevices().get(itemIndex);
        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
        holder.tvName.setText(device.getName());
        // Online names are dark grey and offline names light grey, so a row shows its state
        // without its header.
        holder.tvName.setTextColor(device.isOnline() ? Color.parseColor("#333333") : Color.parseColor("#999999"));
    }

    class DeviceHeaderViewHolder extends HeaderViewHolder {
        @BindView(R.id.tv_device_header)
        TextView tvHeader;

        public DeviceHeaderViewHolder(View headerView) {
            super(headerView);
            ButterKnife.bind(this, headerView);
        }
    }

    class DeviceViewHolder extends ItemViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_device_name)
        TextView tvName;
        @BindView(R.id.tv_device_restart)
        TextView tvRestart;
        @BindView(R.id.tv_device_unbind)
        TextView tvUnbind;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The row and its two buttons share one listener, and onClick tells them apart by the
            // view tapped.
            itemView.setOnClickListener(this);
            tvRestart.setOnClickListener(this);
            tvUnbind.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative while the row is being removed or is not yet laid
            // out, so taps in that state are dropped.
            int position = getAdapterPosition();
            if (position < 0 || mListener == null) {
                return;
            }
            // Adapter positions count header rows too, so the position is turned into a section
            // and an index within it before the device is looked up.
            int sectionIndex = getSectionForAdapterPosition(position);
            int itemIndex = getPositionOfItemInSection(sectionIndex, position);
            DMDevice device = stickyList.get(sectionIndex).getDevices().get(itemIndex);
            if (v == tvUnbind) {
                // Unbinding passes the device's name and uuid rather than the device itself.
                mListener.onUnBindDevice(device.getName(), device.getUuid());
            } else if (v == tvRestart) {
                mListener.onRestartDevice(device);
            } else {
                // Any tap not on the two buttons lands here.
                mListener.onBindDevice(device);
            }
        }
    }
}
