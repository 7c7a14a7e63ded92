/*
 * Shows the connected device's recent files as a paged list with a search bar header, or an
 * offline help panel when the fragment is created offline. Loading starts in reloadItems, which
 * asks the presenter for users; onGetUsers then calls getRecentData, which replaces the list with
 * the first page, and reaching the list end calls loadMoreData, which appends further pages of
 * 1000 records. Every record is stamped with its page number, so getCacheRecentData can later swap
 * one page's records in place. That swap happens when cache events arrive or scrolling stops,
 * guided by the per-page flags in pageCacheStatus. Taps open files by category, or toggle
 * selection in edit mode, and bus events tell other screens about selection and edit state.
 */
package com.zenribex.nas.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.impl.CheckCache;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFileRecord;
import com.zenribex.dmcsdk.model.DMFileRecordPage;
import com.zenribex.dmcsdk.model.DMUserInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.RecentDataAdapter;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.FileSelectedEvent;
import com.zenribex.nas.event.MeUpdateEvent;
import com.zenribex.nas.event.RecentDataEvent;
import com.zenribex.nas.event.SearchEvent;
import com.zenribex.nas.filemanager.BrowserStack;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.present.RecentPresent;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.PicImageView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskTextViewDialog;
import com.zenribex.nas.util.ViewUtil;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 主页-最近
 */
public class RecentFragment extends SupportFragment<RecentPresent> implements IFileExplorer {
    /**
     * Records per page. Every offset is page * 1000, so page 2 starts at record 2000 and page 0
     * covers records 0 to 999.
     */
    private static final int PAGE_DATA_COUNT = 1000;
    @BindView(R.id.recent_list)
    XRecyclerView recentRecycleView;
    @BindView(R.id.layout_offline)
    View layoutOffline;
    @BindView(R.id.layout_empty_container)
    LinearLayout mLayoutEmpty;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.layout_loading)
    LinearLayout llLoading;
    @BindView(R.id.tx_help)
    TextView tx_help;
    @BindView(R.id.tx_content)
    TextView txContent;

    /**
     * Progress dialog shown while a record is being hidden; it is created in initData before any
     * dialog button can use it.
     */
    CircularProgressDialog loadingDialog;
    private RecentDataAdapter recentDataAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    public View mSearchView;

    /**
     * Read from the OFFLINE argument in initData. When true, the fragment never loads data and
     * pull-to-refresh stays disabled.
     */
    private boolean mOffLine;

    /**
     * True while a loadMoreData request is running. It blocks further onLoadMore calls and makes
     * getCacheRecentData drop its results until the request finishes or fails.
     */
    private boolean isLoadMore;
    private UDiskTextViewDialog hideDataDialog;
    /**
     * Selected photo positions stored as "listPosition-unitPos" strings, for example "3-5". Each
     * key is kept at most once, and GotoNextPage splits the keys to pass one group's chosen units
     * on.
     */
    private ArrayList<String> unitSelecctedPosList;

    /**
     * Set in onHiddenChanged. The cache-event handler ignores events while this field or
     * MainFragment.hidden is true.
     */
    public boolean hidden=false;
    /**
     * Puts the offline flag into the arguments bundle, where initData reads it back.
     */
    public static RecentFragment newInstance(boolean isOffline) {
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", isOffline);

        RecentFragment fragment = new RecentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The offline branch shows the help panel and hides the list and the loading view; the
        // online branch shows the refresh spinner and the loading view.
        mOffLine = getArguments().getBoolean("OFFLINE");
        if (mOffLine) {
            mRefreshLayout.setRefreshing(false);
            recentRecycleView.setVisibility(View.GONE);
            llLoading.setVisibility(View.GONE);
            layoutOffline.setVisibility(View.VISIBLE);

            // The help string holds HTML, so Html.fromHtml is used to render its markup as
            // formatting rather than as raw text.
            String data = getString(R.string.DM_Error_Help);
            tx_help.setText(Html.fromHtml(data));
        } else {
            mRefreshLayout.setRefreshing(true);
            recentRecycleView.setVisibility(View.VISIBLE);
            llLoading.setVisibility(View.VISIBLE);
            layoutOffline.setVisibility(View.GONE);
        }
        // The selection list is created here, before initListener installs the click handlers that
        // write to it.
        loadingDialog = new CircularProgressDialog(_mActivity);
        unitSelecctedPosList = new ArrayList<>();
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        // Pull-to-refresh resets to the first page and posts EditStateEvent(false). It then
        // restarts loading from the users step through reloadItems. While offline it does nothing.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!mOffLine) {
                    mPageIndex = 0;
                    BusProvider.getBus().post(new EditStateEvent(false));
                    reloadItems();
                }
            }
        });
        // The search bar is inflated without a parent because initRecycleView adds it as the
        // list's header view. That is why this step must run before initRecycleView.
        mSearchView = LayoutInflater.from(_mActivity).inflate(R.layout.fw_search_bar, null);
        mSearchView.findViewById(R.id.tx_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search is scoped to the current browse path. The voice button posts the same
                // event with true instead of false.
                BusProvider.getBus().post(new SearchEvent(getCurrentPath(), false));

            }
        });
        mSearchView.findViewById(R.id.search_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RECORD_AUDIO is requested at run time. Only a grant posts the voice search; a
                // denial shows a toast and nothing else.
                getRxPermissions().request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            BusProvider.getBus().post(new SearchEvent(getCurrentPath(), true));

                        } else {
                            Toast.makeText(getActivity(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // This creates the adapter and layout manager. It must come before reloadItems,
        // initListener and the listeners below, which all use recentDataAdapter.
        initRecycleView();

        if (!mOffLine) {
            mRefreshLayout.setEnabled(true);
            // Only the online path starts loading; offline, the list stays hidden and
            // pull-to-refresh is switched off.
            reloadItems();
        } else {
            mRefreshLayout.setEnabled(false);
        }

        initListener();

        BusProvider.getBus().toObservable(RecentDataEvent.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RecentDataEvent>() {
            @Override
            public void call(RecentDataEvent recentDataEvent) {
            }
        });
        // File moves and additions reload the whole list after 1.5 seconds; other change types are
        // ignored. Because of observeOn the Handler is created on the main thread, so the delayed
        // reload also runs there.
        BusProvider.getBus().toObservable(FileChangeEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileChangeEvent>() {
                    @Override
                    public void call(final FileChangeEvent fileChangeEvent) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fileChangeEvent.getType() == FileChangeEvent.MOVE) {// 同步最近文件
                                    getRecentData();
                                } else if (fileChangeEvent.getType() == FileChangeEvent.ADD) {// files added: reload the recent list
                                    getRecentData();
                                }
                            }
                        }, 1500);

                    }
                });
        // Handles type-1 cache events. Flag 2 marks every known page stale and re-reads the
        // visible pages from the local cache; flag 1 asks CheckCache to check those pages. Events
        // are dropped while either fragment is hidden or this fragment is detached.
        BusProvider.getBus().toObservable(CacheCallBackEvent.class).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CacheCallBackEvent>() {
                    @Override
                    public void call(CacheCallBackEvent event) {
                            if (!MainFragment.hidden && !hidden) {
                            Log.i("onCacheCallBack", event.getType() + "RecentFragment" + event.getFlag());
                            if (!isAdded()) {
                                return;
                            }
                            if (event.getType() == 1) {//获取最近文件
                                int firstCurrentPage=0;
                                int lastCurrentPage=0;
                                // Visible page numbers. Both stay 0 when the adapter has no
                                // records, so only page 0 is read or checked.
                                if(recentDataAdapter.getData()!=null&& recentDataAdapter.getData().getRecords().size()>0) {
                                     // The search bar is a header, so the header count is
                                     // subtracted to turn list positions into adapter data
                                     // positions before asking getPage.
                                     int mFirstVisible=mLinearLayoutManager.findFirstVisibleItemPosition()- recentRecycleView.getHeaderCount();
                                     int mLastVisible=mLinearLayoutManager.findLastVisibleItemPosition()- recentRecycleView.getHeaderCount();
                                     firstCurrentPage =recentDataAdapter.getPage(mFirstVisible);
                                     lastCurrentPage =recentDataAdapter.getPage(mLastVisible);
                                }
                                if (2 == event.getFlag()) {//获取本地缓存
                                    // Marking every key true lets the scroll-idle listener re-read
                                    // any other loaded page once it comes into view. Only existing
                                    // keys are overwritten, so iterating the entry set stays
                                    // valid.
                                    for (Map.Entry<Integer, Boolean> entry : pageCacheStatus.entrySet()) {
                                       int mapKey = entry.getKey();
                                       pageCacheStatus.put(mapKey,true);
                                    }
                                   // One page is read when the first and last visible rows share
                                   // it; otherwise both pages are read. At most two pages are read
                                   // per event.
                                   if(firstCurrentPage==lastCurrentPage) {
                                       getCacheRecentData( firstCurrentPage);
                                   }else{
                                       getCacheRecentData(firstCurrentPage);
                                       getCacheRecentData(lastCurrentPage);
                                   }
                                } else if (1 == event.getFlag()) {//检测缓存
                                       if(firstCurrentPage==lastCurrentPage) {
                                           // The offsets follow the page size. For example, if the
                                           // visible rows are on page 2, records 2000 to 2999 are
                                           // checked.
                                           CheckCache.hasRecentFileList(firstCurrentPage * PAGE_DATA_COUNT, PAGE_DATA_COUNT,16);
                                       }else{
                                           CheckCache.hasRecentFileList(firstCurrentPage * PAGE_DATA_COUNT, PAGE_DATA_COUNT,16);
                                           CheckCache.hasRecentFileList(lastCurrentPage * PAGE_DATA_COUNT, PAGE_DATA_COUNT,16);
                                       }
                                }
                            }
                        }
                    }
                });
        // manualLoadMore is called with the opposite of isContinue: false when the adapter reports
        // it can continue, true otherwise.
        recentDataAdapter.setIsContinueListener(new RecentDataAdapter.IsContinueListener() {
            @Override
            public void IsContinue(boolean isContinue) {
                if(isContinue){
                    recentRecycleView.manualLoadMore(false);
                }else{
                    recentRecycleView.manualLoadMore(true);
                }
            }
        });
        // When scrolling stops, each visible page that has a key in pageCacheStatus and is flagged
        // true is re-read from the cache. Pages never loaded have no key and are skipped.
        // getCacheRecentData clears the flag once it applies a result.
        recentRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(recentDataAdapter.getData()!=null&&recentDataAdapter.getData().getRecords().size()>0){
                        int mFirstVisible=mLinearLayoutManager.findFirstVisibleItemPosition()-recentRecycleView.getHeaderCount();
                        int mLastVisible=mLinearLayoutManager.findLastVisibleItemPosition()-recentRecycleView.getHeaderCount();
                        int firstCurrentPage = recentDataAdapter.getPage(mFirstVisible);
                        int lastCurrentPage = recentDataAdapter.getPage(mLastVisible);
                        if(pageCacheStatus.containsKey(firstCurrentPage)&&pageCacheStatus.containsKey(lastCurrentPage)){
                            if(firstCurrentPage==lastCurrentPage){
                                if(pageCacheStatus.get(firstCurrentPage))
                                getCacheRecentData(firstCurrentPage);
                            }else{
                                if(pageCacheStatus.get(firstCurrentPage))
                                getCacheRecentData(firstCurrentPage);
                                if(pageCacheStatus.get(lastCurrentPage))
                                getCacheRecentData(lastCurrentPage);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The hidden flag is stored before posting, so the read-cache event that this fragment
        // sends itself is not dropped on its way back into view.
        super.onHiddenChanged(hidden);
        this.hidden=hidden;
        if(!hidden){
            BusProvider.getBus().post(new CacheCallBackEvent(1,2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts the same read-cache event as onHiddenChanged. The handler still drops it if either
        // fragment is hidden.
        BusProvider.getBus().post(new CacheCallBackEvent(1,2));
    }

    @Override
    public void onDestroyView() {
        // initData gives the next view a new adapter, subscribed anew.
        recentDataAdapter.unsubscribe();
        super.onDestroyView();
    }

    private void initRecycleView() {
        mLinearLayoutManager = new LinearLayoutManager(_mActivity);
        recentRecycleView.setLayoutManager(mLinearLayoutManager);
        recentDataAdapter = new RecentDataAdapter(_mActivity);
        recentRecycleView.setAdapter(recentDataAdapter);
        // Change animations take zero time, so rows updated in place by cache refreshes redraw at
        // once.
        recentRecycleView.getItemAnimator().setChangeDuration(0);
        recentRecycleView.addHeaderView(mSearchView);
        recentRecycleView.useDefLoadMoreView();
        // The list stays invisible until getRecentData receives records, even though the online
        // branch of initData set it visible.
        recentRecycleView.setVisibility(View.INVISIBLE);
        recentRecycleView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore(int page) {
                XLog.p("onLoadMore:" + page);
                // While one load-more request is running, any further page request is dropped.
                if (!isLoadMore) {
                    loadMoreData(page);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recent;
    }

    @Override
    public RecentPresent newP() {
        return new RecentPresent();
    }

    /**
     * mPageIndex is only ever set to 0, so getRecentData always reads from record 0. MAX_PAGE is
     * the last page index; it is written on io threads by getRecentData and loadMoreData and read
     * on the main thread in setPage.
     */
    private int mPageIndex = 0;
    private int MAX_PAGE = 0;
    /**
     * Browse stack; reloadItems seeds it with the root path that getCurrentPath returns to the
     * search bar.
     */
    private BrowserStack mStackTrace = new BrowserStack();

    /**
     * Replaces the whole list with the first page. Before fetching it posts MeUpdateEvent, asks
     * CheckCache about page 0 and marks page 0 as not stale. This subscription is not bound to the
     * lifecycle, so the isAdded checks guard the UI callbacks.
     */
    private void getRecentData() {
        BusProvider.getBus().post(new MeUpdateEvent());
        CheckCache.hasRecentFileList(0,PAGE_DATA_COUNT,16);
        pageCacheStatus.put(0,false);
        Logger.d("getRecentData start");
        Observable.create(new Observable.OnSubscribe<DMFileRecordPage>() {
            @Override
            public void call(Subscriber<? super DMFileRecordPage> subscriber) {
                DMFileRecordPage data = App.getInstance().getDeviceUser().getRecentService().getFileRecordPage(mPageIndex, PAGE_DATA_COUNT,16);

                if (data != null && data.getRecords() != null) {
                    // Integer division of total - 1 gives the last page index, so 2500 records
                    // give MAX_PAGE 2 and exactly one page of records gives 0.
                    MAX_PAGE = (data.getTotalCount() - 1) / PAGE_DATA_COUNT;
                } else {
                    MAX_PAGE = 0;
                }
                Logger.d("getRecentData end");
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFileRecordPage>() {
                    @Override
                    public void call(DMFileRecordPage data) {
                        Logger.d("getRecentData success");
                        if (!isAdded()) {
                            return;
                        }
                        // Passes the current and last page indexes to the list for its load-more
                        // paging; MAX_PAGE was set on the io thread before onNext.
                        recentRecycleView.setPage(mPageIndex, MAX_PAGE);
                        if (llLoading.getVisibility() == View.VISIBLE) {
                            llLoading.setVisibility(View.GONE);
                        }
                        mRefreshLayout.setRefreshing(false);
                        // A null page or a total count of 0 shows the empty view instead of the
                        // list. The adapter still receives the data either way.
                        if (data != null && data.getTotalCount() > 0) {
                            recentRecycleView.setVisibility(View.VISIBLE);
                            mLayoutEmpty.setVisibility(View.GONE);
                            // Records are stamped with the page index so that getCacheRecentData
                            // can find and replace this page's records later.
                            for (int i = 0; i < data.getRecords().size(); i++) {
                                DMFileRecord item = data.getRecords().get(i);
                                item.setPage(mPageIndex);

                            }
                        } else {
                            recentRecycleView.setVisibility(View.GONE);
                            mLayoutEmpty.setVisibility(View.VISIBLE);
                        }
                        recentDataAdapter.setData(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors only stop the loading indicators; the adapter keeps whatever data
                        // it already had.
                        XLog.d(e.getMessage());
                        if (!isAdded()) {
                            return;
                        }
                        if (llLoading.getVisibility() == View.VISIBLE) {
                            llLoading.setVisibility(View.GONE);
                        }
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }
    /**
     * Per-page flag keyed by page index; true means the page should be re-read from the local
     * cache once visible. getRecentData and loadMoreData put false when they fetch a page. A
     * read-cache event sets every key true, and getCacheRecentData puts false after applying its
     * result.
     */
    Map<Integer, Boolean> pageCacheStatus = new HashMap<>();
    /**
     * Reads one page on an io thread and swaps it into the adapter's current data in place of that
     * page's old records. The result is dropped while a load-more is running, while the list is
     * scrolling, or in mode 3. In those cases the page's flag stays as it was, so a later idle
     * scroll can retry.
     */
    private void getCacheRecentData(int page ){
        Observable.create(new Observable.OnSubscribe<DMFileRecordPage>() {
            @Override
            public void call(Subscriber<? super DMFileRecordPage> subscriber) {
                DMFileRecordPage data = null;
                // With no device user the result stays null, which takes the branch that only
                // removes the page's old records.
                if(App.getInstance().getDeviceUser()!= null){
                    data = App.getInstance().getDeviceUser().getRecentService().getFileRecordPage(page*PAGE_DATA_COUNT, PAGE_DATA_COUNT,16);
                }
                Logger.d("getRecentData end");
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFileRecordPage>() {
                    @Override
                    public void call(DMFileRecordPage data) {
                        if((isLoadMore)||(recentRecycleView.getScrollState()!=RecyclerView.SCROLL_STATE_IDLE)||(getMode()==3)){
                            return;
                        }
                        pageCacheStatus.put(page,false);
                        DMFileRecordPage mData=recentDataAdapter.getData();
                        if (data != null && data.getRecords() != null) {
                            for (int i = 0; i < data.getRecords().size(); i++) {
                                DMFileRecord item = data.getRecords().get(i);
                                item.setPage(page);
                            }
                            Logger.d("getRecentData success");
                            if (!isAdded()) {
                                return;
                            }
                            // Old records of this page are removed from the end backwards, so the
                            // remaining indexes stay valid. position ends at the lowest removed
                            // index, and the new records are inserted from there in order. For
                            // example, if page 1 sat at indexes 1000 to 1999, the fresh page 1 is
                            // inserted from index 1000; if no record matched, position stays 0.
                            if(mData!=null&&mData.getRecords().size()>0) {
                                 int position=0;
                                for (int i=mData.getRecords().size()-1;i>=0;i--) {
                                   DMFileRecord item= mData.getRecords().get(i);
                                    if(item.getPage()==page){
                                        mData.getRecords().remove(item);
                                        position=i;
                                    }
                                }

                                for(int i=0;i<data.getRecords().size();i++){
                                    DMFileRecord item= data.getRecords().get(i);
                                    mData.getRecords().add(position+i,item);
                                }
                                recentDataAdapter.setData(mData);
                            }else{
                                // Records into a list that was empty: the list takes the empty view's place.
                                if (data.getTotalCount() > 0) {
                                    recentRecycleView.setVisibility(View.VISIBLE);
                                    mLayoutEmpty.setVisibility(View.GONE);
                                }
                                recentDataAdapter.setData(data);
                            }
                        }else{
                            // A null page or a null records list removes the page's old records
                            // without replacing them.
                            if(mData!=null&&mData.getRecords().size()>0) {
                                for (int i=mData.getRecords().size()-1;i>=0;i--) {
                                    DMFileRecord item= mData.getRecords().get(i);
                                    if(item.getPage()==page){
                                        mData.getRecords().remove(item);
                                    }
                                }
                                recentDataAdapter.setData(mData);
                            }
                        }
                    }
                });
    }

    /**
     * Appends one page at offset page * 1000; page 1, for example, reads records 1000 to 1999.
     * isLoadMore stays set for the whole request, and the page is checked in the cache and marked
     * not stale. The subscription is bound to the lifecycle.
     */
    private void loadMoreData(int page) {
        isLoadMore = true;
        CheckCache.hasRecentFileList(page*PAGE_DATA_COUNT, PAGE_DATA_COUNT,16);
        pageCacheStatus.put(page,false);
        Logger.d("getRecentData pageIndex:" + page+isLoadMore);
        Observable.create(new Observable.OnSubscribe<DMFileRecordPage>() {
            @Override
            public void call(Subscriber<? super DMFileRecordPage> subscriber) {
                int startPosition = page * PAGE_DATA_COUNT;
                DMFileRecordPage data = App.getInstance().getDeviceUser().getRecentService().getFileRecordPage(startPosition, PAGE_DATA_COUNT,16);
                if (data != null) {
                    // Recomputes the last page index from the latest total, using the same formula
                    // as getRecentData.
                    MAX_PAGE = (data.getTotalCount() - 1) / PAGE_DATA_COUNT;
                    subscriber.onNext(data);
                } else {
                    // A null page goes to onError, which ends the load-more state without adding
                    // rows.
                    subscriber.onError(new Throwable("data: null"));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<DMFileRecordPage>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DMFileRecordPage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        recentDataAdapter.loadMoreNotifyData();
                        if (llLoading.getVisibility() == View.VISIBLE) {
                            llLoading.setVisibility(View.GONE);
                        }
                        // Clearing isLoadMore lets the next onLoadMore call and later cache
                        // results through again.
                        isLoadMore = false;
                        recentRecycleView.loadMoreCompleted();
                        recentDataAdapter.loadMoreNotifyData();
                        XLog.d(e.getMessage());
                    }

                    @Override
                    public void onNext(DMFileRecordPage data) {

                        for (int i = 0; i < data.getRecords().size(); i++) {
                            DMFileRecord item = data.getRecords().get(i);
                            // Stamped with the requested page so that later cache refreshes can
                            // replace exactly these rows.
                            item.setPage(page);
                        }

                        isLoadMore = false;
                        recentRecycleView.setPage(page, MAX_PAGE);
                        if (llLoading.getVisibility() == View.VISIBLE) {
                            llLoading.setVisibility(View.GONE);
                        }
                        mRefreshLayout.setRefreshing(false);

                        // A total of 0 shows the empty view. A positive total with no records on
                        // this page ends load-more without adding anything.
                        if (data != null && data.getTotalCount() > 0) {
                            mLayoutEmpty.setVisibility(View.GONE);
                            if(data.getCount()>0) {
                                recentDataAdapter.addDataToLast(data);
                                recentDataAdapter.getDataSource().size();
                            }else{
                                recentRecycleView.loadMoreCompleted();
                                recentDataAdapter.loadMoreNotifyData();
                            }
                        } else {
                            mLayoutEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Brings item n to the top where possible, choosing a case by comparing n with the visible
     * range.
     */
    public void moveToPosition(int n) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {//当要置顶的项在当前显示的第一个项的前面时
            recentRecycleView.scrollToPosition(n);
        } else if (n <= lastItem) {//当要置顶的项已经在屏幕上显示时
            // For an item already on screen, scrolling by its child's top offset moves it to the
            // top edge. scrollToPosition does not move an item that is already visible.
            int top = recentRecycleView.getChildAt(n - firstItem).getTop();
            recentRecycleView.scrollBy(0, top);
        } else {//当要置顶的项在当前显示的最后一项的后面时
            recentRecycleView.scrollToPosition(n);
        }
    }

    /**
     * Wires the listeners for photo-group rows and single-line rows. In mode 3, taps toggle
     * selection; otherwise they open the file by category. A long press in state 1 enters mode 3
     * and toggles the pressed file.
     */
    private void initListener() {
        recentDataAdapter.setOnPhotoItemClickListener(new RecentDataAdapter.OnPhotoItemClickListener() {
            @Override
            public void HideOperationClick(int listPosition, int gridPosition) {
                showHideDataDialog(listPosition, gridPosition);
            }

            @Override
            public void GotoNextPage(int count, int aggreationId, int aggreationPosition, String aggreationTime) {
                // Opening a group needs a network. A type name of "disconnect" or "unknown" shows
                // a toast instead.
                if(!Kits.NetWork.getNetworkTypeName(_mActivity).equals("disconnect")&&!Kits.NetWork.getNetworkTypeName(_mActivity).equals("unknown")) {
                    ArrayList<Integer> tempList = new ArrayList<>();
                    // Keeps only this group's selections. With aggreationPosition 3, the entry
                    // "3-5" adds 5 and the entry "4-2" is skipped.
                    for (String str : unitSelecctedPosList) {
                        String tempStr = str.split("-")[0];
                        if (tempStr.equals("" + aggreationPosition)) {
                            tempList.add(Integer.valueOf(str.split("-")[1]));
                        }
                    }
                    ((SupportFragment) getParentFragment()).start(AggregationPicFragment.newInstance(count, aggreationId, aggreationPosition, tempList, recentDataAdapter.getState(), aggreationTime));
                }else {
                    Toast.makeText(_mActivity,R.string.DM_Tips_Nonetwork,Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void OnPhotoItemClick(View view, DMFile item, int listPosition, int gridPosition, int unitPos) {
                // mode 3: edit (selection) mode
                if (getMode() == 3) {
                    // The public-folder entry, matched by its display name, cannot be selected.
                    if (!(item.getName().equals(getString(R.string.DM_All_Folder_Public)))) {
                        item.selected = !item.selected;
                        if (item.selected) {
                            if (!unitSelecctedPosList.contains(listPosition + "-" + unitPos)) {
                                unitSelecctedPosList.add(listPosition + "-" + unitPos);
                            }
                        } else {
                            if (unitSelecctedPosList.contains(listPosition + "-" + unitPos)) {
                                unitSelecctedPosList.remove(listPosition + "-" + unitPos);
                            }
                        }

                        recentDataAdapter.notifyData();
                        BusProvider.getBus().post(new FileSelectedEvent());
                    }
                } else {

                    // Outside edit mode, directories are ignored. Videos open with subtitles found
                    // among the group's files; pictures open in the picture viewer.
                    if (recentDataAdapter.getDataSource() == null) {
                        return;
                    }
                    if (item.isDir()) {
                        return;
                    }

                    if (item.getType() == DMFileCategoryType.E_VIDEO_CATEGORY) {
                        ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(recentDataAdapter.getDataSource().get(listPosition).visibleDataItem.getFiles());
                        FileOperationHelper.getInstance().openVideo(_mActivity, item, subtitles);
                    } else if (item.getType() == DMFileCategoryType.E_PICTURE_CATEGORY) {
                        // Collects at most eight pictures from the group in order, matching the
                        // eight icon views of ItemViewHolderTwo collected below.
                        List<DMFile> fileList = recentDataAdapter.getDataSource().get(listPosition).visibleDataItem.getFiles();
                        List<DMFile> tempList = new ArrayList<>();
                        for (DMFile dmFile : fileList) {
                            if (dmFile.getType() != DMFileCategoryType.E_PICTURE_CATEGORY) {
                                continue;
                            }
                            tempList.add(dmFile);
                            if (tempList.size() >= 8) {
                                break;
                            }
                        }

                        int index = tempList.indexOf(item);
                        // The view holder is found at listPosition plus the header count, which
                        // adds back the search-bar offset that adapter positions leave out.
                        RecyclerView.ViewHolder viewHolder = recentRecycleView.getChildViewHolder(mLinearLayoutManager.findViewByPosition(listPosition + recentRecycleView.getHeaderCount()));
                        if (view instanceof PicImageView) {
                            FileOperationHelper.imageDataRect = ViewUtil.getViewRect(getActivity(), view, false);
                        }

                        // The shared static list is cleared first, so it holds only this row's
                        // eight icons, or nothing when the row uses another holder type.
                        FileOperationHelper.recentDataView.clear();
                        if (viewHolder instanceof RecentDataAdapter.ItemViewHolderTwo) {
                            RecentDataAdapter.ItemViewHolderTwo itemViewHolderTwo = (RecentDataAdapter.ItemViewHolderTwo) viewHolder;
                            FileOperationHelper.recentDataView.add(itemViewHolderTwo.getPivImageIcon0());
                            FileOperationHelper.recentDataView.add(itemViewHolderTwo.getPivImageIcon1());
                            FileOperationHelper.recentDataView.add(itemViewHolderTwo.getPivImageIcon2());
                            FileOperationHelper.recentDataView.add(itemViewHolderTwo.getPivImageIcon3());
                            FileOperationHelper.recentDataView.add(itemViewHolderTwo.getPivImageIcon4());
                            FileOperationHelper.recentDataView.add(itemViewHolderTwo.getPivImageIcon5());
                            FileOperationHelper.recentDataView.add(itemViewHolderTwo.getPivImageIcon6());
                            FileOperationHelper.recentDataView.add(itemViewHolderTwo.getPivImageIcon7());
                        }

                        FileOperationHelper.getInstance().openPicture(_mActivity, tempList, index);

                    }
                }
            }

            @Override
            public void OnPhotoCheckedChange(DMFile item, int listPosition, int gridPosition, int itemPosition) {
                // item.selected is read as already changed here and is not toggled; the position
                // list is updated to match and the row is redrawn.
                if (item.selected) {
                    if (!unitSelecctedPosList.contains(listPosition + "-" + itemPosition)) {
                        unitSelecctedPosList.add(listPosition + "-" + itemPosition);
                    }
                } else {
                    if (unitSelecctedPosList.contains(listPosition + "-" + itemPosition)) {
                        unitSelecctedPosList.remove(listPosition + "-" + itemPosition);
                    }
                }
                recentDataAdapter.notifyItemChanged(listPosition);
                BusProvider.getBus().post(new FileSelectedEvent());
            }

            @Override
            public void OnPhotoItemLongClick(DMFile item, int listPosition, int gridPosition, int unitPos) {
                // state 1: normal mode, switch to edit mode 3
                if (recentDataAdapter.getState() == 1) {
                    // switchMode(3) calls unselectAll before the pressed file is toggled, so the
                    // pressed file ends up the only one selected.
                    switchMode(3);
                    item.selected = !item.selected;
                    if (item.selected) {
                        if (!unitSelecctedPosList.contains(listPosition + "-" + unitPos)) {
                            unitSelecctedPosList.add(listPosition + "-" + unitPos);
                        }
                    } else {
                        if (unitSelecctedPosList.contains(listPosition + "-" + unitPos)) {
                            unitSelecctedPosList.remove(listPosition + "-" + unitPos);
                        }
                    }
                    recentDataAdapter.notifyData();
                    BusProvider.getBus().post(new EditStateEvent(true));
                }
            }
        });

        recentDataAdapter.setOnLineItemClickListener(new RecentDataAdapter.OnLineItemClickListener() {

            @Override
            public void HideOperationClick(DMFile item, int listPosition, int unitPos) {
                showHideDataDialog(listPosition, unitPos);
            }

            @Override
            public void OnLineItemClick(View view, DMFile item, int listPosition, int unitPos) {
                // Single-line rows toggle the file's flag in mode 3, like photo rows, but do not
                // record a position key.
                if (getMode() == 3) {
                    if (!(item.getName().equals(getString(R.string.DM_All_Folder_Public)))) {

                        item.selected = !item.selected;
                        recentDataAdapter.notifyData();
                        BusProvider.getBus().post(new FileSelectedEvent());
                    }
                } else {
                    if (recentDataAdapter.getDataSource() == null) {
                        return;
                    }
                    if (item.isDir()) {
                        return;
                    }

                    if (item.getType() == DMFileCategoryType.E_VIDEO_CATEGORY) {
                        ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(recentDataAdapter.getDataSource().get(listPosition).visibleDataItem.getFiles());
                        FileOperationHelper.getInstance().openVideo(_mActivity, item, subtitles);
                    } else if (item.getType() == DMFileCategoryType.E_PICTURE_CATEGORY) {
                        RecyclerView.ViewHolder viewHolder = recentRecycleView.getChildViewHolder(mLinearLayoutManager.findViewByPosition(listPosition + recentRecycleView.getHeaderCount()));
                        // When the tapped view is a RelativeLayout, the holder is cast to
                        // ItemViewHolderOne and its avatar image's rect is stored before the
                        // viewer opens.
                        if (view instanceof RelativeLayout) {
                            RecentDataAdapter.ItemViewHolderOne viewHolderOne = (RecentDataAdapter.ItemViewHolderOne) viewHolder;
                            FileOperationHelper.imageDataRect = ViewUtil.getViewRect(getActivity(), viewHolderOne.getImgAvatar(), false);
                        }

                        int index = -1;
                        // A single-line row opens the viewer with just this picture, at index 0.
                        ArrayList<DMFile> fileList = new ArrayList<>();
                        fileList.add(item);
                        XLog.p("index:" + index);
                        FileOperationHelper.getInstance().openPicture(_mActivity, fileList, 0);
                    } else if (item.getType() == DMFileCategoryType.E_MUSIC_CATEGORY) {
                        // Music opens with the full paths of every music file in the row's group,
                        // not just the tapped one.
                        List<String> paths = getCurrentMusicFiles(recentDataAdapter.getDataSource().get(listPosition).visibleDataItem.getFiles());
                        FileOperationHelper.getInstance().openMusic(_mActivity, item, paths);
                    } else if (item.getType() == DMFileCategoryType.E_BOOK_CATEGORY
                            || item.getType() == DMFileCategoryType.E_SOFTWARE_CATEGORY
                            || item.getType() == DMFileCategoryType.E_ZIP_CATEGORY) {
                        // Books, software and archives are routed by extension, compared
                        // case-insensitively, so "A.PDF" opens as a PDF.
                        String fileType = Kits.File.getFileExtension(item.getName());
                        if (fileType.equalsIgnoreCase("txt")) {
                            FileOperationHelper.getInstance().openTxt(_mActivity, item);
                        } else if (fileType.equalsIgnoreCase("pdf")) {
                            FileOperationHelper.getInstance().openPDF(_mActivity, item);
                        } else {
                            FileOperationHelper.getInstance().openOthers(_mActivity, item);
                        }
                    } else {
                        FileOperationHelper.getInstance().openUnknown(_mActivity, item);
                    }
                }
            }

            @Override
            public void OnLineItemLongClick(DMFile item, int listPosition, int unitPos) {
                if (recentDataAdapter.getState() == 1) {
                    switchMode(3);
                    item.selected = !item.selected;
                    recentDataAdapter.notifyData();
                    BusProvider.getBus().post(new EditStateEvent(true));
                }
            }
        });
    }



    /**
     * Returns the full paths of the group's music files in list order; the list is empty when the
     * group has none.
     */
    List<String> getCurrentMusicFiles(List<DMFile> files) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getType() == DMFileCategoryType.E_MUSIC_CATEGORY) {
                list.add(FileOperationHelper.getInstance().getFullPath(files.get(i)));
            }
        }
        return list;
    }

    /**
     * Takes the user list. A non-null list is stored in App and triggers getRecentData; a null
     * list hides the loading views and shows the empty view.
     */
    public void onGetUsers(List<DMUserInfo> users) {
        if (users != null) {
            Logger.d("user success");
            App.getInstance().setUsers(users);
            getRecentData();
        } else {
            Logger.d("user fail");
            if (llLoading.getVisibility() == View.VISIBLE) {
                llLoading.setVisibility(View.GONE);
            }
            recentRecycleView.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces any open hide dialog with a new two-button dialog. setCancelable(false) means only
     * its buttons close it.
     */
    private void showHideDataDialog(int listPosition, int position) {

        closeHideDataDialog();
        hideDataDialog = new UDiskTextViewDialog(_mActivity, 2);
        hideDataDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
        hideDataDialog.setClickButtonDismiss(true);
        hideDataDialog.setContent(getString(R.string.DM_Recent_Hide_Record));
        hideDataDialog.setCancelable(false);
        hideDataDialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        hideDataDialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        hideDataDialog.setRightBtn(_mActivity.getString(R.string.DM_Recent_Btn_Hide_Record), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The hide is applied to the row's visibleDataItem record. It runs on an io thread
                // and is bound to the lifecycle, and the progress dialog covers the wait.
                final DMFileRecord record = recentDataAdapter.getDataSource().get(listPosition).visibleDataItem;
                if (record != null) {
                    loadingDialog.setTitle(R.string.DM_Recent_Hiding_Record);
                    loadingDialog.show();

                    Observable.create(new Observable.OnSubscribe<Integer>() {
                        @Override
                        public void call(Subscriber<? super Integer> subscriber) {
                            int result = App.getInstance().getDeviceUser().getRecentService().hideFileRecord(record);
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io())
                            .compose(RecentFragment.this.<Integer>bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(Integer result) {
                                    loadingDialog.dismiss();
                                    // 0 counts as success and removes the unit from the adapter.
                                    // Any other code is logged and reported with a failure toast.
                                    if (result == 0) {
                                        recentDataAdapter.notifyDataRemove(listPosition, position);
                                        Toast.makeText(_mActivity, getString(R.string.DM_SetUI_Success_Operation), Toast.LENGTH_SHORT).show();
                                    } else {
                                        XLog.e("hideFileRecord fail code: " + result);
                                        Toast.makeText(_mActivity, getString(R.string.DM_SetUI_Failed_Operation), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                }

            }
        });
        hideDataDialog.show();
    }

    /**
     * The reference is cleared after dismissing, so a later call does nothing.
     */
    private void closeHideDataDialog() {
        if (hideDataDialog != null) {
            if (hideDataDialog.isShowing()) {
                hideDataDialog.dismiss();
            }
            hideDataDialog = null;
        }
    }

    @Override
    public int getMode() {
        // The mode lives in the adapter, so getMode and switchMode share the adapter's state
        // value.
        return recentDataAdapter.getState();
    }

    @Override
    public void switchMode(int mode) {
        recentDataAdapter.setState(mode);
        // Pull-to-refresh is off in mode 3. Switching to any other mode turns it back on and
        // clears the stored position keys.
        if (mode == 3) {
            mRefreshLayout.setEnabled(false);
        } else {
            mRefreshLayout.setEnabled(true);
            unitSelecctedPosList.clear();
        }
        // Every mode switch clears all file flags, posts FileSelectedEvent and redraws the whole
        // list.
        unselectAll();
        recentDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        // Marks every file in every item, header items included; getSelectedFiles skips header
        // items when collecting.
        List<RecentDataAdapter.DetailInfoItem> dataList = recentDataAdapter.getDataSource();
        if (dataList == null) {
            return;
        }
        for (RecentDataAdapter.DetailInfoItem data : dataList) {
            Iterator<DMFile> iterator = data.visibleDataItem.getFiles().iterator();
            while (iterator.hasNext()) {
                DMFile file = iterator.next();
                file.selected = true;
            }

        }

        recentDataAdapter.notifyData();
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public void unselectAll() {
        // Both null checks test the same adapter value, so either one returns early on null.
        if (recentDataAdapter.getDataSource() == null)
            return;
        List<RecentDataAdapter.DetailInfoItem> dataList = recentDataAdapter.getDataSource();
        if (dataList == null) {
            return;
        }

        for (RecentDataAdapter.DetailInfoItem data : dataList) {
            Iterator<DMFile> iterator = data.visibleDataItem.getFiles().iterator();
            while (iterator.hasNext()) {
                DMFile file = iterator.next();
                file.selected = false;
            }
        }

        recentDataAdapter.notifyData();
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        List<DMFile> selected = new ArrayList<>();
        if (recentDataAdapter.getDataSource() == null)
            return selected;

        List<RecentDataAdapter.DetailInfoItem> dataList = recentDataAdapter.getDataSource();
        for (RecentDataAdapter.DetailInfoItem item : dataList) {
            // Header items are skipped. The files flagged selected in the other items are returned
            // in list order, and an empty list is returned when there is no data.
            if (item.itemType == RecentDataAdapter.ITEM_HEADER) {
                continue;
            }
            for (DMFile file : item.visibleDataItem.getFiles()) {
                if (file.isSelected()) {
                    selected.add(file);
                }
            }
        }

        return selected;
    }

    @OnClick(R.id.tx_help)
    public void onPressHelp() {
        // Opens the help page in WebActivity, passing its address in the URL extra.
        Intent intent = new Intent(_mActivity, WebActivity.class);
        intent.putExtra("URL", "https://help.example/document/67.html?contentOnly");
        startActivity(intent);
    }

    @Override
    public void reloadItems() {
        // An empty browse stack is seeded with a root "/" directory tagged with the client uid, so
        // getCurrentPath has a value for searches. The presenter's user request then starts the
        // data load.
        DMFile lastPath = mStackTrace.getLastBrowserRecordPath();
        if (lastPath == null) {
            DMFile path = new DMFile();
            path.isDir = true;
            path.mPath = "/";
            path.mBucketId = App.getInstance().getClientUid();
            mStackTrace.addBrowserRecord(path, 0);
        }

        getP().getUsers();
    }

    @Override
    public void reloadItemsSilently() {

    }

    @Override
    public DMFile getCurrentPath() {
        return mStackTrace.getLastBrowserRecordPath();
    }

}
