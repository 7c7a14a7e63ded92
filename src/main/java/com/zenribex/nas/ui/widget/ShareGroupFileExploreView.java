/*
 * Shows the entries of one directory, one file category, the local download folder or the hidden
 * space in a recycler view, loaded in pages of PAGE_FILES entries. A BrowserStack holds the path,
 * and its last record is the directory on screen; gotoSubPage, toUpperPath and toUpperPathByStep
 * change the stack and reload page 0 through fillDataToList. fillDataToList fetches a page, tags
 * each entry with its page number and hands it to refreshFileListView, which appends it to mFiles,
 * rebuilds the footer and empty view, and notifies the listener. Cache events come in through
 * callInside, and idle scrolling re-reads pages marked in pageCacheStatus through
 * fillCacheDataToList, which swaps a page in place. mLoading, mFiles and pageCacheStatus are
 * shared by all these paths and gate one another.
 */
package com.zenribex.nas.ui.widget;

import android.app.Activity;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.droidlover.xrecyclerview.LoadMoreUIHandler;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.impl.MediaPlayerImpl;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.impl.CheckCache;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FileAdapter;
import com.zenribex.nas.event.HideSpaceReloginEvent;
import com.zenribex.nas.filemanager.BrowserRecord;
import com.zenribex.nas.filemanager.BrowserStack;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.ViewUtil;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareGroupFileExploreView extends FrameLayout implements IFileExplorer {
    /**
     * Values for mFileType next to 0, which lists a directory through getFilePage; the loaders
     * treat any other value as a DMFileCategoryType ordinal and list that category.
     */
    public static final int FILE_TYPE_FOLDER = 10;
    public static final int FILE_TYPE_DOWNLOAD = 20;
    public static final int FILE_TYPE_HIDESPACE = 30;
    public static final int FILE_TYPE_HIDESPACE_FOLDER = 40;

    /**
     * Chooses the loading branch in fillDataToList and fillCacheDataToList, the footer totals and
     * the empty-view text, so it must be set before the first reload.
     */
    private int mFileType = 0;
    /**
     * Mode last given to switchMode, or 1 after pull-to-refresh; mode 3 turns off pull-to-refresh
     * and makes refreshCacheFileListView skip every page swap.
     */
    private int mState = 1;
    private FileAdapter mFileAdapter;
    /**
     * Kept in a field so the scroll listener and callInside can read the first and last visible
     * positions.
     */
    LinearLayoutManager layoutManager;

    private Context mContext;
    @BindView(R.id.recyclerView)
    XRecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;
    /**
     * The last record is the directory being shown; each record also stores the first visible
     * position saved when gotoSubPage went deeper, and toUpperPath reads it back.
     */
    private BrowserStack mStackTrace = new BrowserStack();

    private int mHeaderPosition = 0;

    /**
     * Position of the last clicked entry, or the saved position of a popped record; a page-0 load
     * resets it to 0 when it falls outside the new page.
     */
    private int lastBrowseIndex;

    // 当前路径所包含的所有文件（文件夹）
    private List<DMFile> mFiles = new ArrayList<>();
    /**
     * Single listener; addDirViewStateChangeListener replaces any earlier one, and every call site
     * checks for null first.
     */
    private DirViewStateChangeListener mListener;
    /**
     * Footer created once in initView and reused; it shows either the loading text or the folder
     * and file totals.
     */
    private CustomLoadMoreFooter loadMoreView;
    /**
     * Last page index, computed as (totalCount - 1) / PAGE_FILES; for example, 2500 entries give 2
     * and 1000 give 0. It is passed to setPage with the current page index.
     */
    private int MAX_PAGE = 0;
    /**
     * Page n starts at offset PAGE_FILES * n, so page 2 asks for entries 2000 to 2999.
     */
    private int PAGE_FILES = 1000;//一页加载1000条数据
    /**
     * Page most recently requested through fillDataToList; the refresh methods check it for 0
     * before clamping lastBrowseIndex.
     */
    private int mPageIndex = 0;
    /**
     * Used only by reloadItems, as the default root path when the stack is empty and the type is
     * neither download nor hidden space.
     */
    private String groupPath; //分享群组根路径

    /**
     * Keys are pages that have been requested; true marks a page to re-read once it is visible and
     * idle. A page-0 load clears the map, each load and each swap store false for their page, and
     * a flag-2 cache event sets every key to true.
     */
    Map<Integer, Boolean> pageCacheStatus = new HashMap<>();

    /**
     * True from the start of fillDataToList until its result or failure is applied; while set,
     * cache swaps, gotoSubPage and the upward moves do nothing.
     */
    private boolean mLoading = false;

    /**
     * All constructors chain to the three-argument one, so initView runs exactly once per
     * instance.
     */
    public ShareGroupFileExploreView(@NonNull Context context) {
        this(context, null);
    }

    public ShareGroupFileExploreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareGroupFileExploreView(@NonNull Context context,
                                     @Nullable AttributeSet attrs,
                                     @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext must be assigned before initView, which uses it to inflate the layout and build
        // the adapter and footer.
        this.mContext = context;
        initView();
    }

    /**
     * Builds the view tree and wires the adapter's click callbacks, pull-to-refresh, the scroll
     * listener and load-more; the inflated tree is attached to this view only at the end.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; ButterKnife binds the fields from this tree, so
        // mRecyclerView, mRefreshLayout and mEmptyLayout can be used from the next line on.
        View v = mInflater.inflate(R.layout.layout_share_group_file_explore_view, null);
        ButterKnife.bind(this, v);
        loadMoreView = new CustomLoadMoreFooter(mContext);

        mFileAdapter = new FileAdapter(mContext);
        mFileAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, item, tag, holder);
                // With no listener set, a click records nothing and lastBrowseIndex stays as it
                // was.
                if (mListener != null) {
                    // These static fields on FileOperationHelper are filled before the listener
                    // runs, so the click handler can reach the recycler and the clicked icon's
                    // screen rectangle.
                    FileOperationHelper.recyclerView = mRecyclerView;
                    // 记录被点击条目图标的位置
                    View iconView = mRecyclerView.getLayoutManager().findViewByPosition(position + mRecyclerView.getHeaderCount()).findViewById(R.id.iv_icon);
                    FileOperationHelper.recentDataView.clear();
                    // The cast requires this view's context to be an Activity.
                    FileOperationHelper.imageDataRect = ViewUtil.getViewRect((Activity) mContext, iconView, false);
                    mListener.onItemClick(position, item, holder);
                    lastBrowseIndex = position;
                }
            }

            @Override
            public void onItemLongClick(int position, DMFile item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, item, tag, holder);
                if (mListener != null) {
                    mListener.onItemLongClick(position, item, holder);
                }
            }
        });
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 0, switches to mode 1 (which also clears
                // every selection) and reloads without calling the listener's begin.
                mPageIndex = 0;
                switchMode(1);
                fillDataToList(false, mPageIndex);
            }
        });
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mFileAdapter);
        mRecyclerView.addOnScrollListener(new NewPauseOnScrollListener(mContext));

        // With no item animator, the list swaps done by setData and the page swaps appear without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        // When scrolling stops, the pages of the first and last visible entries are re-read if
        // pageCacheStatus marks them true.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrollFlag = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    scrollFlag = true;
                } else {
                    scrollFlag = false;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mFiles == null) return;
                    // An empty stack gets a root record of "/" in the client bucket, so later code
                    // that reads the current path finds one.
                    DMFile curPath = mStackTrace.getLastBrowserRecordPath();
                    if (curPath == null) {
                        curPath = new DMFile();
                        curPath.mPath = "/";
                        curPath.mBucketId = App.getInstance().getClientUid();
                        curPath.isDir = true;
                        mStackTrace.addBrowserRecord(curPath, 0);
                    }
                    if (mFiles != null & mFiles.size() > 0) {
                        // Visible layout positions minus the header count give indices into
                        // mFiles; negative results (a header on screen) are raised to 0 below.
                        int startIndex = layoutManager.findFirstVisibleItemPosition() - mRecyclerView.getHeaderCount();
                        int endIndex = layoutManager.findLastVisibleItemPosition() - mRecyclerView.getHeaderCount();
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        if (endIndex < 0) {
                            endIndex = 0;
                        } else {
                            // An index equal to mFiles.size() is moved back onto the last entry;
                            // with 1000 entries, 1000 becomes 999.
                            if (endIndex == mFiles.size()) {
                                endIndex = endIndex - 1;
                            }
                        }
                        // The page tags set at load time tell which pages are on screen; when the
                        // screen straddles two pages, both are checked.
                        int firstCurrentPage = mFiles.get(startIndex).page;
                        int lastCurrentPage = mFiles.get(endIndex).page;
                        // Both pages must have been requested before either is re-read; a page
                        // absent from the map is skipped.
                        if (pageCacheStatus.containsKey(firstCurrentPage) && pageCacheStatus.containsKey(lastCurrentPage)) {
                            if (firstCurrentPage == lastCurrentPage) {
                                boolean status = pageCacheStatus.get(firstCurrentPage);
                                if (status) {
                                    // Same page at both ends: it is re-read once.
                                    fillCacheDataToList(false, firstCurrentPage);
                                }
                            } else {

                                boolean status = pageCacheStatus.get(firstCurrentPage);
                                if (status) {
                                    fillCacheDataToList(false, firstCurrentPage);
                                }
                                status = pageCacheStatus.get(lastCurrentPage);
                                if (status) {
                                    fillCacheDataToList(false, lastCurrentPage);
                                }
                            }
                        }

                    }
                }

            }
        });
        // The recycler's own refresh callback is left empty, since pull-to-refresh is handled by
        // mRefreshLayout's listener in this method.
        mRecyclerView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore(int page) {
                XLog.p("onLoadMore:" + page);
                XLog.p("onLoadMore max:" + MAX_PAGE);
                fillDataToList(false, page);

            }
        });
        addView(v);
    }

    /**
     * Call before reloadItems, since the loaders, footer text and empty text all branch on this
     * value.
     */
    public void setFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    /**
     * Acts only on events of type 0. Flag 1 repeats the CheckCache query for the visible pages;
     * flag 2 marks every requested page for re-reading and re-reads the visible ones at once. With
     * an empty list both pages stay 0, so page 0 is used.
     */
    public void callInside(CacheCallBackEvent callBackEvent) {
        if (callBackEvent.getType() == 0) {
            // Same fallback root as in the scroll listener: "/" in the client bucket.
            DMFile curPath = mStackTrace.getLastBrowserRecordPath();
            if (curPath == null) {
                DMFile file = new DMFile();
                file.mPath = "/";
                file.mBucketId = App.getInstance().getClientUid();
                file.isDir = true;
                mStackTrace.addBrowserRecord(file, 0);
                curPath = file;
            }
            int firstCurrentPage = 0;
            int lastCurrentPage = 0;
            if (mFiles != null && mFiles.size() > 0) {
                int startIndex = layoutManager.findFirstVisibleItemPosition() - mRecyclerView.getHeaderCount();
                int endIndex = layoutManager.findLastVisibleItemPosition() - mRecyclerView.getHeaderCount();
                if (startIndex < 0) {
                    startIndex = 0;
                }
                // The positions come from the last layout, which can lag a list that has just
                // shrunk: they are kept within mFiles.
                if (endIndex < 0) {
                    endIndex = 0;
                } else {
                    if (endIndex >= mFiles.size()) {
                        endIndex = mFiles.size() - 1;
                    }
                }
                // Keeps the start no greater than the end; if the list shrank to 3 entries while
                // the first visible index was 5, both become 2.
                startIndex = Math.min(startIndex, endIndex);
                firstCurrentPage = mFiles.get(startIndex).page;
                lastCurrentPage = mFiles.get(endIndex).page;

            }
            if (callBackEvent.getFlag() == 1) {
                if (firstCurrentPage == lastCurrentPage) {
                    // Offset and count match the page fetch, e.g. page 3 asks from 3000 for 1000
                    // entries.
                    CheckCache.hasFileList(curPath, PAGE_FILES * firstCurrentPage, PAGE_FILES, App.getInstance().getSortType());
                } else {
                    CheckCache.hasFileList(curPath, PAGE_FILES * firstCurrentPage, PAGE_FILES, App.getInstance().getSortType());
                    CheckCache.hasFileList(curPath, PAGE_FILES * lastCurrentPage, PAGE_FILES, App.getInstance().getSortType());
                }
            } else if (callBackEvent.getFlag() == 2) {

                // put on a key already in the map is not a structural change, so the entrySet
                // iteration continues normally.
                for (Map.Entry<Integer, Boolean> entry : pageCacheStatus.entrySet()) {

                    int mapKey = entry.getKey();

                    pageCacheStatus.put(mapKey, true);
                }

                // Re-reads through fillCacheDataToList, which only swaps the page if no load is
                // running, the list is idle and the mode is not 3.
                if (firstCurrentPage == lastCurrentPage) {
                    fillCacheDataToList(false, firstCurrentPage);
                } else {
                    fillCacheDataToList(false, firstCurrentPage);
                    fillCacheDataToList(false, lastCurrentPage);
                }

            }
        }
    }

    public int getFileType() {
        return mFileType;
    }

    // 目录状态改变时通知外部更新UI
    public interface DirViewStateChangeListener {
        void onItemClick(int position, DMFile item, RecyclerView.ViewHolder viewHolder);

        void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder viewHolder);

        /**
         * Receives the current mode, the current directory and the entries just applied, which for
         * a page load is only that page.
         */
        void onDirStateChange(int mode, DMFile path, List<DMFile> filels);

        /**
         * Called at the start of a load when showLoadingView is true.
         */
        void begin();

        /**
         * Called when a load's result is handled, even when begin was not called for that load.
         */
        void end();
    }


    public void addDirViewStateChangeListener(DirViewStateChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getMode() {
        return mState;
    }

    /**
     * Mode 3 disables pull-to-refresh and any other mode enables it; every switch clears the
     * selection of all entries and redraws every row so each picks up the new state.
     */
    @Override
    public void switchMode(int mode) {
        this.mState = mode;
        if (mode == 3)
            mRefreshLayout.setEnabled(false);
        else
            mRefreshLayout.setEnabled(true);
        mFileAdapter.setState(mode);
        FileOperationHelper.getInstance().unselectAll(getAllFiles());

        mFileAdapter.notifyItemRangeChanged(0, mFileAdapter.getItemCount());
    }

    /**
     * Marks every entry in mFiles through FileOperationHelper, then redraws all rows.
     */
    @Override
    public void selectAll() {
        FileOperationHelper.getInstance().selectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    @Override
    public void unselectAll() {
        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller are seen by the adapter.
     */
    public List<DMFile> getAllFiles() {
        return mFiles;
    }

    /**
     * Collects entries whose selected flag is set, in list order; returns an empty list when
     * nothing is selected or mFiles is null.
     */
    @Override
    public List<DMFile> getSelectedFiles() {
        List<DMFile> mPathList = new ArrayList<>();
        if (getAllFiles() != null) {
            for (DMFile item : getAllFiles()) {
                if (item.selected)
                    mPathList.add(item);
            }
        }
        return mPathList;
    }

    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    /**
     * Pushes a record with saved position 0; call before reloadItems so the reload starts here
     * instead of building a default root.
     */
    public void setRootPath(DMFile path) {
        this.mStackTrace.addBrowserRecord(path, 0);
    }


    /**
     * With an empty stack, the default root depends on the type: the download path, "/" in the
     * hidden-space bucket, or groupPath in the public bucket. Then page 0 is reloaded with the
     * listener's begin called.
     */
    @Override
    public void reloadItems() {
        XLog.p("reloadItems");
        DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        if (curPath == null) {
            curPath = new DMFile();
            curPath.isDir = true;
            if (mFileType == FILE_TYPE_DOWNLOAD) {
                curPath.mPath = FileOperationHelper.getInstance().getDownloadPath();
            } else if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                curPath.mPath = "/";
                curPath.mBucketId = App.getInstance().getHideSpaceUid();
            } else {
                curPath.mPath = groupPath;
                curPath.mBucketId = App.getInstance().getPublicUid();
            }
            mStackTrace.addBrowserRecord(curPath, 0);
        }
        fillDataToList(true, 0);
    }

    @Override
    public DMFile getCurrentPath() {
        return mStackTrace.getLastBrowserRecordPath();
    }

    /**
     * Unlike reloadItems, the default root is always "/" in the client bucket whatever the type;
     * it also passes true, so begin is called.
     */
    @Override
    public void reloadItemsSilently() {
        XLog.p("reloadItemsSilently");
        DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        if (curPath == null) {
            curPath = new DMFile();
            curPath.mPath = "/";
            curPath.mBucketId = App.getInstance().getClientUid();
            curPath.isDir = true;
            mStackTrace.addBrowserRecord(curPath, 0);
        }
        fillDataToList(true, 0);
    }

    /**
     * Loads page pageIndex of the current directory or category and appends it through
     * refreshFileListView. Page 0 starts over by clearing mFiles and pageCacheStatus. A non-empty
     * stack is required, because the current path is read without a null check.
     */
    public void fillDataToList(final boolean showLoadingView, final int pageIndex) {
      /*
    首次进入文件
     */
        if (pageIndex == 0) {
            pageCacheStatus.clear();
        }
        // mLoading goes up before the fetch starts, and the page is recorded as requested and not
        // marked for re-reading.
        mLoading = true;
        pageCacheStatus.put(pageIndex, false);
        XLog.p("file fillDataToList");
        if (pageIndex == 0) {
            mFiles.clear();
        }

        mPageIndex = pageIndex;
        final DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        XLog.p("liu cur:" + curPath.getPath());
        if (showLoadingView) {
            if (mListener != null)
                mListener.begin();
        }
        //使用优先缓存
        CheckCache.hasFileList(curPath, PAGE_FILES * pageIndex, PAGE_FILES, App.getInstance().getSortType());
        // The hidden space is read through a callback listener; every other type goes through the
        // RxJava branch below.
        if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
            App.getInstance().getDeviceUser().getStorageService().getHideSpace().getFilePage
                    (curPath, PAGE_FILES * pageIndex, PAGE_FILES, App.getInstance().getSortType(), new IHideSpace.HideSpaceFilePageListener() {
                        @Override
                        public void onGetSuccess(DMFilePage dmFilePage) {
                            // Reset first, so a null page or a null file list leaves one page
                            // (index 0) as the last page.
                            MAX_PAGE = 0;
                            List<DMFile> files = new ArrayList<>();
                            if (dmFilePage != null) {
                                if (dmFilePage.getFiles() != null) {
                                    // Integer division truncates toward zero: 1001 entries give 1,
                                    // and 0 entries give (-1) / 1000 = 0.
                                    MAX_PAGE = (dmFilePage.getTotalCount() - 1) / PAGE_FILES;
                                    // The folder-only view keeps directories alone, while MAX_PAGE
                                    // still comes from the total count that includes files.
                                    if (mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                                        for (DMFile file : dmFilePage.getFiles()) {
                                            if (file.isDir) {
                                                files.add(file);
                                            }
                                        }
                                    } else {
                                        files.addAll(dmFilePage.getFiles());
                                    }
                                }

                            }
                            // Tells the recycler the page just loaded and the last page, which it
                            // uses to decide whether load-more has more to fetch.
                            mRecyclerView.setPage(pageIndex, MAX_PAGE);
                            if (mListener != null)
                                mListener.end();
                            // The page tag lets the scroll listener, callInside and
                            // refreshCacheFileListView find which entries belong to which page.
                            for (DMFile file : files) {
                                file.page = pageIndex;
                            }
                            refreshFileListView(files);
                            mLoading = false;
                        }

                        @Override
                        public void onGetFailed(int errorCode) {
                            Logger.d("获取隐藏空间文件列表失败：" + errorCode);
                            if (errorCode == Constant.DM_ERROR_HIDE_SPACE_UNAUTHORIZED) {
                                //通知重新登录隐藏空间
                                BusProvider.getBus().post(new HideSpaceReloginEvent());
                            }
                            List<DMFile> files = new ArrayList<>();
                            if (mListener != null)
                                mListener.end();
                            refreshFileListView(files);
                            mLoading = false;
                        }

                    });
        } else {
            // Reads on an io thread and delivers on the main thread, where mFiles and the views
            // are touched.
            Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
                @Override
                public void call(Subscriber<? super List<DMFile>> subscriber) {
                    List<DMFile> files = new ArrayList<>();
                    // Type 0 with no device user emits an empty page.
                    if (mFileType == 0) {
                        if (App.getInstance().getDeviceUser() != null) {
                            DMFilePageResult filePageResult = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath,
                                    pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (filePageResult != null) {
                                if (filePageResult.getFilePage() != null) {
                                    DMFilePage dmFilePage = filePageResult.getFilePage();
                                    if (dmFilePage.getFiles() != null) {
                                        files.addAll(dmFilePage.getFiles());
                                    }
                                    // MAX_PAGE is written here on the io thread and read by
                                    // setPage in the main-thread subscriber.
                                    MAX_PAGE = (dmFilePage.getTotalCount() - 1) / PAGE_FILES;
                                }

                            }

                        }
                    } else if (mFileType == FILE_TYPE_FOLDER) {
                        DMFilePageResult filePageResult = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath,
                                pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                        if (filePageResult != null && filePageResult.getFilePage() != null && filePageResult.getFilePage().getFiles() != null) {
                            for (DMFile file : filePageResult.getFilePage().getFiles()) {
                                if (file.isDir) {
                                    files.add(file);
                                }
                            }
                        }
                    } else if (mFileType == FILE_TYPE_DOWNLOAD) {
                        // The local download folder is listed whole and not paged; pageIndex plays
                        // no part here, and more than one entry is sorted by name.
                        files = getDownloadFileData(curPath);
                        if (files != null) {
                            if (files.size() > 1)
                                FileUtil.sortFileListByName(files);
                        }
                    } else {
                        // mFileType is used as a category ordinal, and one page of that single
                        // category is requested.
                        DMFileCategoryType dmFileCategoryType = DMFileTypeUtil.getFileCategoryTypeByOrdinal(mFileType);
                        System.out.println("zz pageIndex:" + pageIndex);
                        System.out.println("zz PAGE_FILES:" + PAGE_FILES);
                        List<DMFileCategoryType> dmFileCategoryTypeList = new ArrayList<DMFileCategoryType>();
                        dmFileCategoryTypeList.add(dmFileCategoryType);
                        DMFilePageResult dmFilePageResult = App.getInstance().getDeviceUser().getStorageService().getFileTypePage(dmFileCategoryTypeList, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());

                        if (dmFilePageResult != null) {
                            if (dmFilePageResult.getFilePage() != null) {
                                DMFilePage dmFilePage = dmFilePageResult.getFilePage();
                                if (dmFilePage.getFiles() != null) {
                                    files.addAll(dmFilePage.getFiles());
                                }
                                MAX_PAGE = (dmFilePage.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }
                    }
                    // Emits one list and completes, so the subscriber below runs once per load.
                    subscriber.onNext(files);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<DMFile>>() {
                        @Override
                        public void call(List<DMFile> files) {
                            // Runs on the main thread; tags the entries, sets the page bounds,
                            // ends the listener's loading and appends.
                            for (DMFile file : files) {
                                file.page = pageIndex;
                            }
                            mRecyclerView.setPage(pageIndex, MAX_PAGE);
                            if (mListener != null) {
                                mListener.end();
                            }
                            XLog.p("loadend refreshFileListView");
                            refreshFileListView(files);
                            mLoading = false;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the footer's loading state is ended, and an empty list is
                            // appended so the empty view and the listener are still updated.
                            mRecyclerView.loadMoreCompleted();
                            if (mListener != null) {
                                mListener.end();
                            }
                            refreshFileListView(new ArrayList<DMFile>());
                            mLoading = false;
                        }
                    });
        }
    }

    /**
     * Reads one page again and swaps it into the list through refreshCacheFileListView, without
     * appending.
     */
    public void fillCacheDataToList(boolean showLoadingView, final int pageIndex) {
        // Unlike fillDataToList, this sets neither mLoading nor mPageIndex, calls neither
        // CheckCache nor setPage, and leaves pageCacheStatus to refreshCacheFileListView.
        final DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        XLog.p("liu cur:" + curPath.getPath());
        if (showLoadingView) {
            if (mListener != null)
                mListener.begin();
        }

        // Same hidden-space request and filtering as in fillDataToList; only the result goes to
        // the swap instead of the append.
        if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
            App.getInstance().getDeviceUser().getStorageService().getHideSpace().getFilePage
                    (curPath, PAGE_FILES * pageIndex, PAGE_FILES, App.getInstance().getSortType(), new IHideSpace.HideSpaceFilePageListener() {
                        @Override
                        public void onGetSuccess(DMFilePage dmFilePage) {
                            MAX_PAGE = 0;
                            List<DMFile> files = new ArrayList<>();
                            if (dmFilePage != null) {
                                if (dmFilePage.getFiles() != null) {
                                    MAX_PAGE = (dmFilePage.getTotalCount() - 1) / PAGE_FILES;
                                    if (mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                                        for (DMFile file : dmFilePage.getFiles()) {
                                            if (file.isDir) {
                                                files.add(file);
                                            }
                                        }
                                    } else {
                                        files.addAll(dmFilePage.getFiles());
                                    }
                                }

                            }
                            if (mListener != null)
                                mListener.end();
                            for (DMFile file : files) {
                                file.page = pageIndex;
                            }
                            refreshCacheFileListView(files, pageIndex);
                        }

                        @Override
                        public void onGetFailed(int errorCode) {
                            Logger.d("获取隐藏空间文件列表失败：" + errorCode);
                            if (errorCode == Constant.DM_ERROR_HIDE_SPACE_UNAUTHORIZED) {
                                //通知重新登录隐藏空间
                                BusProvider.getBus().post(new HideSpaceReloginEvent());
                            }
                            List<DMFile> files = new ArrayList<>();
                            if (mListener != null)
                                mListener.end();
                            refreshFileListView(files);
                            mLoading = false;
                        }

                    });
        } else {

            // Same per-type reading as in fillDataToList, run here as a Callable.
            Observable.fromCallable(new Callable<List<DMFile>>() {
                @Override
                public List<DMFile> call() throws Exception {
                    List<DMFile> files = new ArrayList<>();
                    if (mFileType == 0) {
                        if (App.getInstance().getDeviceUser() != null) {
                            DMFilePageResult filePageResult = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath,
                                    pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (filePageResult != null) {
                                if (filePageResult.getFilePage() != null) {
                                    DMFilePage dmFilePage = filePageResult.getFilePage();
                                    if (dmFilePage.getFiles() != null) {
                                        files.addAll(dmFilePage.getFiles());
                                    }
                                    MAX_PAGE = (dmFilePage.getTotalCount() - 1) / PAGE_FILES;
                                }

                            }

                        }
                    } else if (mFileType == FILE_TYPE_FOLDER) {
                        DMFilePageResult filePageResult = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath,
                                pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                        if (filePageResult != null && filePageResult.getFilePage() != null && filePageResult.getFilePage().getFiles() != null) {
                            for (DMFile file : filePageResult.getFilePage().getFiles()) {
                                if (file.isDir) {
                                    files.add(file);
                                }
                            }
                        }
                    } else if (mFileType == FILE_TYPE_DOWNLOAD) {
                        files = getDownloadFileData(curPath);
                        if (files != null) {
                            if (files.size() > 1)
                                FileUtil.sortFileListByName(files);
                        }
                    } else {
                        DMFileCategoryType dmFileCategoryType = DMFileTypeUtil.getFileCategoryTypeByOrdinal(mFileType);
                        System.out.println("zz pageIndex:" + pageIndex);
                        System.out.println("zz PAGE_FILES:" + PAGE_FILES);
                        List<DMFileCategoryType> dmFileCategoryTypeList = new ArrayList<DMFileCategoryType>();
                        dmFileCategoryTypeList.add(dmFileCategoryType);
                        DMFilePageResult dmFilePageResult = App.getInstance().getDeviceUser().getStorageService().getFileTypePage(dmFileCategoryTypeList, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());

                        if (dmFilePageResult != null) {
                            if (dmFilePageResult.getFilePage() != null) {
                                DMFilePage dmFilePage = dmFilePageResult.getFilePage();
                                if (dmFilePage.getFiles() != null) {
                                    files.addAll(dmFilePage.getFiles());
                                }
                                MAX_PAGE = (dmFilePage.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }
                    }
                    return files;
                }
            }).map(new Func1<List<DMFile>, List<DMFile>>() {//根目录首页前加入USB设备
                @Override
                public List<DMFile> call(List<DMFile> files) {
                    List<DMFile> dmFiles;
                    // Only the root "/" on page 0 gets the native USB entries placed ahead of the
                    // page's own entries; they are then tagged as page 0 like the rest.
                    if ("/".equals(curPath.mPath) && pageIndex == 0) {
                        dmFiles = new ArrayList<>();
                        DMFile[] dmFileArray = DMNativeAPIs.getInstance().nativeGetUsbInfoList();
                        if (dmFileArray != null) {
                            for (DMFile dmFile : dmFileArray) {
                                dmFiles.add(dmFile);
                            }
                        }
                        dmFiles.addAll(files);
                    } else {
                        dmFiles = files;
                    }
                    return dmFiles;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<DMFile>>() {
                        // Both are empty, so a failed re-read leaves the list unchanged and the
                        // listener's end is not called.
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<DMFile> dmFiles) {

                            if (mListener != null) {
                                mListener.end();
                            }
                            XLog.p("loadend refreshFileListView");
                            for (DMFile file : dmFiles) {
                                file.page = pageIndex;
                            }
                            // Passes the page number so only that page's entries are replaced.
                            refreshCacheFileListView(dmFiles, pageIndex);
                        }
                    });
        }
    }

    /**
     * Lists the local directory at the given path, skipping names that start with "."; each File
     * becomes a DMFile marked local, with a category taken from the directory flag or from the
     * file name. listFiles returns null when the path is not a readable directory, and then the
     * list is empty.
     */
    private List<DMFile> getDownloadFileData(DMFile file) {
        List<DMFile> fileItemList = new ArrayList<>();
        String str = file.getPath();
        File fileRoot = new File(str);
        FileFilter mediaFilter = new FileFilter() {
            @Override
            public boolean accept(File paramFile) {
                return !paramFile.getName().startsWith(".");
            }
        };
        File[] files = fileRoot.listFiles(mediaFilter);
        if (files != null) {
            for (File tempFile : files) {
                DMFile tempDMFile;
                // Directories get the directory category and isDir; files get the category that
                // DMFileTypeUtil derives from the name.
                if (tempFile.isDirectory()) {
                    tempDMFile = new DMFile();
                    tempDMFile.isDir = true;
                    tempDMFile.mType = DMFileCategoryType.E_DIR_CATEGORY;
                } else {
                    tempDMFile = new DMFile();
                    tempDMFile.mType = DMFileTypeUtil.getFileCategoryTypeByName(tempFile.getName());
                }

                tempDMFile.mLastModify = tempFile.lastModified();
                tempDMFile.mPath = tempFile.getAbsolutePath();
                tempDMFile.mSize = tempFile.length();
                tempDMFile.mName = tempFile.getName();
                tempDMFile.mLocation = DMFile.LOCATION_LOCAL;
                fileItemList.add(tempDMFile);
            }
        }
        return fileItemList;
    }


    /**
     * Appends a page to mFiles, stops the pull-to-refresh spinner, passes the list to the adapter,
     * rebuilds the footer and the empty view, and notifies the listener. Callers clear mFiles
     * first when they want a full replacement.
     */
    private void refreshFileListView(List<DMFile> files) {
        XLog.p("refreshFileListView:" + files.size());
        mRefreshLayout.setRefreshing(false);

        if (files != null) {
            if (mFiles != null) {
                // New entries go after the pages already loaded; page-0 loads and addFile clear
                // mFiles beforehand.
                mFiles.addAll(files);

            } else {
                mFiles = files;
            }
        } else {
            mFiles = null;
        }
        mFileAdapter.setData(mFiles);
        // An empty list shows no footer at all; otherwise a fresh handler is installed on each
        // refresh.
        if (mFiles.size() == 0) {
            mRecyclerView.setLoadMoreView(null);
            mRecyclerView.setLoadMoreUIHandler(null);
        } else {
            mRecyclerView.setLoadMoreView(loadMoreView);
            mRecyclerView.setLoadMoreUIHandler(new LoadMoreUIHandler() {
                @Override
                public void onLoading() {
                    loadMoreView.setVisibility(View.VISIBLE);
                    loadMoreView.tvMsg.setText(R.string.DM_Remind_Loading);
                    loadMoreView.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinish(boolean hasMore) {
                    // While more pages remain the footer is hidden; on the last page it shows
                    // totals instead of the spinner.
                    if (hasMore) {
                        loadMoreView.setVisibility(GONE);
                    } else {
                        loadMoreView.setVisibility(View.VISIBLE);
                        loadMoreView.progressBar.setVisibility(View.GONE);
                        int DIR_COUNT = 0;
                        int FILE_COUNT = 0;
                        // Counts over the adapter's whole data, not just the last page;
                        // directories whose bucket id equals 65533L are left out of the folder
                        // count.
                        for (DMFile file : mFileAdapter.getDataSource()) {
                            if (file.isDir) {
                                if (file.mBucketId != 65533L)
                                    DIR_COUNT++;
                            } else {
                                FILE_COUNT++;
                            }
                        }
                        String tips;
                        // Types 0, download and hidden space show both counts, e.g. 3 folders and
                        // 7 files; folder types show folders only; category types show files only.
                        if (mFileType == 0 || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), "" + DIR_COUNT) + " ，" + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), "" + FILE_COUNT);
                        } else {
                            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                                tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), "" + DIR_COUNT);
                            } else {
                                tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), "" + FILE_COUNT);
                            }
                        }

                        loadMoreView.tvMsg.setText(tips);

                    }
                }
            });
        }
        if (mFiles == null || mFiles.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);
            // Types without a case here keep the layout's text, unless the public-bucket check
            // below replaces it.
            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                tv.setText(R.string.DM_Remind_No_Subfolder);
            } else if (mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                tv.setText(R.string.DM_Remind_Phone_Null);
            }
            // When the current directory is in the public bucket, the shared-group message wins
            // over the type-based text.
            if (mStackTrace.getLastBrowserRecordPath().mBucketId == App.getInstance().getPublicUid()) {
                tv.setText(R.string.DM_shareGroup_noFileTip);
            }

        } else {
            mEmptyLayout.setVisibility(View.GONE);

            if (mPageIndex == 0) {

                // Compares against the size of the page just applied, so an index of 1500 after a
                // 1000-entry page 0 becomes 0.
                if (lastBrowseIndex < 0 || lastBrowseIndex >= files.size()) {
                    lastBrowseIndex = 0;
                }

            }

        }
        if (mListener != null && mStackTrace.getLastBrowserRecordPath() != null) {
            // Only the listed types notify; any other category ordinal updates the list without
            // calling onDirStateChange.
            if (mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_FOLDER
                    || mFileType == FILE_TYPE_HIDESPACE || mFileType == 0 || mFileType == 10 ||
                    mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal() ||
                    mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                mListener.onDirStateChange(mState, mStackTrace.getLastBrowserRecordPath(), files);
            }
        }
    }


    /**
     * Replaces the entries tagged with page by files, keeping their place in the list. It returns
     * without any change while a load is running, while the list scrolls, or in mode 3; in those
     * cases pageCacheStatus keeps its value, so the page can be re-read later.
     */
    private void refreshCacheFileListView(List<DMFile> files, int page) {
        XLog.p("refreshFileListView:" + files.size());
        if (mLoading) {
            return;
        }
        if (mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {//滚动的时候不处理
            return;
        }
        if (getMode() == 3) {
            return;
        }

        // The page counts as fresh once the swap goes ahead.
        pageCacheStatus.put(page, false);

        if (files != null && files.size() > 0) {
            if (mFiles != null && mFiles.size() > 0) {
                int parentIndex = 0;
                // Walking down from the end, parentIndex finishes at the lowest removed index,
                // where the page began. With pages 0 and 1 of 1000 entries each, re-reading page 1
                // removes indices 1999 down to 1000 and inserts from 1000.
                for (int i = mFiles.size() - 1; i >= 0; i--) {
                    DMFile dmFile = mFiles.get(i);
                    if (dmFile.page == page) {
                        mFiles.remove(dmFile);
                        parentIndex = i;
                    }
                }
                // If no entry carried that page, parentIndex stays 0 and the new entries go to the
                // front.
                for (int i = 0; i < files.size(); i++) {
                    DMFile dmFile = files.get(i);
                    mFiles.add(parentIndex + i, dmFile);
                }
            } else {
                mFiles.addAll(files);
            }
        } else {
            // An empty result removes the page's entries and puts nothing in their place.
            if (mFiles != null && mFiles.size() > 0) {
                for (int i = mFiles.size() - 1; i >= 0; i--) {
                    DMFile dmFile = mFiles.get(i);
                    if (dmFile.page == page) {
                        mFiles.remove(dmFile);
                    }
                }
            }
        }

        // From here on the footer, empty view and listener follow refreshFileListView, except that
        // there is no public-bucket message and the pull-to-refresh spinner is not touched.
        mFileAdapter.setData(mFiles);
        if (mFiles.size() == 0) {
            mRecyclerView.setLoadMoreView(null);
            mRecyclerView.setLoadMoreUIHandler(null);
        } else {
            mRecyclerView.setLoadMoreView(loadMoreView);
            mRecyclerView.setLoadMoreUIHandler(new LoadMoreUIHandler() {
                @Override
                public void onLoading() {
                    loadMoreView.setVisibility(View.VISIBLE);
                    loadMoreView.tvMsg.setText(R.string.DM_Remind_Loading);
                    loadMoreView.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinish(boolean hasMore) {
                    if (hasMore) {
                        loadMoreView.setVisibility(GONE);
                    } else {
                        loadMoreView.setVisibility(View.VISIBLE);
                        loadMoreView.progressBar.setVisibility(View.GONE);
                        int DIR_COUNT = 0;
                        int FILE_COUNT = 0;
                        for (DMFile file : mFileAdapter.getDataSource()) {
                            if (file.isDir) {
                                if (file.mBucketId != 65533L)
                                    DIR_COUNT++;
                            } else {
                                FILE_COUNT++;
                            }
                        }
                        String tips;
                        if (mFileType == 0 || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), "" + DIR_COUNT) + " ，" + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), "" + FILE_COUNT);
                        } else {
                            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                                tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), "" + DIR_COUNT);
                            } else {
                                tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), "" + FILE_COUNT);
                            }
                        }

                        loadMoreView.tvMsg.setText(tips);

                    }
                }
            });
        }
        if (mFiles == null || mFiles.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);
            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                tv.setText(R.string.DM_Remind_No_Subfolder);
            } else if (mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                tv.setText(R.string.DM_Remind_Phone_Null);
            }

        } else {
            mEmptyLayout.setVisibility(View.GONE);

            if (mPageIndex == 0) {

                if (lastBrowseIndex < 0 || lastBrowseIndex >= files.size()) {
                    lastBrowseIndex = 0;
                }

            }

        }
        if (mListener != null && mStackTrace.getLastBrowserRecordPath() != null) {
            if (mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_FOLDER
                    || mFileType == FILE_TYPE_HIDESPACE || mFileType == 0 || mFileType == 10 ||
                    mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal() ||
                    mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                mListener.onDirStateChange(mState, mStackTrace.getLastBrowserRecordPath(), files);
            }
        }
    }


    /**
     * Ignored while a load runs. The current first visible position is saved with the new record
     * so toUpperPath can return it; then page 0 is loaded and the list scrolls to the top.
     */
    public void gotoSubPage(DMFile path) {
        if (mLoading) {
            return;
        }
        RecyclerView.LayoutManager mLayoutManager = mRecyclerView.getLayoutManager();
        // The layout manager set in initView is a LinearLayoutManager, so this branch is the one
        // taken.
        if (mLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            mStackTrace.addBrowserRecord(path, firstVisiblePosition);
            fillDataToList(true, 0);
            mRecyclerView.smoothScrollToPosition(0);//每次跳转到最顶端
        }
    }

    /**
     * True when there is a record to pop without removing the root.
     */
    public boolean isCanToUpper() {
        return mStackTrace.size() > 1;
    }

    /**
     * True when the stack holds at least three records.
     */
    public boolean isHadSubUpper() {
        return mStackTrace.size() > 2;
    }

    /**
     * Ignored while a load runs or at the root. The popped record's saved position becomes
     * lastBrowseIndex, and page 0 of the directory now on top is loaded.
     */
    public void toUpperPath() {
        if (mLoading) {
            return;
        }
        if (mStackTrace.size() > 1) {
            BrowserRecord record = mStackTrace.removeLastBrowserRecord();
            lastBrowseIndex = record.mSelection;
            fillDataToList(true, 0);

        }
    }

    /**
     * Does nothing with one record or fewer, and does not reload the list.
     */
    public void removeUpperPath() {
        if (mStackTrace.size() > 1) {
            mStackTrace.removeUpBrowserRecord();
        }
    }

    /**
     * pos is the index of the record that becomes current: with 5 records and step 2, pos is 2 and
     * two records are popped. A step of 0 pops nothing but still reloads; a step above size - 1 or
     * below 0 puts pos out of range and does nothing.
     */
    public void toUpperPathByStep(int step) {
        if (mLoading) {
            return;
        }
        int pos = mStackTrace.size() - step - 1;
        if (pos >= 0 && pos < mStackTrace.size()) {
            while ((mStackTrace.size() - 1) > pos) {
                mStackTrace.removeLastBrowserRecord();
            }
            fillDataToList(true, 0);
        }
    }

    /**
     * Registers a player listener that redraws all rows when the playing file changes or the state
     * value is 4; the returned cookie is whatever attachListener gave back.
     */
    public long attachAodListener() {
        long cookie = AodPlayer.getInstance().attachListener(new MediaPlayerImpl.MusicPlayerListener() {
            @Override
            public void onProgressChanged(String path, int duration, int position) {
            }

            @Override
            public void onPlayStateChanged(int playingStateType) {
                XLog.p("mumu onPlayStateChanged:" + playingStateType);
                if (playingStateType == 4) {
                    mFileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPlayFileChanged(String path) {
                XLog.p("mumu onPlayFileChanged:" + path);
                mFileAdapter.notifyDataSetChanged();
            }
        });
        return cookie;
    }

    public void notifyDataSetChanged() {
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the current entries, puts dmFile at the front, empties mFiles and appends the copy
     * through refreshFileListView, so the new entry comes first and the listener receives the
     * whole list.
     */
    public void addFile(DMFile dmFile) {
        if (mFileAdapter != null) {
            if (mFiles == null) {
                mFiles = new ArrayList<>();
            }
            List<DMFile> files = new ArrayList<>(mFiles);
            files.add(0, dmFile);
            mFiles.clear();
            refreshFileListView(files);
        }
    }

    /**
     * Removes the first equal entry and updates only the adapter and the empty view; the footer is
     * left as it was.
     */
    public void removeFile(DMFile dmFile) {
        if (mFileAdapter != null && mFiles != null) {
            mFiles.remove(dmFile);
            mFileAdapter.setData(mFiles);
            if (mFiles == null || mFiles.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the list ends up empty, the footer is removed and refreshFileListView runs with the empty
     * list itself, which appends nothing but shows the empty view and notifies the listener.
     * Otherwise the recycler's default load-more view is restored.
     */
    public void removeFile(List<DMFile> dmFiles) {
        if (mFileAdapter != null && mFiles != null) {
            for (DMFile dmFile : dmFiles) {
                mFiles.remove(dmFile);
            }
            mFileAdapter.setData(mFiles);
            if (mFiles.size() == 0) {
                mRecyclerView.setLoadMoreView(null);
                mRecyclerView.setLoadMoreUIHandler(null);
                refreshFileListView(mFiles);
            } else {
                mRecyclerView.useDefLoadMoreView();
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the first entry equal to path with path2 at the same position; nothing happens if
     * path is absent.
     */
    public void updateFile(DMFile path, DMFile path2) {
        if (mFileAdapter != null && mFiles != null) {
            int position = mFiles.indexOf(path);
            if (position != -1) {
                mFiles.set(position, path2);
                mFileAdapter.setData(mFiles);
            }
        }
    }

    /**
     * Pairs the two lists by index, so paths2 must be at least as long as paths; entries not found
     * are skipped.
     */
    public void updateFile(List<DMFile> paths, List<DMFile> paths2) {
        if (mFileAdapter != null && mFiles != null) {
            for (int i = 0; i < paths.size(); i++) {
                DMFile path = paths.get(i);
                int position = mFiles.indexOf(path);
                if (position != -1) {
                    mFiles.set(position, paths2.get(i));
                }
            }
            mFileAdapter.setData(mFiles);
        }
    }

    /**
     * Returns the live stack, so changes made through it take effect at the next reload.
     */
    public BrowserStack getStackTrace() {
        return mStackTrace;
    }
}
