/*
 * RecyclerView counterpart that pauses Glide requests while the view is dragged or settling and
 * resumes them when it goes idle, then passes each event on to an optional wrapped listener.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenribex.nas.App;

public class NewPauseOnScrollListener extends RecyclerView.OnScrollListener {

    private Context context;
    private RecyclerView.OnScrollListener externalListener;

    public NewPauseOnScrollListener(Context context) {
        this.context = context;
    }

    public NewPauseOnScrollListener(Context context, RecyclerView.OnScrollListener customListener) {
        this.context = context;
        externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                Glide.with(App.getContext()).resumeRequests();
                break;
            // Unlike the list variant, pausing starts as soon as the user drags, not only on
            // fling, so no images load during any movement.
            case RecyclerView.SCROLL_STATE_DRAGGING:
                Glide.with(App.getContext()).pauseRequests();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                Glide.with(App.getContext()).pauseRequests();
                break;
        }

        // Forwarding runs after the pause or resume, so the wrapped listener sees Glide already in
        // the new state.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (externalListener != null) {
            externalListener.onScrolled(view, dx, dy);
        }
    }

}
