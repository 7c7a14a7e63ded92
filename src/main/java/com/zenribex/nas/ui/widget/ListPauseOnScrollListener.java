/*
 * Scroll listener for list views that pauses Glide image requests while a list flings and resumes
 * them once it stops, then passes every event on to an optional wrapped listener. Touch scrolling
 * leaves requests as they are.
 */
package com.zenribex.nas.ui.widget;

import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.zenribex.nas.App;

public class ListPauseOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * Receives each event after the pause handling; it is null when the no-argument constructor is
     * used.
     */
    private AbsListView.OnScrollListener externalListener;


    public ListPauseOnScrollListener() {
    }

    public ListPauseOnScrollListener(AbsListView.OnScrollListener customListener) {
        externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        switch (newState) {
            case SCROLL_STATE_IDLE:
                // Requests are paused and resumed through the application instance, not the list's
                // own context.
                Glide.with(App.getInstance()).resumeRequests();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            case SCROLL_STATE_FLING:
                Glide.with(App.getInstance()).pauseRequests();
                break;
        }
        if (externalListener != null) {
            externalListener.onScrollStateChanged(absListView, newState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalListener != null) {
            externalListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
