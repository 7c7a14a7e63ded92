/*
 * Shows photos and videos from several sources in a grid (four columns at start) grouped by
 * calendar day, with a pinned day header, pull-to-refresh, page-by-page loading, drag selection
 * and a quick-scroll handle. fillDataToList picks a source by the album name given to setAlbumPath
 * and merges the result into mFiles. formatPhotos, sortPhotoByName, calculateTitlePos and
 * saveAllDataPosInRecycleView then turn mFiles into day groups plus two position tables, which
 * refreshFileListView hands to the adapter; the span lookup and the selection code read those
 * tables back. Remote sources load 1000 files per page: reaching the last row requests the next
 * page, and cache events refill the pages on screen through dealWithFiles. The static isLoadMore
 * flag is set while a load runs and holds back scroll-triggered page loads and cache refills until
 * that load's callback clears it.
 */
package com.zenribex.nas.ui.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.droidlover.xrecyclerview.LoadMoreUIHandler;

import com.zenribex.dmcsdk.api.IFaceService;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.impl.CheckCache;
import com.zenribex.dmcsdk.model.DMFaceImagePage;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.model.DMSortType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FilePictureRecycleWithStickyHeaderAdapter;
import com.zenribex.nas.event.OpenCalendarEvent;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.ui.fragment.AlbumDateFragment;
import com.zenribex.nas.ui.fragment.UploadPictureFragment;
import com.zenribex.nas.ui.widget.dragselect.DragSelectTouchListenerWithStickyHeaders;
import com.zenribex.nas.ui.widget.dragselect.DragSelectionProcessorWithStickyHeaders;
import com.zenribex.nas.ui.widget.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.zenribex.nas.ui.widget.pinnedsectionitemdecoration.callback.OnHeaderClickAdapter;
import com.zenribex.nas.ui.widget.quickscroll.StickyHeaderQuickScroll;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.TimeTool;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The IFileExplorer side is at the end of the class: mode switching, select and unselect all, the
 * selected-file list and reloads, all working on the adapter's groups and selection set.
 */
public class FilePictureRecycleViewWithStickyHeaders extends FrameLayout implements IFileExplorer {

    @BindView(R.id.picView)
    RecyclerView picView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;

    @BindView(R.id.quickscroll)
    StickyHeaderQuickScroll quickScroll;

    private FilePictureRecycleWithStickyHeaderAdapter mPicAdapter;
    private List<DMFile> mFiles;
    private Context mContext;
    private GridLayoutManager glm;
    private OnPictureViewListener mListener;

    /**
     * Current mode from switchMode, starting at 1. Mode 3 disables pull-to-refresh, lets drag
     * updates reach onDragSelectChange and makes fillCacheDataToList return without loading.
     */
    private int mState = 1;
    private DragSelectTouchListenerWithStickyHeaders mDragSelectTouchListener;
    private DragSelectionProcessorWithStickyHeaders mDragSelectionProcessor;
    private DragSelectionProcessorWithStickyHeaders.Mode mMode = DragSelectionProcessorWithStickyHeaders.Mode.ToggleAndUndo;


    /**
     * Static, so every instance of this view shares the one flag. fillDataToList sets it before a
     * request starts and the result callbacks clear it; while it is true, onLoadMore, the scroll
     * listener and fillCacheDataToList do not start another load.
     */
    private static boolean isLoadMore = false;
    StateCallback stateCallback;

    // 分页
    private int MAX_PAGE = 0;
    /**
     * Files per page for every paged request: a page's offset is pageIndex * PAGE_FILES, so page 3
     * asks for 1000 files starting at 3000. MAX_PAGE holds the highest zero-based page index that
     * a response allows.
     */
    private int PAGE_FILES = 1000;
    /**
     * Zero-based index of the page loaded most recently. The scroll listener increments it before
     * asking for the next page, and a swipe refresh resets it to 0.
     */
    private int mPageIndex = 0;
    /**
     * Total count from the last remote page response (ALL_PIC, GROUP_PIC, the default album branch
     * and dealWithFiles). The local, backup, album-copy and candidate sources leave it unchanged.
     */
    private long mTotalCount;


    private CustomLoadMoreFooter loadMoreView;

    public static final int LOAD_MORE_ITEM_SLOP = 2;

    LoadMoreUIHandler loadMoreUIHandler;
    /**
     * 刷新事件回调
     */
    OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener;
    /**
     * Row index of each day title, counted without header views, as built by calculateTitlePos and
     * passed to the adapter.
     */
    private List titlePosList;

    /**
     * For every grid row without header views, the index of the day group that row belongs to,
     * title row included; built by saveAllDataPosInRecycleView.
     */
    private List allDataInRecyclePos;
    private PinnedHeaderItemDecoration mHeaderItemDecoration;

    /**
     * Must be set before any load, because fillDataToList reads its name to choose a source and
     * the load-finish footer reads it as well.
     */
    private DMFile mAlbumPath;

    public FilePictureRecycleViewWithStickyHeaders(@NonNull Context context) {
        this(context,null);
    }

    public FilePictureRecycleViewWithStickyHeaders(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two position lists start empty so the adapter has tables before the first load; glm is
     * created inside initView.
     */
    public FilePictureRecycleViewWithStickyHeaders(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        titlePosList = new ArrayList();
        allDataInRecyclePos = new ArrayList<>();
        glm = null;
        initView();
    }

    public void addHeaderView(View view){
        mPicAdapter.addHeaderView(view);
    }

    public void addFooterView(View view){
        mPicAdapter.addFooterView(view);
    }
    public void removeHeaderView(View view){
        mPicAdapter.removeHeaderView(view);
    }

    public void setAlbumPath(DMFile path){
        mAlbumPath=path;
    }

    /**
     * Whatever view is passed, the built-in loadMoreView is the one removed when any footer
     * exists; initView calls this with loadMoreView itself, so it ends up as the only footer.
     */
    public void setLoadMoreView(View view){
       if(mPicAdapter.getFooterCount()!=0){
           mPicAdapter.removeFooterView(loadMoreView);
       }
       addFooterView(view);
    }

    /**
     * Gives the adapter position of the last visible row for the scroll listener's end-of-list
     * test. The layout manager type is worked out on the first call and cached in
     * layoutManagerType.
     */
    private int getLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        int lastVisibleItemPosition = -1;

        if (layoutManagerType == null) {
            // GridLayoutManager extends LinearLayoutManager, so the grid set up in initView
            // matches this first test and goes through the LINEAR case, which calls the same
            // findLastVisibleItemPosition.
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.STAGGERED_GRID;
            } else {
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Sized once from the span count on first use and reused on later calls.
                if (lastScrollPositions == null) {
                    lastScrollPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }

                staggeredGridLayoutManager.findLastVisibleItemPositions(lastScrollPositions);
                lastVisibleItemPosition = findMax(lastScrollPositions);
                break;
        }
        return lastVisibleItemPosition;
    }

    /**
     * Largest value in the array, or Integer.MIN_VALUE for an empty array.
     */
    private int findMax(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler) {
        this.loadMoreUIHandler = loadMoreUIHandler;
    }

    /**
     * Stores the page numbers and tells the footer whether more remain: page 1 of MAX_PAGE 2
     * reports more data and hides the footer, while page 2 of 2 reports none and shows the totals.
     */
    public void setPage(int currentPage, int totalPage) {
        mPageIndex = currentPage;
        MAX_PAGE = totalPage;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoadFinish(totalPage > currentPage);
        }
    }
    public void setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener) {
        this.onRefreshAndLoadMoreListener = onRefreshAndLoadMoreListener;
    }

    private void changeRefreshEnableState(boolean b) {
    }


    /**
     * onLoadMore receives the zero-based index of the page to fetch, already incremented by the
     * scroll listener.
     */
    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore(int page);
    }

    public void setPictureViewListener(OnPictureViewListener listener) {
        mListener = listener;
    }

    /**
     * Returns mFiles itself, which is null before the first load and right after a reload from
     * page 0 begins.
     */
    public List<DMFile> getAllFiles() {
        return mFiles;
    }

    public RecyclerView getPicView() {
        return picView;
    }

    public FilePictureRecycleWithStickyHeaderAdapter getPicAdapter() {
        return mPicAdapter;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    /**
     * The adapter's item size and the grid's column count are changed together; glm exists from
     * construction on.
     */
    public void setGlmSpanCount(int value) {
        mPicAdapter.setItemSize(value);
        glm.setSpanCount(value);
    }


    /**
     * Inflates the layout, binds the views, and wires the adapter, drag selection, refresh, header
     * clicks, scroll listeners and footer before adding the inflated view to this FrameLayout.
     */
    private void initView() {
        // Inflated without a parent; it is attached by the addView call at the end of this method.
        View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_file_picture_recycle_view_with_stickheader, null);
        ButterKnife.bind(this, v);

        loadMoreView = new CustomLoadMoreFooter(mContext);

        mPicAdapter = new FilePictureRecycleWithStickyHeaderAdapter(mContext);
        // Adapter callbacks are forwarded to mListener; each does nothing when no listener has
        // been set.
        mPicAdapter.setOnPhotoItemClickListener(new FilePictureRecycleWithStickyHeaderAdapter.OnPhotoItemClickListener() {
            @Override
            public void OnPhotoItemClick(DMFile photo, int listPosition, int gridPosition) {
                if (mListener != null && mFiles != null) {
                    mListener.onItemClick(photo, listPosition, gridPosition, mFiles);
                }
            }

            @Override
            public void OnPhotoGroupSelectedChange(boolean isCheck, PicGroup group) {
                if (mListener != null) {
                    mListener.onGroupChecked(group);
                }
            }

            @Override
            public void OnPhotoCheckedChange(DMFile photo, int listPosition, int gridPosition, int itemPosition) {
                if (mListener != null) {
                    // Toggles the row in the adapter's own selection set, so a second tap on the
                    // same row removes it again.
                    HashSet<Integer> selections = mPicAdapter.getSelections();
                    if (selections.contains(itemPosition)) {
                        selections.remove(itemPosition);
                    } else {
                        selections.add(itemPosition);
                    }
                    // tmp holds the day lists in the order formatPhotos built them, so this passes
                    // the day list at listPosition from the most recent grouping.
                    mListener.onItemChecked(photo, listPosition, gridPosition, tmp.get(listPosition));

                    // indexOf finds the first row of group listPosition, which is its title row:
                    // with groups of 3 and 5 files the table is [0,0,0,0,1,1,1,1,1,1], so group 1
                    // gives row 4, plus the header count.
                    mPicAdapter.notifyItemChanged(mPicAdapter.getmGroupDataPos().indexOf(listPosition) + mPicAdapter.getHeaderCount());

                }
            }

            @Override
            public void OnPhotoItemLongClick(DMFile photo, int listPosition, int gridPosition, int clickPosition) {
                if (mListener != null) {
                    mListener.onItemLongClick(photo, listPosition, gridPosition, clickPosition);

                    // A long press also begins drag selection from the pressed adapter position,
                    // so moving the finger afterwards extends the selection.
                    mDragSelectTouchListener.startDragSelection(clickPosition, true);
                }
            }
        });

        // The processor reads and changes selection only through the adapter's selection set;
        // ranges go to selectRange, and mListener hears about them only in mode 3.
        mDragSelectionProcessor = new DragSelectionProcessorWithStickyHeaders(new DragSelectionProcessorWithStickyHeaders.ISelectionHandler() {
            @Override
            public HashSet<Integer> getSelection() {
                return mPicAdapter.getSelections();
            }

            @Override
            public boolean isSelected(int index) {
                return mPicAdapter.getSelections().contains(index);
            }

            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                mPicAdapter.selectRange(start, end, isSelected);
                if (mState == 3 && mListener != null) {
                    mListener.onDragSelectChange();
                }
            }
        }).withMode(mMode);

        // Registered on the RecyclerView so touch moves after startDragSelection are turned into
        // range updates.
        mDragSelectTouchListener = new DragSelectTouchListenerWithStickyHeaders().withSelectListener(this, mDragSelectionProcessor);
        picView.addOnItemTouchListener(mDragSelectTouchListener);

        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新时将已选择文件删除
                HashSet<Integer> tmp = mPicAdapter.getSelections();
                tmp.clear();

                // Page 0 makes fillDataToList drop mFiles, so the reload starts from an empty list
                // rather than appending.
                mPageIndex = 0;
                fillDataToList(false, mPageIndex);
            }
        });
        mRefreshLayout.setEnabled(true);



        // Starts at four columns; setLayoutManager later installs the span lookup that makes title
        // rows span the full width.
        glm = new GridLayoutManager(mContext, 4);
        picView.setLayoutManager(glm);

        OnHeaderClickAdapter clickAdapter = new OnHeaderClickAdapter() {
            @Override
            public void onHeaderClick(View view, int gId, int headerPos) {
                switch (gId) {
                    case R.id.iv_calendar:
                        BusProvider.getBus().post(new OpenCalendarEvent());
                        break;
                    case R.id.iv_line_choose_group:
                        ImageView checkStatus = (ImageView) view;
                        // The adapter toggles the whole day group for the pinned header; the
                        // decorations are then invalidated so the pinned copy of the header
                        // redraws its check state.
                        mPicAdapter.stickyGroupClick(checkStatus, headerPos);

                        picView.invalidateItemDecorations();
                        Toast.makeText(mContext, "click 1more button", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        //创建分组Item的实例
        mHeaderItemDecoration = new PinnedHeaderItemDecoration.Builder(FilePictureRecycleWithStickyHeaderAdapter.ITEM_HEADER)
                .setClickIds(R.id.iv_line_choose_group, R.id.iv_calendar)
                .disableHeaderClick(false)//是否关闭头布局点击事件
                .setHeaderClickListener(clickAdapter)
                .create();
        // The decoration pins rows of the adapter's ITEM_HEADER view type and sends taps on the
        // calendar and group-check icons to clickAdapter.
        picView.addItemDecoration(mHeaderItemDecoration);

        picView.setAdapter(mPicAdapter);
        // processMoreListener drives both next-page loading and the refill of stale cached pages
        // that come into view.
        picView.addOnScrollListener(processMoreListener);
        // Change animations are turned off right after, so notifyItemChanged on a selection
        // redraws the cell without the default change animation.
        picView.setItemAnimator(new DefaultItemAnimator());

        ((android.support.v7.widget.SimpleItemAnimator) picView.getItemAnimator()).setSupportsChangeAnimations(false);
        picView.addOnScrollListener(new NewPauseOnScrollListener(mContext));


        // The own listener installed here is the one the scroll listener calls; its onRefresh is
        // empty because pull-to-refresh has its own handler above.
        setOnRefreshAndLoadMoreListener(new OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore(int current) {


                XLog.p("onLoadMore:" + current);
                XLog.p("onLoadMore max:" + MAX_PAGE);
                // A page request is skipped while another load is running.
                if (!isLoadMore) {

                    fillDataToList(false, current);
                }
            }
        });

        setLoadMoreView(loadMoreView);


        // onLoading shows the footer with a spinner; onLoadFinish hides it while pages remain and
        // otherwise shows totals.
        setLoadMoreUIHandler(new LoadMoreUIHandler() {
            @Override
            public void onLoading() {
                loadMoreView.setVisibility(VISIBLE);

                loadMoreView.tvMsg.setText(R.string.DM_Remind_Loading);
                loadMoreView.progressBar.setVisibility(VISIBLE);

            }

            @Override
            public void onLoadFinish(boolean hasMoreData) {
                if (hasMoreData) {
                    loadMoreView.setVisibility(GONE);
                } else {
                    loadMoreView.setVisibility(VISIBLE);
                    loadMoreView.progressBar.setVisibility(GONE);

                    int VIDEO_COUNT = 0;
                    int PIC_COUNT = 0;
                    // Totals are shown only for albums other than GROUP_PIC and CANDIDATE_PIC;
                    // with no files or for those two, the footer is hidden.
                    if (mFiles != null && !mAlbumPath.getName().equals("GROUP_PIC") && !mAlbumPath.getName().equals("CANDIDATE_PIC")) {


                        for (int i = 0; i < mFiles.size(); i++) {

                            // Every file that is not of the video category counts as a photo, so a
                            // list of 7 videos and 40 other files shows 7 and 40.
                            if (mFiles.get(i).mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                VIDEO_COUNT++;
                            } else {
                                PIC_COUNT++;
                            }

                        }

                        String tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Video), VIDEO_COUNT + "") + " ，" + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Photo), PIC_COUNT + "");
                        loadMoreView.tvMsg.setText(tips);
                    } else {
                        loadMoreView.setVisibility(GONE);
                    }

                }
            }
        });


        // Added last, after every listener and the adapter are in place.
        this.addView(v);

    }

    /**
     * When scrolling stops at the last row, the next page is requested; when it stops anywhere
     * else, visible pages marked stale in pageCacheStatus are refilled from the cache.
     */
    RecyclerView.OnScrollListener processMoreListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);


            if (mPicAdapter != null && recyclerView.getLayoutManager() != null) {

                int totalItemCount = mPicAdapter.getItemCount();
                // With 50 items, a last visible position of 48 gives 50, not over 50, so nothing
                // loads; position 49 gives 51 and starts the load, meaning the last adapter item
                // must be on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (getLastVisibleItemPosition(recyclerView.getLayoutManager()) + 2) > totalItemCount) {

                    if (isLoadMore) {
                        return;
                    }
                    // With MAX_PAGE 2 and page 2 already loaded there is nothing left, and the
                    // footer is told loading has finished instead.
                    if (MAX_PAGE > mPageIndex) {

                        // Already false after the check above, so onLoadMore's own isLoadMore check
                        // lets this request through. fillDataToList sets it again at once.
                        isLoadMore = false;
                        if (null != onRefreshAndLoadMoreListener) {
                            // The page index moves forward before the request, so the listener and
                            // fillDataToList both see the new page.
                            ++mPageIndex;
                            onRefreshAndLoadMoreListener.onLoadMore(mPageIndex);

                            changeRefreshEnableState(false);
                            if (loadMoreUIHandler != null) {
                                loadMoreUIHandler.onLoading();
                            }
                        }
                    } else {
                        loadMoreCompleted();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // Collects the pages of the files now on screen so only those are refilled.
                    pageSet.clear();
                    if (mFiles != null && mFiles.size() > 0) {
                        int firstPosition = glm.findFirstVisibleItemPosition();
                        int lastPosition = glm.findLastVisibleItemPosition();

                        // Adapter positions include header views, while getPositionDMFile takes
                        // rows counted without them, so the header count is taken off and negative
                        // results are clamped to 0.
                        firstPosition = firstPosition - mPicAdapter.getHeaderCount();
                        lastPosition = lastPosition - mPicAdapter.getHeaderCount();


                        if (firstPosition < 0) {
                            firstPosition = 0;
                        }
                        if (lastPosition < 0) {
                            lastPosition = 0;
                        } else if (lastPosition == mFiles.size()) {
                            --lastPosition;
                        }
                        for (int i = firstPosition; i <= lastPosition; i++) {
                            // Rows for which the adapter returns no file are skipped; every file
                            // is tagged with the page it came from.
                            DMFile dmFile = mPicAdapter.getPositionDMFile(i);
                            if (dmFile != null) {
                                pageSet.add(dmFile.page);
                            }
                        }


                        if (pageSet.size() > 0) {
                            for (int key : pageSet) {


                                // True means a cache event marked this page stale;
                                // fillCacheDataToList resets it to false after reloading.
                                if (pageCacheStatus.get(key)) {
                                    fillCacheDataToList(key);
                                }

                            }

                        }
                    }

                } else {
                    changeRefreshEnableState(true);
                }

            }


        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mPicAdapter != null && recyclerView.getLayoutManager() != null) {

                int totalItemCount = mPicAdapter.getItemCount();
                // Lets the end-of-list load start while a fling is still moving, by running the
                // idle path as soon as the last row shows.
                if (!isLoadMore && (getLastVisibleItemPosition(recyclerView.getLayoutManager()) + 2) > totalItemCount) {
                    onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                }
            }
        }
    };

    private int[] lastScrollPositions;

    /**
     * Left null until the first call to getLastVisibleItemPosition decides and stores the type.
     */
    LayoutManagerType layoutManagerType;

    /**
     * Handles a cache event of type 0 for the pages on screen, using the same visible-range scan
     * as the scroll listener.
     */
    public void callInside(CacheCallBackEvent event) {
        if (event.getType() == 0) {

            List<DMFileCategoryType> types = new ArrayList<>();
            types.add(DMFileCategoryType.E_PICTURE_CATEGORY);
            types.add(DMFileCategoryType.E_VIDEO_CATEGORY);

            pageSet.clear();
            if (mFiles != null && mFiles.size() > 0) {
                int firstPosition = glm.findFirstVisibleItemPosition();
                int lastPosition = glm.findLastVisibleItemPosition();

                firstPosition = firstPosition - mPicAdapter.getHeaderCount();
                lastPosition = lastPosition - mPicAdapter.getHeaderCount();


                if (firstPosition < 0) {
                    firstPosition = 0;
                }
                if (lastPosition < 0) {
                    lastPosition = 0;
                } else if (lastPosition == mFiles.size()) {
                    --lastPosition;
                }
                for (int i = firstPosition; i <= lastPosition; i++) {
                    DMFile dmFile = mPicAdapter.getPositionDMFile(i);
                    if (dmFile != null) {
                        pageSet.add(dmFile.page);
                    }
                }
            }

            if (event.getFlag() == 1) {
                if (pageSet.size() > 0) {
                    for (int key : pageSet) {
                        // Each visible page goes to CheckCache with the same offset and count a
                        // page load uses, for example offset 2000 and count 1000 for page 2; with
                        // nothing visible, page 0 is used.
                        CheckCache.hasFileMutilTypeListPro(types, key * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);
                    }
                } else {
                    CheckCache.hasFileMutilTypeListPro(types, 0 * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);
                }


            } else if (event.getFlag() == 2) {
                // Flag 2 first marks every known page stale, so pages now off screen get refilled
                // by the scroll listener when they come back into view.
                for (Map.Entry<Integer, Boolean> entry : pageCacheStatus.entrySet()) {
                    int mapKey = entry.getKey();
                    pageCacheStatus.put(mapKey, true);
                }

                // The visible pages are reloaded at once, or page 0 when no file is on screen.
                if (pageSet.size() > 0) {

                    for (int key : pageSet) {

                        fillCacheDataToList(key);

                    }

                } else {
                    fillCacheDataToList(0);
                }
            }

        }
    }


    /**
     * Reused scratch set of page numbers for the visible-range scans; cleared before each scan.
     */
    private HashSet<Integer> pageSet = new HashSet<>();


    /**
     * Updates the footer with whether pages remain and clears the shared loading flag.
     */
    public void loadMoreCompleted() {
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoadFinish(MAX_PAGE > mPageIndex);
        }

        isLoadMore = false;
    }

    /**
     * Per page: false once that page was loaded or refilled, true after a flag-2 cache event until
     * fillCacheDataToList reloads it.
     */
    Map<Integer, Boolean> pageCacheStatus = new HashMap<>();

    /**
     * Loads one page from the source named by mAlbumPath, merges it into mFiles, rebuilds the
     * groups and position tables, and refreshes the adapter; begin() is called first only when
     * updateFileTree is true, while end() follows each delivered result.
     */
    public void fillDataToList(boolean updateFileTree, int pageIndex) {


        // The class lock is held while the request is set up and started; the Observable body runs
        // later on an io thread, outside this block.
        synchronized (FilePictureRecycleViewWithStickyHeaders.class) {
            if (updateFileTree) {
                if (mListener != null) {
                    mListener.begin();
                }
            }


            // Page 0 means a full reload, so earlier files are dropped and the new page is not
            // appended to them.
            if (pageIndex == 0) {
                mFiles = null;
            }
            mPageIndex = pageIndex;

            // Marking the page fresh and setting the loading flag before the request keeps cache
            // refills and scroll loads from starting meanwhile.
            pageCacheStatus.put(mPageIndex, false);
            setLoadMore(true);


            if (mAlbumPath.mName.equals("GROUP_PIC")) {
                App.getInstance().getDeviceUser().getFaceService().getFaceImagePage(mAlbumPath.getPath(), mPageIndex * PAGE_FILES, PAGE_FILES, new IFaceService.FaceImagePageListener() {

                            @Override
                            public void onGetSuccess(DMFaceImagePage page) {

                                mTotalCount = page.getTotalCount();
                                // Highest zero-based page index: 2500 files give (2500 - 1) / 1000
                                // = 2, so pages 0 to 2; 1000 files give 0, and a total of 0 gives
                                // 0 because integer division truncates toward zero.
                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;

                                List<PicGroup> ret = null;

                                if (page.getFaceImages() != null && page.getFaceImages().size() > 0) {

                                    // Face images are appended to the files of earlier pages and
                                    // the whole list is sorted by time again before grouping.
                                    if (mFiles != null) {
                                        mFiles.addAll(page.getFaceImages());
                                    } else {
                                        mFiles = new ArrayList<>();
                                        mFiles.addAll(page.getFaceImages());
                                    }

                                    XLog.p("mFiles size:" + mFiles.size());
                                    FileUtil.sortFileListByTime(mFiles);

                                    // Grouping works on a copy of mFiles.
                                    List<DMFile> tempFiles = new ArrayList<>();
                                    tempFiles.addAll(mFiles);

                                    ret = formatPhotos(tempFiles);

                                    Log.e("photos", "photos : " + ret.size());
                                    sortPhotoByName(ret);

                                    calculateTitlePos(ret);
                                    saveAllDataPosInRecycleView(ret);

                                }

                                setPage(pageIndex, MAX_PAGE);

                                System.out.println("onLoadMore current:" + pageIndex);
                                mRefreshLayout.setRefreshing(false);
                                if (ret != null) {
                                    refreshFileListView(ret);
                                } else {
                                    // With no images in the response, an empty list is shown.
                                    refreshFileListView(new ArrayList<PicGroup>());
                                }

                                setLoadMore(false);
                                if (mListener != null) {
                                    mListener.end();
                                }
                            }

                            @Override
                            public void onGetFailed(int errCode) {
                                setLoadMore(false);
                                refreshFileListView(new ArrayList<PicGroup>());
                                if (mListener != null) {
                                    mListener.end();
                                }
                            }


                        }
                );

            } else
            if (mAlbumPath.mName.equals("CANDIDATE_PIC")) {
                // Candidate images arrive in one request and MAX_PAGE stays 0, so no further page
                // is ever requested for this album.
                App.getInstance().getDeviceUser().getFaceService().getFaceCandidateImagePage(0, 0, new IFaceService.FaceImagePageListener() {

                            @Override
                            public void onGetSuccess(DMFaceImagePage page) {

                                MAX_PAGE = 0;

                                List<PicGroup> ret = null;

                                if (page.getFaceImages() != null && page.getFaceImages().size() > 0) {

                                    if (mFiles != null) {
                                        mFiles.addAll(page.getFaceImages());
                                    } else {
                                        mFiles = new ArrayList<>();
                                        mFiles.addAll(page.getFaceImages());
                                    }

                                    Logger.d("mFiles size:" + mFiles.size());
                                    FileUtil.sortFileListByTime(mFiles);

                                    List<DMFile> tempFiles = new ArrayList<>();
                                    tempFiles.addAll(mFiles);

                                    ret = formatPhotos(tempFiles);

                                    Log.e("photos", "photos : " + ret.size());
                                    sortPhotoByName(ret);

                                    calculateTitlePos(ret);
                                    saveAllDataPosInRecycleView(ret);

                                }

                                setPage(pageIndex, MAX_PAGE);

                                System.out.println("onLoadMore current:" + pageIndex);
                                mRefreshLayout.setRefreshing(false);
                                if (ret != null) {
                                    refreshFileListView(ret);
                                } else {
                                    refreshFileListView(new ArrayList<PicGroup>());
                                }

                                setLoadMore(false);
                                if (mListener != null) {
                                    mListener.end();
                                }
                            }

                            @Override
                            public void onGetFailed(int errCode) {
                                setLoadMore(false);
                                refreshFileListView(new ArrayList<PicGroup>());
                                if (mListener != null) {
                                    mListener.end();
                                }
                            }


                        }
                );

            } else {
                // The remaining sources run on an io thread; the result is applied on the main
                // thread in the subscriber below.
                Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                            @Override
                            public void call(Subscriber<? super List<PicGroup>> subscriber) {

                                List<PicGroup> ret = null;

                                // Pictures and videos from the storage service, newest first, one
                                // page at a time.
                                if (mAlbumPath.mName.equals("ALL_PIC")) {       //所有图片
                                    DMFilePage filePage;
                                    List<DMFileCategoryType> types = new ArrayList<>();
                                    types.add(DMFileCategoryType.E_PICTURE_CATEGORY);
                                    types.add(DMFileCategoryType.E_VIDEO_CATEGORY);
                                    DMFilePageResult ret1= App.getInstance().getDeviceUser().getStorageService().getFileTypePage(types, pageIndex * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);
                                    if(ret1!=null&&ret1.getFilePage()!=null){
                                        filePage = ret1.getFilePage();
                                        if (filePage.getFiles() != null && filePage.getFiles().size() > 0) {


                                            mTotalCount = filePage.getTotalCount();

                                            // Each file is tagged with its page so dealWithFiles
                                            // and the visible-page scans can find them later.
                                            for (DMFile file : filePage.getFiles()) {
                                                file.page = pageIndex;
                                            }


                                            if (mFiles != null) {
                                                mFiles.addAll(filePage.getFiles());
                                            } else {
                                                // The first page adopts the returned list as mFiles,
                                                // and later pages are appended to it.
                                                mFiles = filePage.getFiles();
                                            }

                                            XLog.p("mFiles size:" + mFiles.size());
                                            FileUtil.sortFileListByTime(mFiles);

                                            List<DMFile> tempFiles = new ArrayList<>();
                                            tempFiles.addAll(mFiles);

                                            ret = formatPhotos(tempFiles);

                                            Log.e("photos", "photos : " + ret.size());
                                            sortPhotoByName(ret);

                                            calculateTitlePos(ret);
                                            saveAllDataPosInRecycleView(ret);

                                        }




                                        // Set whenever a page came back, even an empty one, so an
                                        // empty album ends with MAX_PAGE 0.
                                        MAX_PAGE = (filePage.getTotalCount() - 1) / PAGE_FILES;
                                    }

                                } else if (mAlbumPath.mName.equals("BACKUP_PIC")) {                                 //相册备份
                                    // The backup, album and local sources rebuild mFiles from
                                    // scratch on every call and are single-page, so MAX_PAGE is 0.
                                    mFiles = new ArrayList<>();
                                    for (PicFile value : AlbumDateFragment.mBackupFiles) {
                                        mFiles.add(value);
                                    }

                                    XLog.p("mFiles size:" + mFiles.size());
                                    FileUtil.sortFileListByTime(mFiles);

                                    ret = formatPhotos(mFiles);
                                    sortPhotoByName(ret);
                                    calculateTitlePos(ret);
                                    saveAllDataPosInRecycleView(ret);

                                    MAX_PAGE = 0;
                                } else if (mAlbumPath.mName.equals("ALBUM_PIC")) {                                 //本地专辑
                                    mFiles = new ArrayList<>();

                                    for (PicFile value : UploadPictureFragment.filesInAlbum) {
                                        mFiles.add(value);
                                    }

                                    XLog.p("mFiles size:" + mFiles.size());
                                    FileUtil.sortFileListByTime(mFiles);

                                    ret = formatPhotos(mFiles);
                                    sortPhotoByName(ret);
                                    calculateTitlePos(ret);
                                    saveAllDataPosInRecycleView(ret);

                                    MAX_PAGE = 0;
                                } else if (mAlbumPath.mName.equals("LOCAL_PIC")) {                             //本地图片
                                    mFiles = new ArrayList<>();

                                    // Reads the phone's image library through MediaStore with
                                    // getPictrueFiles.
                                    List<PicFile> values = getPictrueFiles(mContext);
                                    for (PicFile value : values) {
                                        mFiles.add(value);
                                    }

                                    XLog.p("mFiles size:" + mFiles.size());
                                    FileUtil.sortFileListByTime(mFiles);

                                    ret = formatPhotos(mFiles);
                                    sortPhotoByName(ret);
                                    calculateTitlePos(ret);
                                    saveAllDataPosInRecycleView(ret);

                                    MAX_PAGE = 0;
                                } else {

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    DMFilePage filePage;
                                    DMFilePageResult ret1 = App.getInstance().getDeviceUser().getStorageService().getAlbumFilePage(mAlbumPath, pageIndex * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);
                                    // Only error code 0 is used. Any other result leaves ret null,
                                    // and an empty list is shown unless earlier pages are loaded.
                                    if (ret1 != null && ret1.getErrorCode() == 0) {
                                        filePage = ret1.getFilePage();

                                        if (filePage.getFiles() != null && filePage.getFiles().size() > 0) {

                                            mTotalCount = filePage.getTotalCount();

                                            if (mFiles != null) {
                                                mFiles.addAll(filePage.getFiles());
                                            } else {
                                                mFiles = filePage.getFiles();
                                            }

                                            XLog.p("mFiles size:" + mFiles.size());
                                            FileUtil.sortFileListByTime(mFiles);

                                        }
                                        // formatPhotos returns an empty group list for null input,
                                        // so an empty first page still yields a list and the empty
                                        // layout is shown.
                                        ret = formatPhotos(mFiles);
                                        sortPhotoByName(ret);
                                        calculateTitlePos(ret);
                                        saveAllDataPosInRecycleView(ret);

                                        MAX_PAGE = (filePage.getTotalCount() - 1) / PAGE_FILES;
                                        XLog.p("mFiles MAX_PAGE:" + MAX_PAGE);
                                    }
                                }

                                subscriber.onNext(ret);
                                subscriber.onCompleted();
                            }
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<PicGroup>>() {
                            @Override
                            public void call(List<PicGroup> ret) {

                                // Runs on the main thread after the io work; updates the footer,
                                // stops the refresh spinner and pushes the groups to the adapter.
                                setPage(pageIndex, MAX_PAGE);

                                System.out.println("onLoadMore current:" + pageIndex);
                                mRefreshLayout.setRefreshing(false);
                                if (ret != null) {
                                    refreshFileListView(ret);
                                } else if (mFiles == null) {
                                    refreshFileListView(new ArrayList<PicGroup>());
                                }

                                // The loading flag is cleared only after the adapter has the new
                                // data.
                                setLoadMore(false);
                                if (mListener != null) {
                                    mListener.end();
                                }
                            }
                        });
            }

        }
    }

    // 获取分页缓存数据，不显示刷新圈

    public void fillCacheDataToList(int pageIndex) {
        // Reloads one page of pictures and videos and merges it into mFiles without showing the
        // refresh spinner.
        if (!isLoadMore) {

            // 0 is RecyclerView.SCROLL_STATE_IDLE; a call during scrolling returns and leaves the
            // page marked stale, so the idle scan picks it up later.
            if (picView.getScrollState() != 0) {
                return;
            }

            // 考虑批量情况下，暂不处理
            if (getMode() == 3) {
                return;
            }

            Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                        @Override
                        public void call(Subscriber<? super List<PicGroup>> subscriber) {

                            List<PicGroup> ret = null;

                            List<DMFileCategoryType> types = new ArrayList<>();
                            types.add(DMFileCategoryType.E_PICTURE_CATEGORY);
                            types.add(DMFileCategoryType.E_VIDEO_CATEGORY);
                            // Always the picture-and-video page query, whatever album is shown.
                            DMFilePageResult result = App.getInstance().getDeviceUser().getStorageService().getFileTypePage(types, pageIndex * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);

                            if (result != null && result.getFilePage() != null) {
                                ret = dealWithFiles(result, pageIndex);
                            }

                            subscriber.onNext(ret);
                            subscriber.onCompleted();
                        }
                    }
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<PicGroup>>() {
                        @Override
                        public void call(List<PicGroup> ret) {
                            if (ret != null) {
                                refreshCacheFileListView(ret);
                            } else {
                                refreshCacheFileListView(new ArrayList<PicGroup>());
                            }
                            // Clears the stale mark only after the merged list reached the
                            // adapter.
                            pageCacheStatus.put(pageIndex, false);
                        }
                    });

        }
    }

    // 处理文件列表
    public List<PicGroup> dealWithFiles(final DMFilePageResult result, int pageIndex) {


        // Holds the instance lock, the same one removeFile takes, while mFiles is edited and
        // regrouped.
        synchronized (this) {

            DMFilePage filePage;

            List<PicGroup> ret = null;

            filePage = result.getFilePage();

            if (filePage.getFiles() != null && filePage.getFiles().size() > 0) {

                mTotalCount = filePage.getTotalCount();

                for (DMFile file : filePage.getFiles()) {
                    file.page = pageIndex;
                }

                if (mFiles != null) {

                    // The loop walks backwards, so insertPos ends at the lowest index removed:
                    // with page 0 at 0-999 and page 1 at 1000-1999, refreshing page 1 removes 1999
                    // down to 1000 and inserts the new files from 1000.
                    int insertPos = 0;

                    for (int i = mFiles.size() - 1; i >= 0; i--) {
                        //删除指定分页数据
                        DMFile file = mFiles.get(i);
                        if (file.page == pageIndex) {
                            mFiles.remove(file);
                            insertPos = i;
                        }
                    }

                    for (int i = 0; i < filePage.getFiles().size(); i++) {
                        //按照分页插入指定位置
                        DMFile file = filePage.getFiles().get(i);
                        // When no file of this page was present, insertPos is 0 and the files go
                        // to the front; the time sort that follows puts them in order either way.
                        mFiles.add(insertPos + i, file);
                    }
                } else {
                    mFiles = filePage.getFiles();
                }
            } else {
                // An empty page removes that page's files and adds nothing.
                if (mFiles != null && mFiles.size() > 0) {
                    for (int i = mFiles.size() - 1; i >= 0; i--) {
                        //删除指定分页数据
                        DMFile file = mFiles.get(i);
                        if (file.page == pageIndex) {
                            mFiles.remove(file);
                        }
                    }
                }

            }


            // Regrouping runs on a copy of mFiles; ret stays null only when mFiles is null.
            if (mFiles != null) {
                XLog.p("mFiles size:" + mFiles.size());
                FileUtil.sortFileListByTime(mFiles);

                List<DMFile> tempFiles = new ArrayList<>();
                tempFiles.addAll(mFiles);

                ret = formatPhotos(tempFiles);
                Log.e("photos", "photos : " + ret.size());

                sortPhotoByName(ret);
                calculateTitlePos(ret);
                saveAllDataPosInRecycleView(ret);
            }
            return ret;
        }
    }

    /**
     * Total count from the latest remote page response, not the number of files held.
     */
    public long getTotalCount() {
        return mTotalCount;
    }


    // 解析得到按照日期分好组的文件列表
    private List<List<DMFile>> tmp;

    /**
     * Splits a time-sorted list into runs of files from the same day. Each file is compared with
     * the first file of the current run: files from day A at 10:00 and 08:00 followed by one from
     * day B give two lists. The lists are stored in tmp and turned into one PicGroup per list.
     */
    private List<PicGroup> formatPhotos(List<DMFile> photos) {
        List<List<DMFile>> group = new ArrayList<>();
        long last = -1;
        List<DMFile> list = null;
        if (photos != null)
            for (DMFile item : photos) {
                long date = item.mLastModify;

                // The first file sets the reference date for the first run.
                if (last == -1) {
                    last = date;
                }

                if (list == null) {
                    list = new ArrayList<>();
                    group.add(list);
                }

                // A file from another day starts a new list and becomes the reference for the next
                // run.
                if (Kits.Date.isSameDay(date, last)) {
                    list.add(item);
                } else {
                    if (list != null) {
                        list = new ArrayList<>();
                        group.add(list);
                    }
                    list.add(item);
                    last = date;
                }
            }
        tmp = group;
        return getPicsUnitList(group);
    }

    /**
     * Group ids are the run's index in groupList; the check in addSameUnit skips empty runs.
     */
    private List<PicGroup> getPicsUnitList(List<List<DMFile>> groupList) {
        ArrayList<PicGroup> units = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            addSameUnit(i, units, groupList.get(i));
        }
        return units;
    }

    private void addSameUnit(int groupid, List<PicGroup> units, List<DMFile> files) {
        if (files.size() > 0) {
            List<PicGroup> units2 = buildUnits(groupid, files);
            units.addAll(units2);
        }
    }

    /**
     * One PicGroup per day run, titled with the date of the run's first file.
     */
    private List<PicGroup> buildUnits(int groupid, List<DMFile> pieces) {
        List<PicGroup> res = new ArrayList<>();

        PicGroup unit = new PicGroup();
        unit.unitGroupId = groupid;
        unit.unitId = groupid;
        unit.list = pieces;

        unit.date = TimeTool.formatPicDate(pieces.get(0).mLastModify);
        res.add(unit);
        return res;
    }

    /**
     * Delegates to PicGroup.compareTo; a null group is ordered before the other.
     */
    private Comparator<PicGroup> PhotoComparator = new Comparator<PicGroup>() {
        public int compare(PicGroup f1, PicGroup f2) {
            if (f1 != null && f2 != null) {
                return f1.compareTo(f2);
            } else {
                if (f1 == null) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    };

    private void sortPhotoByName(List<PicGroup> photos) {
        Collections.sort(photos, PhotoComparator);
    }

    /**
     * Title rows of the flattened grid: each title follows the previous title plus that group's
     * files. Groups of 3, 5 and 2 files give 0, 4 and 10. With no groups the list still holds the
     * single 0.
     */
    private void calculateTitlePos(List<PicGroup> ret) {


        List posList = new ArrayList();

        posList.add(0);
        for (int i = 1; i < ret.size(); i++) {

            if (i == 1) {
                posList.add(ret.get(i - 1).list.size() + 1);
            } else {
                posList.add((int) posList.get(i - 1) + ret.get(i - 1).list.size() + 1);

            }           //全部数据index
        }
        titlePosList = posList;

        XLog.e("pictureView titlepos", titlePosList.size() + "");

    }

    /**
     * One entry per title and per file, each holding its group index: groups of 2 and 1 files give
     * [0,0,0,1,1].
     */
    private void saveAllDataPosInRecycleView(List<PicGroup> ret) {


        List dataPosList = new ArrayList();
        for (int i = 0; i < ret.size(); i++) {
            dataPosList.add(i);//生成标签index
            for (int j = 0; j < ret.get(i).list.size(); j++) {
                dataPosList.add(i);    //生成全部数据index

            }


        }
        allDataInRecyclePos = dataPosList;

    }


    /**
     * Hands the position tables, groups and mFiles to the adapter, reinstalls the span lookup,
     * redraws, sets up quick scroll again, and shows the empty layout for an empty or null list.
     */
    private void refreshFileListView(List<PicGroup> ret) {
        mRefreshLayout.setRefreshing(false);
        mPicAdapter.setmGroupTitlePos(titlePosList);
        mPicAdapter.setmGroupDataPos(allDataInRecyclePos);
        mPicAdapter.setData(ret);
        mPicAdapter.setAllDataResour(mFiles);
        setLayoutManager();
        mPicAdapter.notifyData();


        setQuickScroll();
        if (ret == null || ret.size() == 0) {
            mEmptyLayout.setVisibility(VISIBLE);

        } else {
            mEmptyLayout.setVisibility(GONE);

        }


    }

    /**
     * Same steps as refreshFileListView except that the refresh spinner is left as it is, for
     * cache refills.
     */
    private void refreshCacheFileListView(List<PicGroup> ret) {
        mPicAdapter.setmGroupTitlePos(titlePosList);
        mPicAdapter.setmGroupDataPos(allDataInRecyclePos);
        mPicAdapter.setData(ret);
        mPicAdapter.setAllDataResour(mFiles);
        setLayoutManager();
        mPicAdapter.notifyData();


        setQuickScroll();
        if (ret == null || ret.size() == 0) {
            mEmptyLayout.setVisibility(VISIBLE);

        } else {
            mEmptyLayout.setVisibility(GONE);

        }


    }

    private void setLayoutManager() {
        Log.i("GridLayoutManager", "setGlmSpanCount in filepicRcycle");

        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // Header views, footer views and rows for which isGroupTitlePos is true take the full
            // row; other rows take one cell. With one header and 4 columns, position 0 is 4 wide,
            // position 1 (row 0, a title) is 4, and position 2 is 1.
            @Override
            public int getSpanSize(int position) {
                //title 占满一行 普通占一格
                //pos 全局index
                return position >= mPicAdapter.getHeaderCount() && position < mPicAdapter.getItemCount() - mPicAdapter.getFooterCount() ? (mPicAdapter.isGroupTitlePos(position - mPicAdapter.getHeaderCount()) ? glm.getSpanCount() : 1) : glm.getSpanCount();
            }
        });
    }


    public void notifyDataSetChanged() {
        mPicAdapter.notifyData();
    }

    //计算局部刷新
    public void notifyItemRangeChange() {
        mPicAdapter.notifyRangeData();
    }

    /**
     * Group index and in-group index of the file last replaced by updateFile(DMFile, DMFile); -1
     * until a replacement is found.
     */
    private int updateDataGroupId = -1;

    private int indexInGroupId;

    /**
     * Rebuilds both position tables from ret and hands them to the adapter, without touching the
     * group data itself.
     */
    private void resetAllDataPos(List<PicGroup> ret) {
        calculateTitlePos(ret);
        saveAllDataPosInRecycleView(ret);
        mPicAdapter.setmGroupTitlePos(titlePosList);
        mPicAdapter.setmGroupDataPos(allDataInRecyclePos);
    }

    /**
     * Removes the files from mFiles off the main thread, regroups, and on the main thread rebuilds
     * the position tables and refreshes; it does nothing before the first load.
     */
    public void removeFile(final List<DMFile> files) {
        if (mPicAdapter != null && mFiles != null) {
            Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                        @Override
                        public void call(Subscriber<? super List<PicGroup>> subscriber) {
                            // The instance lock keeps a cache refresh (dealWithFiles) from changing
                            // mFiles while this removes from it and regroups it.
                            synchronized (FilePictureRecycleViewWithStickyHeaders.this) {
                                for (DMFile file : files) {
                                    mFiles.remove(file);
                                }

                                List<PicGroup> ret = formatPhotos(mFiles);
                                sortPhotoByName(ret);

                                subscriber.onNext(ret);
                                subscriber.onCompleted();
                            }
                        }
                    }
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<PicGroup>>() {
                        @Override
                        public void call(List<PicGroup> ret) {
                            if (ret != null) {
                                resetAllDataPos(ret);
                                refreshFileListView(ret);
                            }
                        }
                    });
        }
    }

    /**
     * Replaces one file in mFiles and in the adapter's own group lists, then redraws only that
     * cell.
     */
    public void updateFile(DMFile srcPath, DMFile desPath) {
        if (mPicAdapter != null && mFiles != null) {
            Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                        @Override
                        public void call(Subscriber<? super List<PicGroup>> subscriber) {

                            // The adapter's current groups are edited in place, so no new grouping
                            // is built.
                            List<PicGroup> ret = mPicAdapter.getDataSource();

                            final int index = mFiles.indexOf(srcPath);

                            // When srcPath is not in mFiles, null is sent and the main-thread side
                            // redraws the whole list.
                            if (index != -1 && index < mFiles.size()) {

                                mFiles.set(index, desPath);
                                if (ret != null && ret.size() > 0) {
                                    if (ret.get(0).list.size() > 0) {

                                        for (PicGroup group : ret) {
                                            // Records where the replaced file sits so the
                                            // main-thread side can work out its adapter position.
                                            if (group.list.contains(srcPath)) {
                                                int i = group.list.indexOf(srcPath);
                                                group.list.set(i, desPath);
                                                indexInGroupId = i;
                                                updateDataGroupId = ret.indexOf(group);
                                            }
                                        }
                                    }
                                }

                                subscriber.onNext(ret);

                            } else {
                                subscriber.onNext(null);
                            }

                            subscriber.onCompleted();
                        }
                    }
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<PicGroup>>() {
                        @Override
                        public void call(final List<PicGroup> ret) {
                            if (ret != null && ret.size() > 0) {

                                resetAllDataPos(ret);
                                if (updateDataGroupId != -1) {
                                    // The +1 skips the title row: a file at index 1 in a group
                                    // whose title is at 7 is redrawn at 9 plus the header count.
                                    mPicAdapter.notifyItemChanged((int) titlePosList.get(updateDataGroupId) + indexInGroupId + 1 + mPicAdapter.getHeaderCount());
                                }
                            } else {
                                // For a null or empty result, after 300 ms the whole list is
                                // redrawn from ret or, when ret is null, from the adapter's
                                // current groups.
                                Handler handle = new Handler();
                                handle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshFileListView(ret != null ? ret : mPicAdapter.getDataSource());
                                    }
                                }, 300);
                            }


                        }
                    });
        }
    }

    /**
     * files and updateFiles are parallel lists: files.get(i) is replaced by updateFiles.get(i), so
     * updateFiles needs at least as many entries. Files not found are skipped, then everything is
     * regrouped and redrawn.
     */
    public void updateFile(final List<DMFile> files, final List<DMFile> updateFiles) {
        if (mPicAdapter != null && mFiles != null) {
            Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                        @Override
                        public void call(Subscriber<? super List<PicGroup>> subscriber) {
                            XLog.e("pictureView titlepos1111111111", mFiles.size() + "");
                            DMFile file;
                            for (int i = 0; i < files.size(); i++) {

                                file = files.get(i);
                                final int index = mFiles.indexOf(file);
                                if (index != -1) {
                                    mFiles.set(index, updateFiles.get(i));
                                }
                            }

                            List<PicGroup> ret = formatPhotos(mFiles);
                            sortPhotoByName(ret);
                            subscriber.onNext(ret);

                            subscriber.onCompleted();
                        }
                    }
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<PicGroup>>() {
                        @Override
                        public void call(List<PicGroup> ret) {
                            if (ret != null) {
                                resetAllDataPos(ret);
                                refreshFileListView(ret);
                            }
                        }
                    });
        }
    }


    /**
     * begin() is called when a load is started with updateFileTree true; end() is called after a
     * load's result or failure has been applied.
     */
    public interface OnPictureViewListener {
        void onItemClick(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos);

        void onGroupChecked(PicGroup pic);

        void onItemChecked(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos);

        void onItemLongClick(DMFile photo, int listPosition, int gridPosition, int clickPos);

        void onDragSelectChange();

        void begin();

        void end();
    }

    /**
     * Called after every adapter refresh so the handle reflects the new rows; the adapter serves
     * as both data source and index source.
     */
    private void setQuickScroll() {

        quickScroll.setIndicatorHandleWidthValue(40);
        quickScroll.setIndicatorHandleHeightValue(36);
        quickScroll.setLayoutWidthValue(80);

        quickScroll.init(StickyHeaderQuickScroll.TYPE_INDICATOR_WITH_HANDLE, mContext, picView, mPicAdapter, mPicAdapter, StickyHeaderQuickScroll.STYLE_HOLO);
        quickScroll.setSize(112, 36);
    }


    /**
     * Queries the phone's external image store, newest modification first, and turns the rows into
     * PicFile objects.
     */
    private List<PicFile> getPictrueFiles(Context context) {
        ContentResolver mContentResolver = context.getContentResolver();
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null
                , null, sortOrder);
        return readPictrueCursor(cursor);
    }

    /**
     * Reads name, path and bucket id per row and keeps only files larger than 1024 bytes; the
     * cursor is closed on every path that gets a cursor.
     */
    private List<PicFile> readPictrueCursor(Cursor cursor) {
        List<PicFile> list = new ArrayList<PicFile>();
        if (cursor != null && cursor.moveToFirst()) {
            do {


                String name = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media.DISPLAY_NAME));

                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                // In a do-while, continue jumps to the loop condition, so moveToNext still runs
                // and the row is skipped.
                if(name == null || filePath == null) continue;

                // When the display name is the whole path, the part after the last slash is used.
                if (name.equals(filePath)) {
                    name = filePath.substring(filePath.lastIndexOf("/") + 1);
                }

                long dir_id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));

                File file = new File(filePath);
                long size = file.length();

                // File.length() is 0 for a path that does not exist, so such rows are dropped
                // along with files of 1024 bytes or less.
                if (size > 1024) {
                    PicFile vo = new PicFile(name, filePath, file.isDirectory(), size, file.lastModified());
                    vo.setParentID(dir_id);
                    list.add(vo);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    public static boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * Changes the flag for every instance, not only this view.
     */
    public static void setLoadMore(boolean isLoadMore) {
        FilePictureRecycleViewWithStickyHeaders.isLoadMore = isLoadMore;
    }

    public void setIsHadBottomBar(boolean isHadBottomBar) {
        quickScroll.setIsHadBottomBar(isHadBottomBar);
    }

    public void setIsHadTabLayout(boolean isHadTabLayout) {
        quickScroll.setIsHadTabLayout(isHadTabLayout);
    }

    public void setIsUploadPage(boolean isUploadPage) {
        mPicAdapter.setIsUploadPage(isUploadPage);
    }



    @Override
    public int getMode() {
        return mState;
    }

    /**
     * Any mode switch clears the selection set and every file's selected flag; mode 3 also turns
     * pull-to-refresh off.
     */
    @Override
    public void switchMode(int mode) {
        mState = mode;
        if (mode == 3) {
            mRefreshLayout.setEnabled(false);
        } else {
            mRefreshLayout.setEnabled(true);
        }
        mPicAdapter.setState(mode);

        HashSet<Integer> tmp = mPicAdapter.getSelections();
        tmp.clear();

        unselectAll();
    }

    /**
     * Every row index is added to the selection set, title rows included, while every file's
     * selected flag is set.
     */
    @Override
    public void selectAll() {
        List<PicGroup> photos = mPicAdapter.getDataSource();
        for (PicGroup group : photos) {
            for (DMFile file : group.list) {
                file.selected = true;
            }
        }
        for (int i = 0; i < mPicAdapter.getmGroupDataPos().size(); i++) {

            mPicAdapter.getSelections().add(i);
        }
        mPicAdapter.notifyRangeData();
    }

    /**
     * Tolerates a null group list before the first load, but the selection set is cleared in any
     * case.
     */
    @Override
    public void unselectAll() {
        List<PicGroup> photos = mPicAdapter.getDataSource();
        if (photos != null) {
            for (PicGroup group : photos) {
                for (DMFile file : group.list) {
                    file.selected = false;
                }
            }
        }
        mPicAdapter.getSelections().clear();
        mPicAdapter.notifyRangeData();
    }

    /**
     * Reads each file's selected flag, not the adapter's index set, and returns files in group
     * order.
     */
    @Override
    public List<DMFile> getSelectedFiles() {
        List<DMFile> tmp = new ArrayList<>();
        List<PicGroup> photos = mPicAdapter.getDataSource();
        for (PicGroup group : photos) {
            for (DMFile file : group.list) {
                if (file.isSelected()) {
                    tmp.add(file);
                }
            }
        }
        return tmp;
    }

    @Override
    public void reloadItems() {
        // Reloads from page 0 and calls begin() and end(); reloadItemsSilently calls only end().
        fillDataToList(true, 0);
    }

    @Override
    public DMFile getCurrentPath() {
        return mAlbumPath;
    }

    @Override
    public void reloadItemsSilently() {
        fillDataToList(false, 0);
    }

    public interface StateCallback {
        void notifyContent();

        void notifyEmpty();

        void refreshEnabled(boolean b);

        void refreshState(boolean forceClear);
    }

    /**
     * Decided once per view by getLastVisibleItemPosition from the layout manager's class.
     */
    enum LayoutManagerType {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }
}
