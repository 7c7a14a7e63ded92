/*
 * Shows the stored tag list so the user can reorder tags by dragging and swipe rows toward the
 * start edge. The list is then saved when the view is destroyed. initData loads the tags through
 * FileOperationHelper and hands them to TagManagerAdapter. It then attaches an ItemTouchHelper
 * built on a callback that drives the adapter. The drag and swipe listeners only log, except that
 * swipe movement paints a background. onDestroyView reads the adapter's current data and writes it
 * back through FileOperationHelper, so edits are saved only at that point.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.TagManagerAdapter;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.ItemDecoration;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

public class TagManagerFragment extends SupportFragment {
    private static final String TAG = "TAG MANAGER";

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The callback turns touch gestures into adapter moves and swipes, and the helper wraps it;
     * both are kept for the lifetime of the view.
     */
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;
    private ItemTouchHelper mItemTouchHelper;
    private TagManagerAdapter mAdapter;
    /**
     * Holds the list loaded in initData; onDestroyView replaces it with the adapter's data before
     * saving.
     */
    private List<String> mData;

    public static TagManagerFragment newInstance() {
        Bundle args = new Bundle();
        TagManagerFragment fragment = new TagManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tag_manager;
    }

    @Override
    public Object newP() {
        // This screen has no presenter and works directly with FileOperationHelper.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.DM_Settings_Tag))
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();

        OnItemDragListener listener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                XLog.d(TAG, "drag start");
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                XLog.d(TAG, "move from: " + source.getAdapterPosition() + " to: " + target.getAdapterPosition());
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(TAG, "drag end");
            }
        };

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);

        OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
                XLog.d(TAG, "view swiped start: " + pos);
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                XLog.d(TAG, "View reset: " + pos);
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                XLog.d(TAG, "View Swiped: " + pos);
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                // While a row is being swiped, fills the canvas with tag_background, so the area
                // revealed behind the moving row takes that color.
                canvas.drawColor(ContextCompat.getColor(_mActivity, R.color.tag_background));
            }
        };

        mData = FileOperationHelper.getInstance().getTagList(_mActivity);
        mAdapter = new TagManagerAdapter(mData);
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        // The helper is built before the adapter setup below because enableDragItem takes it as an
        // argument.
        mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Limits swiping to the start direction, which is left in left-to-right layouts.
        mItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START);

        mAdapter.enableSwipeItem();
        mAdapter.setOnItemSwipeListener(onItemSwipeListener);

        mAdapter.enableDragItem(mItemTouchHelper);
        mAdapter.setOnItemDragListener(listener);

        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.addItemDecoration(new ItemDecoration(_mActivity));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Takes the list from the adapter rather than the one loaded earlier, so the saved list
        // matches what the screen shows after all drags and swipes.
        mData = mAdapter.getData();
        FileOperationHelper.getInstance().saveTagList(_mActivity, mData);
    }
}
