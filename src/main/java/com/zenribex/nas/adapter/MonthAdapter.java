/*
 * Feeds a list of DateInfo entries into month rows, reusing recycled row views. Each row shows the
 * short month name for the entry's month number, and a year of 0 leaves the row blank. Months
 * whose year equals currentYear are coloured differently from the rest.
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

import java.text.DateFormatSymbols;
import java.util.List;

import me.yokeyword.fragmentation.base.XListAdapter;

/**
 * The months that hold photos, newest first, with an empty separator row (year 0) between years.
 * Months of the current year are highlighted.
 */
public class MonthAdapter extends XListAdapter<DateInfo> {
    private LayoutInflater inflater;
    private int currentYear;
    /**
     * Short month names in the default locale, where index 0 is the first month.
     */
    private String[] monthNames = DateFormatSymbols.getInstance().getShortMonths();

    public MonthAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<DateInfo> data) {
        // Uses the given list itself as the backing data, then redraws.
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw by itself; call it before setData, or before the next redraw, for the
     * colours to reflect it.
     */
    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, and inflates a new one only otherwise.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_calendar_date, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_date);
        DateInfo dateInfo = data.get(position);
        if (dateInfo.getYear() == 0) {
            textView.setText("");
        } else {
            // Months are numbered from 1.
            textView.setText(monthNames[dateInfo.getMonth() - 1]);
            // A row is highlighted only when its year equals currentYear; any other non-zero year
            // gets the second colour.
            textView.setTextColor(dateInfo.getYear() == currentYear ? Color.parseColor("#3a97f6") : Color.parseColor("#999999"));
        }
        return convertView;
    }
}
