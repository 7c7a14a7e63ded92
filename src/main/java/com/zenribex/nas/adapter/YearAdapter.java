/*
 * Shows one row per DateInfo year, colouring the row whose year equals the stored current year
 * blue and every other row grey.
 */
package com.zenribex.nas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenribex.dmcsdk.model.DateInfo;
import com.zenribex.nas.R;

import java.util.List;

import me.yokeyword.fragmentation.base.XListAdapter;

/**
 * The years that hold photos, newest first; the current year is highlighted.
 */
public class YearAdapter extends XListAdapter<DateInfo> {
    private LayoutInflater inflater;
    /**
     * Setting this does not redraw; the new value shows on the next getView, for example after
     * setData.
     */
    private int currentYear;

    public YearAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<DateInfo> data) {
        // The list is kept as given, not copied, and the whole list redraws.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in. Text and colour are set on
        // every call so that a recycled row shows its new year.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_calendar_date, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_date);
        int year = data.get(position).getYear();
        textView.setText(String.valueOf(year));
        textView.setTextColor(year == currentYear ? Color.parseColor("#3a97f6") : Color.parseColor("#999999"));
        return convertView;
    }
}
