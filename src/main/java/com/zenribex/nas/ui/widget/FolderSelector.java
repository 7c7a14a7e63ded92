package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Breadcrumb of the current folder: the root's name, then each folder of the path, separated by
 * "›". Tapping an entry reports its index in the folder array, and -1 for the root. The row
 * scrolls to its end, so the current folder stays in view.
 */
public class FolderSelector extends HorizontalScrollView {

    public interface ItemOnClickListener {
        void onClick(int idx);
    }

    private static final int COLOR_ITEM = Color.parseColor("#3a97f6");
    private static final int COLOR_CURRENT = Color.parseColor("#333333");
    private static final int COLOR_SEPARATOR = Color.parseColor("#999999");

    private final LinearLayout mRow;
    private ItemOnClickListener mListener;

    public FolderSelector(Context context) {
        this(context, null);
    }

    public FolderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnClickListener(ItemOnClickListener listener) {
        mListener = listener;
    }

    /**
     * @param rootName name shown for the root; null shows nothing for it
     * @param folders  the folders below the root, outermost first; null at the root itself
     */
    public void setFoder(String rootName, String[] folders) {
        mRow.removeAllViews();
        int count = folders == null ? 0 : folders.length;
        addItem(rootName != null ? rootName : "", -1, count == 0);
        for (int i = 0; i < count; i++) {
            addSeparator();
            addItem(folders[i], i, i == count - 1);
        }
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    private void addItem(String name, final int idx, boolean current) {
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setSingleLine(true);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setTextColor(current ? COLOR_CURRENT : COLOR_ITEM);
        int padding = dp(6);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(idx);
                }
            }
        });
        mRow.addView(item);
    }

    private void addSeparator() {
        TextView separator = new TextView(getContext());
        separator.setText("\u203A");
        separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        separator.setTextColor(COLOR_SEPARATOR);
        mRow.addView(separator);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
