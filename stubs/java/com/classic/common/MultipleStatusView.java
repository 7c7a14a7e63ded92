// Stand-in for com.classic.common.MultipleStatusView: a layout switching between its content and an empty or error view.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Children declared with android:tag="empty" or android:tag="error" are the empty and error
 * views; the other children are the content. Without such a child a plain text view made here
 * is used. getViewStatus: 0 content, 2 empty, 3 error.
 */
public class MultipleStatusView extends RelativeLayout {

    private static final int STATUS_CONTENT = 0;
    private static final int STATUS_EMPTY = 2;
    private static final int STATUS_ERROR = 3;

    private final List<View> contentViews = new ArrayList<>();
    private View emptyView;
    private View errorView;
    private int viewStatus = STATUS_CONTENT;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ("empty".equals(child.getTag())) {
                emptyView = child;
            } else if ("error".equals(child.getTag())) {
                errorView = child;
            } else {
                contentViews.add(child);
            }
        }
        show(viewStatus);
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void showContent() {
        show(STATUS_CONTENT);
    }

    /**
     * Without a child tagged "empty", the first call adds a centred text view, whereas the library
     * inflates the layout named by its empty-view attribute or its own default layout.
     */
    public void showEmpty() {
        if (emptyView == null) {
            emptyView = plainView("No content");
        }
        show(STATUS_EMPTY);
    }

    public void showError() {
        if (errorView == null) {
            errorView = plainView("Something went wrong");
        }
        show(STATUS_ERROR);
    }

    private void show(int status) {
        viewStatus = status;
        for (View content : contentViews) {
            content.setVisibility(status == STATUS_CONTENT ? VISIBLE : GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(status == STATUS_EMPTY ? VISIBLE : GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(status == STATUS_ERROR ? VISIBLE : GONE);
        }
    }

    private View plainView(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, lp);
        return view;
    }
}
