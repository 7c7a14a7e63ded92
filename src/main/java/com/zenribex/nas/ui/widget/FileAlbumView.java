/*
 * Shows device albums in a paged list with pull-to-refresh. Each fetch asks the storage service
 * for one page of PAGE_FILES albums on an IO thread, tags each album with its page number, merges
 * the page into the shared mAlbums list and sorts it by count. The adapter is then updated on the
 * main thread. Loading page 0, through reload or swipe, clears the list and bumps mLoadGeneration
 * so that fetches already running discard their results; load-more appends later pages.
 * pageCacheStatus records per page whether a re-fetch is due. Cache events with flag 2 mark every
 * known page due, and visible due pages are then re-fetched in place by fillCacheDataToList,
 * either at once or on the next scroll-idle.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.impl.CheckCache;
import com.zenribex.dmcsdk.model.DMAlbumInfo;
import com.zenribex.dmcsdk.model.DMAlbumPage;
import com.zenribex.dmcsdk.model.DMAlbumPageResult;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FileAlbumAdapter;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FileAlbumView extends FrameLayout {

    /**
     * Set to (totalCount - 1) / PAGE_FILES with integer division. For example, 45 albums give 2 and
     * 40 albums give 1.
     */
    private int MAX_PAGE = 0;

    private Context mContext;
    private FileAlbumAdapter mAlbumAdapter;
    private OnAlbumListener mListener;

    @BindView(R.id.recyclerView)
    XRecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.layout_search)
    RelativeLayout mRlSearch;
    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;

    /**
     * Page size used for offsets: page 2 starts at 2 * 20 = 40.
     */
    private int PAGE_FILES = 20;

    /**
     * Kept so the scroll and cache handlers can read the first and last visible positions.
     */
    LinearLayoutManager layoutManager;

    /**
     * begin runs only when fillDataToList is asked to show loading, end runs after each
     * fillDataToList result, and onItemClick forwards adapter taps.
     */
    public interface OnAlbumListener {
        void begin();

        void end();

        void onItemClick(int position, DMAlbumInfo model, RecyclerView.ViewHolder holder);
    }

    /**
     * Shared by the IO workers and the main thread. Workers change it while holding its monitor,
     * and the same list instance is given to the adapter.
     */
    private List<DMAlbumInfo> mAlbums = new ArrayList<>();

    /** Incremented whenever page 0 restarts the list; fetches started earlier are dropped. */
    private int mLoadGeneration = 0;

    /**
     * Keys are the pages loaded so far. true means the page is re-fetched when it is visible at
     * scroll-idle, and refreshFileListView resets it to false.
     */
    Map<Integer, Boolean> pageCacheStatus = new HashMap<>();

    /**
     * 相册默认排序由大到小
     */
    private Comparator<DMAlbumInfo> albumComparator = new Comparator<DMAlbumInfo>() {
        @Override
        public int compare(DMAlbumInfo f1, DMAlbumInfo f2) {
            // Sorts by mCount, largest first: for counts 5 and 9, compare returns 9 - 5 = 4, so 9
            // goes first. When either side is null, it returns -1 if the first is null and 1
            // otherwise.
            return (f1 != null && f2 != null) ? f2.mCount - f1.mCount : f1 == null ? -1 :1;
        }
    };

    /**
     * Both shorter constructors chain to the three-argument one, which does the setup.
     */
    public FileAlbumView(@NonNull Context context) {
        this(context, null);
    }

    public FileAlbumView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileAlbumView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, bound so the @BindView fields are filled, then added as this
        // view's only child.
        View parent = mInflater.inflate(R.layout.layout_file_explore_view, null);

        ButterKnife.bind(this, parent);

        mAlbumAdapter = new FileAlbumAdapter(mContext);
        mAlbumAdapter.setRecItemClick(new RecyclerItemCallback<DMAlbumInfo, FileAlbumAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMAlbumInfo model, int tag,
                                    FileAlbumAdapter.ViewHolder holder) {
                // The library's default handling runs before the tap reaches mListener.
                super.onItemClick(position, model, tag, holder);
                if (mListener != null){
                    mListener.onItemClick(position, model, holder);
                }
            }
        });
        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new NewPauseOnScrollListener(mContext));

        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        // A swipe restarts from page 0 without calling begin(); refreshFileListView stops the
        // spinner when the data arrives.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //重新从0开始获取文件数据
                fillDataToList(false, 0);
            }
        });

        mRecyclerView.setAdapter(mAlbumAdapter);
        // Only load-more is used here; this list's own refresh callback is empty, and
        // pull-to-refresh comes from the SwipeRefreshLayout.
        mRecyclerView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore(int page) {
                // The page index comes from XRecyclerView, which received the current page and
                // MAX_PAGE through setPage after the previous fetch.
                Logger.d("onLoadMore:" + page);
                Logger.d("onLoadMore max:"  + MAX_PAGE);
                fillDataToList(false, page);
            }
        });
        mRecyclerView.useDefLoadMoreView();

        mRlSearch.setVisibility(GONE);

        addView(parent);

        // At scroll-idle, finds the pages of the first and last visible albums and re-fetches
        // those marked true in pageCacheStatus. A page missing from the map is never re-fetched
        // here.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if(mAlbums == null){
                            return;
                        }
                        // Both stay 0 when the list is empty, so only page 0 is checked.
                        int firstCurrentPage = 0, lastCurrentPage = 0;
                        if (mAlbums != null && mAlbums.size() > 0) {
                            int firstItem = layoutManager.findFirstVisibleItemPosition();
                            int lastItem = layoutManager.findLastVisibleItemPosition();
                            /** 滑动到底部后，最后一项位置上有一个加载更多View */
                            if(lastItem == mAlbums.size()){
                                lastItem --;
                            }
                            firstCurrentPage = mAlbums.get(firstItem).page;
                            lastCurrentPage = mAlbums.get(lastItem).page;

                        }

                        if (pageCacheStatus.containsKey(firstCurrentPage)
                                && pageCacheStatus.containsKey(lastCurrentPage)) {

                            // When both visible rows belong to the same page, it is fetched once;
                            // otherwise each marked page is fetched on its own.
                            if (firstCurrentPage == lastCurrentPage) {
                                if (pageCacheStatus.get(firstCurrentPage)) {
                                    fillCacheDataToList(false, firstCurrentPage);
                                }

                            } else {
                                if (pageCacheStatus.get(firstCurrentPage)) {
                                    fillCacheDataToList(false, firstCurrentPage);
                                }

                                if (pageCacheStatus.get(lastCurrentPage)) {
                                    fillCacheDataToList(false, lastCurrentPage);
                                }
                            }
                        }

                        break;
                }
            }
        });
    }

    /**
     * Handles a cache callback for the currently visible pages.
     */
    public void callInside(CacheCallBackEvent event) {

        // Only type 0 events are handled. The visible pages are found as in the scroll handler,
        // falling back to page 0. Flag 1 asks CheckCache about each visible page's range. Flag 2
        // marks every known page due, re-fetches the visible ones now, and leaves the rest to the
        // scroll handler.
        if (event.getType() == 0) {

            int firstCurrentPage = 0, lastCurrentPage = 0;
            if (mAlbums != null && mAlbums.size() > 0) {
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                 /** 滑动到底部后，最后一项位置上有一个加载更多View */
                if(lastItem == mAlbums.size()){
                    lastItem --;
                }
                // Positions are -1 when no row is laid out, so indexing is skipped and both pages
                // stay 0.
                if (firstItem >= 0 && lastItem >= 0 && lastItem < mAlbums.size()) {
                    firstCurrentPage = mAlbums.get(firstItem).page;
                    lastCurrentPage = mAlbums.get(lastItem).page;
                }

            }
            if (event.getFlag() == 1) {
                if (firstCurrentPage == lastCurrentPage) {
                    // Offsets match fillDataToList: page 3 gives offset 60, count 20.
                    CheckCache.hasHasDirTypeList(firstCurrentPage * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                } else {
                    CheckCache.hasHasDirTypeList(firstCurrentPage * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                    CheckCache.hasHasDirTypeList(lastCurrentPage * PAGE_FILES, PAGE_FILES,  App.getInstance().getSortType());
                }
            } else if (event.getFlag() == 2) {
                // put only replaces values of keys already present, which is not a structural
                // change to the HashMap, so iterating its entrySet meanwhile does not throw.
                for (Map.Entry<Integer, Boolean> entry : pageCacheStatus.entrySet()) {
                    int mapKey = entry.getKey();
                    pageCacheStatus.put(mapKey, true);
                }

                if (firstCurrentPage == lastCurrentPage) {
                    fillCacheDataToList(false, firstCurrentPage);
                } else {
                    fillCacheDataToList(false, firstCurrentPage);
                    fillCacheDataToList(false, lastCurrentPage);
                }

            }

        }
    }

    public void setAlbumListener(OnAlbumListener listener) {
        this.mListener = listener;
    }

    /**
     * 刷新全部数据
     */
    public void reloadItems() {
        // The only entry point here that calls begin(); it restarts the list at page 0.
        fillDataToList(true, 0);
    }

    /**
     * Page 0 clears the list first, and each call captures the generation current at its start.
     * The worker drops its result if a newer page-0 load has begun; otherwise it tags, appends and
     * sorts. The main thread then updates the list paging, calls end() and redraws.
     */
    public void fillDataToList(boolean showLoadingView, final int pageIndex) {
        if (showLoadingView && mListener != null) {
            mListener.begin();
        }

        // Clearing and incrementing under the list's lock means a running worker either finishes
        // its merge before the clear or later sees the new generation and stops.
        if (pageIndex == 0) {
            synchronized (mAlbums) {
                mAlbums.clear();
                mLoadGeneration++;
            }
        }
        final int generation = mLoadGeneration;

        CheckCache.hasHasDirTypeList(pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());

        Observable.create(new Observable.OnSubscribe<List<DMAlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<DMAlbumInfo>> subscriber) {
                DMAlbumPageResult result = App.getInstance().getDeviceUser().getStorageService()
                        .getAlbumPage(pageIndex * PAGE_FILES, PAGE_FILES,  App.getInstance().getSortType());
                synchronized (mAlbums) {
                // A stale result completes without onNext, so neither end() nor
                // refreshFileListView runs for it.
                if (generation != mLoadGeneration) {
                    subscriber.onCompleted();
                    return;
                }
                if (result != null && result.getAlbumPage() != null) {
                    DMAlbumPage page = result.getAlbumPage();
                    if (page.getAlbums() != null) {
                        for (DMAlbumInfo dmAlbumInfo : page.getAlbums()) {
                            // The page tag is how the scroll and cache handlers map positions to
                            // pages and how fillCacheDataToList finds a page's rows.
                            dmAlbumInfo.page = pageIndex;
                        }
                        mAlbums.addAll(page.getAlbums());
                    }

                    MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                }

                // The whole list is re-sorted, so rows from different pages interleave by count
                // and position order is not page order.
                sortAlbums(mAlbums);
                }
                // Emits the shared list itself; the main-thread step reads it again through
                // refreshFileListView.
                subscriber.onNext(mAlbums);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMAlbumInfo>>() {
                    @Override
                    public void call(List<DMAlbumInfo> dmAlbumInfos) {
                        // Reports the loaded page and MAX_PAGE to the list before end() and the
                        // redraw.
                        mRecyclerView.setPage(pageIndex, MAX_PAGE);
                        if (mListener != null) {
                            mListener.end();
                        }
                        refreshFileListView(pageIndex);
                    }
                });

    }

    /**
     * Re-fetches one page and replaces that page's rows in mAlbums. It does not call the listener
     * or setPage; only the adapter and the page's status are refreshed.
     */
    public void fillCacheDataToList(boolean showLoadingView, final int pageIndex) {

        Observable.create(new Observable.OnSubscribe<List<DMAlbumInfo>>() {
            @Override
            public void call(Subscriber<? super List<DMAlbumInfo>> subscriber) {
                DMAlbumPageResult result = App.getInstance().getDeviceUser().getStorageService()
                        .getAlbumPage(pageIndex * PAGE_FILES, PAGE_FILES,  App.getInstance().getSortType());
                synchronized (mAlbums) {
                if (result != null && result.getAlbumPage() != null) {
                    DMAlbumPage page = result.getAlbumPage();
                    if (page.getAlbums() != null) {
                        for (DMAlbumInfo dmAlbumInfo : page.getAlbums()) {
                            dmAlbumInfo.page = pageIndex;
                        }
                        if (mAlbums != null && mAlbums.size() > 0) {
                            int index = 0;
                            // Walking backward keeps earlier indexes valid while removing. index
                            // ends as the smallest removed position: if page 1 held positions 20
                            // to 39, index is 20 and the new rows go in from 20. If no row had
                            // this page, index stays 0.
                            for (int i = mAlbums.size() -1; i >= 0; i--) {
                                DMAlbumInfo dmAlbumInfo = mAlbums.get(i);
                                if (dmAlbumInfo.page == pageIndex) {
                                    mAlbums.remove(dmAlbumInfo);
                                    index = i;
                                }
                            }

                            for (int i = 0; i < page.getAlbums().size(); i++) {
                                DMAlbumInfo dmAlbumInfo = page.getAlbums().get(i);
                                mAlbums.add(index + i, dmAlbumInfo);
                            }
                        } else {
                            mAlbums.addAll(page.getAlbums());
                        }
                    } else if (mAlbums != null && mAlbums.size() > 0) {
                        for (int i = mAlbums.size() - 1; i >= 0; i--) {
                            DMAlbumInfo dmFile = mAlbums.get(i);
                            if (dmFile.page == pageIndex) {
                                mAlbums.remove(dmFile);
                            }
                        }
                    }
                }
                // Sorting again after the merge means the insertion position only matters until
                // this point.
                sortAlbums(mAlbums);
                }
                subscriber.onNext(mAlbums);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMAlbumInfo>>() {
                    @Override
                    public void call(List<DMAlbumInfo> dmAlbumInfos) {
                        refreshFileListView(pageIndex);
                    }
                });
    }

    private void sortAlbums(List<DMAlbumInfo> albums){
        Collections.sort(albums, albumComparator);
    }

    /**
     * Marks the page as freshly loaded, stops the swipe spinner, gives the adapter the shared
     * list, and shows the empty layout only when the list has no albums.
     */
    private void refreshFileListView(int pageIndex) {

        //对这一页的缓存状态设置为 false
        pageCacheStatus.put(pageIndex, false);

        System.out.println("refreshFileAlbumView mAlbums:" + mAlbums.size());
        mRefreshLayout.setRefreshing(false);
        mAlbumAdapter.setData(mAlbums);
        if (mAlbums != null && mAlbums.size() != 0) {
            mEmptyLayout.setVisibility(GONE);
        } else {
            mEmptyLayout.setVisibility(VISIBLE);
        }
    }

}
