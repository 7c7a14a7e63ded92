/*
 * Shows a paged, pull-to-refresh list of the entries under the folder on top of a BrowserStack,
 * loading pages of PAGE_FILES entries from the device storage service, the hidden-space service, a
 * category query or the local filesystem, chosen by mFileType. fillDataToList requests one page,
 * tags each returned entry with its page number and appends it through refreshFileListView; page 0
 * first clears mFiles and pageCacheStatus. pageCacheStatus marks loaded pages as stale, and when
 * scrolling stops or callInside gets a cache event, fillCacheDataToList refetches the visible
 * pages and refreshCacheFileListView swaps their entries in place. Navigation pushes or pops stack
 * records and reloads page 0, while a floating search bar slides with the scroll offset. One
 * DirViewStateChangeListener hears of load start and end, item clicks and each new listing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.droidlover.xrecyclerview.LoadMoreUIHandler;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.impl.MediaPlayerImpl;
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
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FileAlbumEvent;
import com.zenribex.nas.event.HideSpaceReloginEvent;
import com.zenribex.nas.event.SearchEvent;
import com.zenribex.nas.filemanager.BrowserRecord;
import com.zenribex.nas.filemanager.BrowserStack;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.ViewUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 文件文件夹浏览区
 */

public class FileExploreView extends FrameLayout implements IFileExplorer {


    /**
     * Search header added once in initView as the first list header; setFileType and
     * setVisibleHeader take it out again.
     */
    private View header;
    /**
     * Header placed above picture-category results whenever anything is loaded or arriving; a
     * click posts FileAlbumEvent on the event bus.
     */
    private View header_album;
    /**
     * Header that opens the root of the public bucket. It is added only for the all/folder types
     * at the client bucket root when MainFragment.isSupportShareGroup is false.
     */
    private View header_public;
    /**
     * Index of the last clicked entry. toUpperPath restores it from the popped record, and after a
     * page-0 load it is reset to 0 when negative or not below the size of the delivered list.
     */
    private int lastBrowseIndex;
    /**
     * Single footer shared by every LoadMoreUIHandler built here: a spinner while loading, then
     * folder and file counts once no page is left.
     */
    private CustomLoadMoreFooter loadMoreView;
    /**
     * Layout positions in this list include its headers, so code converting to mFiles indices
     * subtracts getHeaderCount().
     */
    @BindView(R.id.recyclerView)
    XRecyclerView mRecyclerView;

    /**
     * Shown only when mFiles is empty; its text is set per file type in the refresh methods.
     */
    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;

    /**
     * Returns the value last given to switchMode, 1 until the first call.
     */
    @Override
    public int getMode() {
        return mState;
    }

    /**
     * 文件列表数据源适配器
     */
    private FileAdapter mFileAdapter;
    /**
     * Floating search bar kept over the list and moved by onScrolled between Y 0 and minus its
     * height; setFileType hides it for the folder, download and hidden-space types.
     */
    @BindView(R.id.layout_search)
    RelativeLayout mRlSearchBar;

    /**
     * Codes for mFileType. Any other value reaches the else branches below and is used as a
     * DMFileCategoryType ordinal for a category query that ignores the folder path.
     */
    private static final int FILE_TYPE_ALL = 0;
    public static final int FILE_TYPE_FOLDER = 10;
    public static final int FILE_TYPE_DOWNLOAD = 20;
    public static final int FILE_TYPE_HIDESPACE = 30;
    public static final int FILE_TYPE_HIDESPACE_FOLDER = 40;

    /**
     * 记录当前选择
     */
    private int mCurrentPosition = 0;
    /**
     * 目录状态变化监听
     */
    private DirViewStateChangeListener mListener;
    /**
     * 文件还是文件夹
     */
    private int mFileType = FILE_TYPE_ALL;
    /**
     * 文件浏览范围
     */
    private int mState = 1;
    /**
     * 目录浏览堆栈信息
     */
    private BrowserStack mStackTrace = new BrowserStack();

    private int mHeaderPosition = 0;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Cast to Activity for permission requests and view rects, so this view needs an Activity
     * context.
     */
    private Context mContext;
    /**
     * 列表布局管理器
     */
    LinearLayoutManager layoutManager;
    /**
     * Bar height read on every scroll-state change; onScrolled uses its negative as the upper
     * limit of the slide.
     */
    private int mSuspensionHeight;

    /**
     * Every loaded entry across pages in display order, each carrying in .page the page it came
     * from; the same list is handed to the adapter through setData.
     */
    private List<DMFile> mFiles = new ArrayList<>();
    /**
     * Set from each remote result as (totalCount - 1) / PAGE_FILES with integer division, so 2500
     * entries gives 2, and handed to the list through setPage.
     */
    private int MAX_PAGE = 0;
    /**
     * Entries per request; page n starts at offset n * 1000, so page 2 covers entries 2000 to
     * 2999.
     */
    private int PAGE_FILES = 1000;
    /**
     * Page last requested by fillDataToList; refreshFileListView checks it for 0 to handle a fresh
     * listing.
     */
    private int mPageIndex = 0;
    /**
     * Per loaded page, whether it should be refetched. fillDataToList and refreshCacheFileListView
     * store false, callInside with flag 2 sets every key to true, and the idle-scroll handler
     * refetches the visible pages that hold true.
     */
    Map<Integer, Boolean> pageCacheStatus = new HashMap<>();
    /**
     * True from the start of fillDataToList until its result is applied; while set, navigation
     * calls return at once and refreshCacheFileListView drops its result.
     */
    private boolean mLoading = false;

    /**
     * Code-only constructor; passes a null attribute set down to the three-argument one.
     */
    public FileExploreView(@NonNull Context context) {
        this(context, null);
    }

    public FileExploreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout, adapter, headers and listeners exist as soon as
     * the view is built.
     */
    public FileExploreView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Builds the whole widget: inflates and binds the layout, creates the adapter and its click
     * callbacks, wires both refresh mechanisms, creates three headers, and adds two scroll
     * listeners, one for stale pages and one for the search bar.
     */
    private void initView() {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and bound with ButterKnife before addView, so the @BindView
        // fields are usable in the rest of this method.
        View parent = layoutInflater.inflate(R.layout.layout_file_explore_view, null);
        ButterKnife.bind(this, parent);

        loadMoreView = new CustomLoadMoreFooter(mContext);

        mFileAdapter = new FileAdapter(mContext);
        // Click callbacks run only when a listener is set; positions given here are data indices
        // without headers.
        mFileAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, item, tag, holder);
                if (mListener != null) {
                    // The list and the clicked icon's screen rect are stored in static
                    // FileOperationHelper fields before the listener runs, so the listener's code
                    // can read them.
                    FileOperationHelper.recyclerView = mRecyclerView;

                    // The adapter position excludes headers; adding getHeaderCount() gives the
                    // layout position of the clicked row, e.g. data index 4 with two headers is
                    // layout position 6.
                    View view = mRecyclerView.getLayoutManager().findViewByPosition(mRecyclerView.getHeaderCount() + position);
                    View picImageView = view.findViewById(R.id.iv_icon);
                    FileOperationHelper.recentDataView.clear();
                    FileOperationHelper.imageDataRect = ViewUtil.getViewRect((Activity) mContext, picImageView, false);

                    mListener.onItemClick(position, item, holder);
                    // Set after the listener returns, so toUpperPath and page-0 loads have a
                    // position to work with.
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
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"),
                Color.RED, Color.GREEN);
        // Pull-to-refresh starts over from page 0: mode 1 also clears every selection,
        // EditStateEvent(false) is posted, and the reload runs without the listener's begin().
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageIndex = 0;
                switchMode(1);
                BusProvider.getBus().post(new EditStateEvent(false));
                fillDataToList(false, mPageIndex);
            }
        });


        // Vertical LinearLayoutManager; the idle-scroll handler and gotoSubPage depend on its
        // first and last visible position lookups.
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mFileAdapter);
        mRecyclerView.addOnScrollListener(new NewPauseOnScrollListener(mContext));
        // With no item animator, replacing a page in place rebinds rows without animating them.
        mRecyclerView.setItemAnimator(null);

        // XRecyclerView's own refresh callback is left empty because SwipeRefreshLayout handles
        // refresh; load-more appends the page number the list passes in.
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


        // Text search posts SearchEvent with the current folder; voice search first asks for
        // RECORD_AUDIO.
        header = LayoutInflater.from(mContext).inflate(R.layout.fw_search_bar, null);
        header.findViewById(R.id.tx_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getBus().post(new SearchEvent(getCurrentPath(), false));
            }
        });

        header.findViewById(R.id.search_voice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RxPermissions rxPermission = new RxPermissions((Activity) mContext);
                // A granted permission posts a voice SearchEvent (second argument true); a refusal
                // only shows a toast.
                rxPermission.request("android.permission.RECORD_AUDIO").subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            BusProvider.getBus().post(new SearchEvent(getCurrentPath(), true));
                        } else {
                            Toast.makeText(mContext, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
        mRecyclerView.addHeaderView(header);

        // Opening the public bucket is ignored in mode 3; otherwise a DMFile for its root "/" is
        // built in memory and entered like a subfolder.
        header_public = LayoutInflater.from(mContext).inflate(R.layout.item_public, null);
        header_public.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mState != 3) {
                    DMFile pub = new DMFile();
                    pub.mLastModify = System.currentTimeMillis();
                    pub.mName = mContext.getString(R.string.DM_All_Folder_Public);
                    pub.mPath = "/";
                    pub.mBucketId = App.getInstance().getPublicUid();
                    pub.isDir = true;
                    gotoSubPage(pub);
                }
            }
        });

        header_album = LayoutInflater.from(mContext).inflate(R.layout.item_switch_album, null);
        header_album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getBus().post(new FileAlbumEvent());
            }
        });

        // The inflated tree becomes the only child of this FrameLayout.
        addView(parent);
        // The floating bar gets the same text and voice search actions as the header copy, so both
        // behave the same.
        mRlSearchBar.findViewById(R.id.tx_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new SearchEvent(getCurrentPath(), false));
            }
        });

        mRlSearchBar.findViewById(R.id.search_voice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermission = new RxPermissions((Activity) mContext);
                rxPermission.request("android.permission.RECORD_AUDIO").subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            BusProvider.getBus().post(new SearchEvent(getCurrentPath(), true));
                        } else {
                            Toast.makeText(mContext, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        // Second scroll listener: on idle it refetches visible pages marked stale, and during
        // drags or flings it slides the search bar.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrollFlag = false;


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Height is read on each state change so it is current before the next onScrolled
                // uses it.
                mSuspensionHeight = mRlSearchBar.getHeight();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    scrollFlag = true;                          // 标记是否滑动
                } else {
                    scrollFlag = false;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mFiles != null) {
                        // Ensures the stack has a client-bucket root so any later fetch has a
                        // folder to read.
                        DMFile curPath = mStackTrace.getLastBrowserRecordPath();
                        if (curPath == null) {
                            DMFile file = new DMFile();
                            file.mPath = "/";
                            file.mBucketId = App.getInstance().getClientUid();
                            file.isDir = true;
                            mStackTrace.addBrowserRecord(file, 0);
                        }
                        boolean canReload = mFiles != null & mFiles.size() > 0;
                        if (canReload) {
                            // Layout positions become mFiles indices by subtracting headers, then
                            // are clamped: with two headers and first visible position 1,
                            // find_first is -1 and becomes 0; an index equal to mFiles.size() is
                            // pulled back to the last entry.
                            int find_first = layoutManager.findFirstVisibleItemPosition() - mRecyclerView.getHeaderCount();
                            int find_last = layoutManager.findLastVisibleItemPosition() - mRecyclerView.getHeaderCount();
                            if (find_first < 0) {
                                find_first = 0;
                            }
                            if (find_last < 0) {
                                find_last = 0;
                            } else if (find_last == mFiles.size()) {
                                find_last = find_last - 1;
                            }
                            // Only the pages of the first and last visible entries are checked, so
                            // at most two pages are refetched.
                            int firstCurrentPage = mFiles.get(find_first).page;
                            int lastCurrentPage = mFiles.get(find_last).page;
                            // A page is refetched only when both visible pages have an entry in
                            // pageCacheStatus and that page's value is true.
                            if (pageCacheStatus.containsKey(firstCurrentPage) && pageCacheStatus.containsKey(lastCurrentPage)) {
                                if (firstCurrentPage == lastCurrentPage) {
                                    boolean firstCache = pageCacheStatus.get(firstCurrentPage);
                                    if (firstCache) {
                                        fillCacheDataToList(false, firstCurrentPage);
                                    }
                                } else {
                                    boolean firstCache = pageCacheStatus.get(firstCurrentPage);
                                    if (firstCache) {
                                        fillCacheDataToList(false, firstCurrentPage);
                                    }
                                    boolean lastCache = pageCacheStatus.get(lastCurrentPage);
                                    if (lastCache) {
                                        fillCacheDataToList(false, lastCurrentPage);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only while dragging or settling; programmatic moves such as setY(0) in
                // navigation are not undone here.
                if (scrollFlag) {
                    float currentY = mRlSearchBar.getY();
                    // Negative dy moves the bar down toward 0: with Y -30 and dy -10 it goes to
                    // -20, and once |dy| + Y reaches 0 it is clamped at 0.
                    if (dy < 0) {    //向上滑动
                        if (currentY >= 0) {
                            mRlSearchBar.setY(0);
                        } else if (Math.abs(dy) + currentY >= 0) {
                            mRlSearchBar.setY(0);
                        } else {
                            mRlSearchBar.setY(Math.abs(dy) + currentY);
                        }
                    } else if (dy > 0) { //向下滑动，所以加上搜索栏的高度
                        if (currentY <= -mSuspensionHeight) {
                            mRlSearchBar.setY(-mSuspensionHeight);

                        } else if (Math.abs(currentY - dy) >= mSuspensionHeight) {
                            mRlSearchBar.setY(-mSuspensionHeight);

                        } else {
                            mRlSearchBar.setY(currentY - dy);
                        }

                    }
                }
            }
        });
    }


    /**
     * Removes the search header from the list; the floating bar and mFileType are left as they
     * are.
     */
    public void setVisibleHeader() {
        mRecyclerView.removeHeaderView(header);
    }

    /**
     * For folder, download and hidden-space types the search header is removed and the floating
     * bar hidden; other types leave both unchanged, so a later call does not bring them back.
     */
    public void setFileType(int fileType) {
        mFileType = fileType;
        if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
            mRecyclerView.removeHeaderView(header);
            mRlSearchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only CacheCallBackEvent type 0. Flag 1 asks CheckCache about the visible pages; flag
     * 2 marks every known page stale and refetches the visible ones now. An empty list leaves both
     * pages at 0.
     */
    public void callInside(CacheCallBackEvent event) {
        if (event.getType() == 0) {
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
                // Same header-to-index conversion as the idle-scroll handler, with the last index
                // clamped to the last entry.
                int find_first = layoutManager.findFirstVisibleItemPosition() - mRecyclerView.getHeaderCount();
                int find_last = layoutManager.findLastVisibleItemPosition() - mRecyclerView.getHeaderCount();
                if (find_first < 0) {
                    find_first = 0;
                }
                // The positions come from the last layout, which can lag a list that has just
                // shrunk: they are kept within mFiles.
                if (find_last < 0) {
                    find_last = 0;
                } else if (find_last >= mFiles.size()) {
                    find_last = mFiles.size() - 1;
                }
                // Keeps first no greater than last: if the list shrank to 3 entries while first
                // was 5, last becomes 2 and first becomes 2 too.
                find_first = Math.min(find_first, find_last);
                firstCurrentPage = mFiles.get(find_first).page;
                lastCurrentPage = mFiles.get(find_last).page;
            }


            // When both visible entries sit on one page, that page is checked or refetched only
            // once.
            if (event.getFlag() == 1) {
                if (firstCurrentPage == lastCurrentPage) {
                    checkCache(curPath, firstCurrentPage);
                } else {
                    checkCache(curPath, firstCurrentPage);
                    checkCache(curPath, lastCurrentPage);
                }
            } else if (event.getFlag() == 2) {
                // Writing a value for a key already in the HashMap is not a structural change, so
                // this put inside the entrySet loop does not throw
                // ConcurrentModificationException.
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

    /**
     * Issues the CheckCache query matching fillDataToList's request for the same page, with offset
     * pageIndex * PAGE_FILES and the app sort type; the download type issues none.
     */
    private void checkCache(DMFile curPath, int pageIndex) {
        if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
            CheckCache.hasHideSpaceFileList(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
        } else {
            if (mFileType == FILE_TYPE_ALL) {
                CheckCache.hasFileList(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
            } else if (mFileType == FILE_TYPE_FOLDER) {
                CheckCache.hasFileList(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
            } else if (mFileType != FILE_TYPE_DOWNLOAD) {
                // Category queries pass a one-element type list and no folder path, matching
                // getFileTypePage in fillDataToList.
                DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByOrdinal(mFileType);
                List<DMFileCategoryType> types = new ArrayList<>();
                types.add(type);
                CheckCache.hasFileMutilTypeListPro(types, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
            }
        }
    }


    /**
     * 文件或文件夹
     */
    public int getFileType() {
        return mFileType;
    }

    /**
     * Holds one listener; a second call replaces the first.
     */
    public void addDirViewStateChangeListener(DirViewStateChangeListener listener) {
        mListener = listener;
    }




    /**
     * Mode 3 disables pull-to-refresh and any other mode enables it; every switch clears the
     * selection of all loaded entries and rebinds every row.
     */
    @Override
    public void switchMode(int mode) {
        mState = mode;
        if (mode == 3) {
            mRefreshLayout.setEnabled(false);
        } else {
            mRefreshLayout.setEnabled(true);
        }
        mFileAdapter.setState(mode);
        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mFileAdapter.notifyItemRangeChanged(0, mFileAdapter.getItemCount());
    }

    /**
     * Selection covers only pages already loaded into mFiles.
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
     * Returns mFiles itself, so changes by a caller change the displayed data.
     */
    public List<DMFile> getAllFiles() {
        return mFiles;
    }


    /**
     * Builds a new list of loaded entries whose selected flag is set, in display order; empty when
     * nothing is selected.
     */
    @Override
    public List<DMFile> getSelectedFiles() {
        List<DMFile> mPathList = new ArrayList<>();
        if (getAllFiles() != null) {
            for (DMFile item : getAllFiles()) {
                if (item.selected) {
                    mPathList.add(item);
                }
            }
        }
        return mPathList;
    }


    /**
     * If the stack is empty, seeds a root for the type: the local download path for download, "/"
     * in the hidden-space bucket for hidden-space types, otherwise "/" in the client bucket. Then
     * reloads page 0 with the loading indicator.
     */
    @Override
    public void reloadItems() {
        XLog.p("reloadItems");
        DMFile path = mStackTrace.getLastBrowserRecordPath();
        if (path == null) {
            DMFile file = new DMFile();
            file.isDir = true;
            if (mFileType == FILE_TYPE_DOWNLOAD) {
                file.mPath = FileOperationHelper.getInstance().getDownloadPath();
            } else if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                file.mPath = "/";
                file.mBucketId = App.getInstance().getHideSpaceUid();
            } else {
                file.mPath = "/";
                file.mBucketId = App.getInstance().getClientUid();
            }
            mStackTrace.addBrowserRecord(file, 0);
        }
        // Page 0 clears mFiles and pageCacheStatus before loading.
        fillDataToList(true, 0);
    }

    @Override
    public DMFile getCurrentPath() {
        return mStackTrace.getLastBrowserRecordPath();
    }

    /**
     * Like reloadItems, except a missing root is always "/" in the client bucket whatever
     * mFileType is.
     */
    @Override
    public void reloadItemsSilently() {
        XLog.p("reloadItemsSilently");
        DMFile path = mStackTrace.getLastBrowserRecordPath();
        if (path == null) {
            DMFile file = new DMFile();
            file.mPath = "/";
            file.mBucketId = App.getInstance().getClientUid();
            file.isDir = true;
            mStackTrace.addBrowserRecord(file, 0);
        }
        fillDataToList(true, 0);
    }


    /**
     * Loads one page. Page 0 clears both the list and the stale marks, mLoading blocks navigation
     * until the result is applied, and the page is marked not stale. The stack must hold a record,
     * because curPath is dereferenced at once.
     */
    public void fillDataToList(boolean showLoadingView, final int pageIndex) {
        if (pageIndex == 0) {
            pageCacheStatus.clear();
        }
        mLoading = true;
        pageCacheStatus.put(pageIndex, false);
        XLog.p("file fillDataToList");
        if (pageIndex == 0) {
            mFiles.clear();
        }
        mPageIndex = pageIndex;
        DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        XLog.p("liu cur:" + curPath.getPath());
        if (showLoadingView && mListener != null) {
            mListener.begin();
        }
        // The cache query is issued before the fetch, with the same offset and size.
        checkCache(curPath, pageIndex);

        // Hidden-space pages come through the service's listener; every other source is fetched
        // inside an Observable further down.
        if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
            App.getInstance().getDeviceUser().getStorageService().getHideSpace().getFilePage(curPath, PAGE_FILES * pageIndex, PAGE_FILES, App.getInstance().getSortType(), new IHideSpace.HideSpaceFilePageListener() {
                @Override
                public void onGetSuccess(DMFilePage page) {
                    // Reset first so a null page leaves no further pages. With totalCount 1000,
                    // (1000 - 1) / 1000 is 0, a single page; with 0 it is -1 / 1000, which Java
                    // truncates to 0.
                    MAX_PAGE = 0;
                    List<DMFile> files = new ArrayList<>();
                    if (page != null && page.getFiles() != null) {
                        MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                        // Folder mode keeps only directories, while MAX_PAGE still comes from the
                        // full total count.
                        if (mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                            for (DMFile dmFile : page.getFiles()) {
                                if (dmFile.isDir) {
                                    files.add(dmFile);
                                }
                            }
                        } else {
                            files.addAll(page.getFiles());
                        }


                    }
                    // Gives the list the page just loaded and the last page index before the data
                    // is appended.
                    mRecyclerView.setPage(pageIndex, MAX_PAGE);
                    if (mListener != null) {
                        mListener.end();
                    }
                    // The album header never shows for hidden-space listings.
                    mRecyclerView.removeHeaderView(header_album);
                    for (DMFile dmFile : files) {
                        // Page tags are set before appending so refreshCacheFileListView can later
                        // find and replace this page's entries.
                        dmFile.page = pageIndex;
                    }
                    refreshFileListView(files);
                    mLoading = false;
                }

                @Override
                public void onGetFailed(int errorCode) {
                    Logger.d("获取隐藏空间文件列表失败：" + errorCode);
                    // An unauthorized error also posts HideSpaceReloginEvent; the list still gets
                    // an empty page so end() runs and mLoading clears.
                    if (errorCode == Constant.DM_ERROR_HIDE_SPACE_UNAUTHORIZED) {
                        BusProvider.getBus().post(new HideSpaceReloginEvent());
                    }
                    List<DMFile> files = new ArrayList<>();
                    if (mListener != null) {
                        mListener.end();
                    }

                    mRecyclerView.removeHeaderView(header_album);
                    refreshFileListView(files);
                    mLoading = false;
                }
            });
        } else {

            // The fetch runs on the RxJava IO scheduler and the result is applied on the Android
            // main thread, so adapter and view updates stay on the UI thread.
            Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
                @Override
                public void call(Subscriber<? super List<DMFile>> subscriber) {
                    // Starts empty, so a missing device user or null result still emits an empty
                    // page.
                    List<DMFile> files = new ArrayList<>();
                    if (mFileType == FILE_TYPE_ALL) {
                        if (App.getInstance().getDeviceUser() != null) {
                            DMFilePageResult result = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (result != null && result.getFilePage() != null) {
                                DMFilePage page = result.getFilePage();
                                if (page.getFiles() != null) {
                                    files.addAll(page.getFiles());
                                }
                                // Written on the IO thread and read in the main-thread subscriber
                                // after the list is delivered.
                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }

                    } else if (mFileType == FILE_TYPE_FOLDER) {
                        // Folder mode keeps only directories of the requested page.
                        if (App.getInstance().getDeviceUser() != null) {
                            DMFilePageResult result = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (result != null && result.getFilePage() != null && result.getFilePage().getFiles() != null) {
                                for (DMFile dmFile : result.getFilePage().getFiles()) {
                                    if (dmFile.isDir) {
                                        files.add(dmFile);
                                    }
                                }
                            }
                        }


                    } else if (mFileType == FILE_TYPE_DOWNLOAD) {//本地文件
                        // The local folder is read whole on every request, ignoring pageIndex, and
                        // sorted by name when it has more than one entry.
                        files = getDownloadFileData(curPath);
                        if (files != null && files.size() > 1) {
                            FileUtil.sortFileListByName(files);
                        }

                    } else {  //类型获取
                        // Category query across storage; curPath is not part of it.
                        DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByOrdinal(mFileType);
                        System.out.println("zz pageIndex:" + pageIndex);
                        System.out.println("zz PAGE_FILES:" + PAGE_FILES);
                        List<DMFileCategoryType> types = new ArrayList<>();
                        types.add(type);
                        if (App.getInstance().getDeviceUser() != null) {
                            DMFilePageResult result = App.getInstance().getDeviceUser().getStorageService().getFileTypePage(types, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (result != null && result.getFilePage() != null) {
                                DMFilePage page = result.getFilePage();
                                if (page.getFiles() != null) {
                                    files.addAll(page.getFiles());
                                }
                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }

                    }
                    subscriber.onNext(files);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DMFile>>() {
                @Override
                public void call(List<DMFile> files) {
                    // Header choice: the public header only for all/folder types at the client
                    // bucket root without share-group support; the album header for the picture
                    // category; otherwise the album header is removed.
                    mRecyclerView.setPage(pageIndex, MAX_PAGE);
                    if (mFileType == FILE_TYPE_ALL || mFileType == FILE_TYPE_FOLDER) {
                        if (curPath.getPath().equals("/") && curPath.mBucketId == App.getInstance().getClientUid() && !MainFragment.isSupportShareGroup) {
                            mRecyclerView.addHeaderView(header_public);
                        } else {
                            mRecyclerView.removeHeaderView(header_public);
                        }
                    } else if (mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {
                        // mFiles is checked before the new page is appended, so on later pages the
                        // album header stays even if the new page is empty.
                        if ((mFiles != null && mFiles.size() > 0) || (files != null && files.size() > 0)) {
                            mRecyclerView.addHeaderView(header_album);
                        } else {
                            mRecyclerView.removeHeaderView(header_album);
                        }
                    } else {
                        mRecyclerView.removeHeaderView(header_album);
                    }
                    if (mListener != null) {
                        mListener.end();
                    }
                    XLog.p("loadend refreshFileListView");
                    // Tags each delivered entry with its page before it is appended.
                    for (DMFile dmFile : files) {
                        dmFile.page = pageIndex;
                    }
                    refreshFileListView(files);
                    mLoading = false;
                }
            });

        }

    }

    /**
     * Refetches one page for replacement. Unlike fillDataToList it leaves mFiles, mLoading,
     * mPageIndex and the cache query alone, skips setPage, and hands the result to
     * refreshCacheFileListView.
     */
    public void fillCacheDataToList(boolean showLoadingView, final int pageIndex) {
        XLog.p("file fillDataToList");
        DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        XLog.p("liu cur:" + curPath.getPath());
        if (showLoadingView && mListener != null) {
            mListener.begin();
        }
        if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
            App.getInstance().getDeviceUser().getStorageService().getHideSpace().getFilePage(curPath, PAGE_FILES * pageIndex, PAGE_FILES, App.getInstance().getSortType(), new IHideSpace.HideSpaceFilePageListener() {
                @Override
                public void onGetSuccess(DMFilePage page) {
                    // Same MAX_PAGE rule as the first-load path.
                    MAX_PAGE = 0;
                    List<DMFile> files = new ArrayList<>();
                    if (page != null && page.getFiles() != null) {
                        MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                        if (mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                            for (DMFile dmFile : page.getFiles()) {
                                if (dmFile.isDir) {
                                    files.add(dmFile);
                                }
                            }
                        } else {
                            files.addAll(page.getFiles());
                        }


                    }
                    if (mListener != null) {
                        mListener.end();
                    }
                    mRecyclerView.removeHeaderView(header_album);
                    for (DMFile dmFile : files) {
                        dmFile.page = pageIndex;
                    }
                    // The refresh method drops this result if a load is running, the list is
                    // moving or the mode is 3.
                    refreshCacheFileListView(files, pageIndex);
                }

                @Override
                public void onGetFailed(int errorCode) {
                    Logger.d("获取隐藏空间文件列表失败：" + errorCode);
                    if (errorCode == Constant.DM_ERROR_HIDE_SPACE_UNAUTHORIZED) {
                        BusProvider.getBus().post(new HideSpaceReloginEvent());
                    }
                    List<DMFile> files = new ArrayList<>();
                    if (mListener != null) {
                        mListener.end();
                    }
                    mRecyclerView.removeHeaderView(header_album);
                    // On failure the page's entries are replaced by nothing, which removes that
                    // page from the list unless the refresh method drops the result.
                    refreshCacheFileListView(files, pageIndex);
                }
            });
        } else {

            // Same source selection as fillDataToList, on the IO thread with main-thread delivery.
            Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
                @Override
                public void call(Subscriber<? super List<DMFile>> subscriber) {
                    List<DMFile> files = new ArrayList<>();
                    if (mFileType == FILE_TYPE_ALL) {
                        if (App.getInstance().getDeviceUser() != null) {
                            DMFilePageResult result = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (result != null && result.getFilePage() != null) {
                                DMFilePage page = result.getFilePage();
                                if (page.getFiles() != null) {
                                    files.addAll(page.getFiles());
                                }
                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }

                    } else if (mFileType == FILE_TYPE_FOLDER) {
                        if (App.getInstance().getDeviceUser() != null) {
                            DMFilePageResult result = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (result != null && result.getFilePage() != null && result.getFilePage().getFiles() != null) {
                                for (DMFile dmFile : result.getFilePage().getFiles()) {
                                    if (dmFile.isDir) {
                                        files.add(dmFile);
                                    }
                                }
                            }
                        }


                    } else if (mFileType == FILE_TYPE_DOWNLOAD) {//本地文件
                        // For the download type, any page refetch reads the whole local folder
                        // again.
                        files = getDownloadFileData(curPath);
                        if (files != null && files.size() > 1) {
                            FileUtil.sortFileListByName(files);
                        }

                    } else {  //类型获取
                        DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByOrdinal(mFileType);
                        System.out.println("zz pageIndex:" + pageIndex);
                        System.out.println("zz PAGE_FILES:" + PAGE_FILES);
                        List<DMFileCategoryType> types = new ArrayList<>();
                        types.add(type);

                        if (App.getInstance().getDeviceUser() != null) {
                            DMFilePageResult result = App.getInstance().getDeviceUser().getStorageService().getFileTypePage(types, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (result != null && result.getFilePage() != null) {
                                DMFilePage page = result.getFilePage();
                                if (page.getFiles() != null) {
                                    files.addAll(page.getFiles());
                                }
                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }

                    }
                    subscriber.onNext(files);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DMFile>>() {
                @Override
                public void call(List<DMFile> files) {
                    // Same header choice as the first-load subscriber, so a refetch keeps the
                    // headers consistent with the folder.
                    if (mFileType == FILE_TYPE_ALL || mFileType == FILE_TYPE_FOLDER) {
                        if (curPath.getPath().equals("/") && curPath.mBucketId == App.getInstance().getClientUid() && !MainFragment.isSupportShareGroup) {
                            mRecyclerView.addHeaderView(header_public);
                        } else {
                            mRecyclerView.removeHeaderView(header_public);
                        }
                    } else if (mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {
                        if ((mFiles != null && mFiles.size() > 0) || (files != null && files.size() > 0)) {
                            mRecyclerView.addHeaderView(header_album);
                        } else {
                            mRecyclerView.removeHeaderView(header_album);
                        }
                    } else {
                        mRecyclerView.removeHeaderView(header_album);
                    }
                    if (mListener != null) {
                        mListener.end();
                    }
                    XLog.p("loadend refreshFileListView");
                    for (DMFile dmFile : files) {
                        dmFile.page = pageIndex;
                    }
                    // Page tags are set before replacement so a later refetch of the same page
                    // finds these entries.
                    refreshCacheFileListView(files, pageIndex);
                }
            });

        }
    }


    /**
     * Lists one local folder, skipping names that start with "."; listFiles gives null when the
     * path is not a readable folder, which yields an empty list.
     */
    private List<DMFile> getDownloadFileData(DMFile path) {

        List<DMFile> fileItemList = new ArrayList<>();

        String lastPath = path.getPath();
        File fileRoot = new File(lastPath);
        //系统文件过滤
        FileFilter filter = new FileFilter() {
            // Hidden entries are filtered here, before any DMFile is built.
            @Override
            public boolean accept(File pathname) {
                return !pathname.getName().startsWith(".");
            }
        };

        File[] files = fileRoot.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                DMFile item;
                // Folders get the directory category and isDir; files get a category from their
                // name.
                if (file.isDirectory()) {
                    item = new DMFile();
                    item.isDir = true;
                    item.mType = DMFileCategoryType.E_DIR_CATEGORY;
                } else {
                    item = new DMFile();
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.getName());
                }
                // Every entry is marked local and carries modification time, absolute path, size
                // and name from File.
                item.mLastModify = file.lastModified();
                item.mPath = file.getAbsolutePath();
                item.mSize = file.length();
                item.mName = file.getName();
                item.mLocation = DMFile.LOCATION_LOCAL;

                fileItemList.add(item);
            }
        }
        return fileItemList;
    }

    /**
     * Applies a newly fetched page: stops the pull-to-refresh spinner, appends the entries,
     * rebinds the adapter, sets or removes the load-more footer, toggles the empty view and
     * notifies the listener.
     */
    private void refreshFileListView(List<DMFile> files) {
        XLog.p("refreshFileListView:" + files.size());

        mRefreshLayout.setRefreshing(false);
        if (files != null) {
            // A null list clears mFiles. addFile and removeFile pass mFiles itself, which the
            // identity check keeps from being appended to itself.
            if (mFiles != null) {
                // the list may be passed back in by addFile/removeFile
                if (files != mFiles) {
                    mFiles.addAll(files);
                }
            } else {
                mFiles = files;
            }
        } else {
            mFiles.clear();
        }

        mFileAdapter.setData(mFiles);
        // With nothing loaded the load-more footer and handler are removed, so no paging UI shows
        // for an empty folder.
        if (mFiles.size() == 0) {
            mRecyclerView.setLoadMoreView(null);
            mRecyclerView.setLoadMoreUIHandler(null);
        } else {

            mRecyclerView.setLoadMoreView(loadMoreView);
            // The handler shows the spinner while loading; when no page is left it shows counts
            // over everything loaded.
            mRecyclerView.setLoadMoreUIHandler(new LoadMoreUIHandler() {
                @Override
                public void onLoading() {
                    loadMoreView.setVisibility(VISIBLE);
                    loadMoreView.tvMsg.setText(R.string.DM_Remind_Loading);
                    loadMoreView.progressBar.setVisibility(VISIBLE);
                }

                @Override
                public void onLoadFinish(boolean hasMore) {

                    if (hasMore) {
                        loadMoreView.setVisibility(View.GONE);
                    } else {
                        loadMoreView.setVisibility(VISIBLE);
                        loadMoreView.progressBar.setVisibility(GONE);
                        // Counts cover the adapter's data source, all loaded pages, not just the
                        // last one.
                        int DIR_COUNT = 0;
                        int FILE_COUNT = 0;
                        for (DMFile path : mFileAdapter.getDataSource()) {
                            if (path.isDir) {
                                DIR_COUNT++;
                            } else {
                                FILE_COUNT++;
                            }
                        }
                        String tips;
                        // All, download and hidden-space show both counts: 3 folders and 5 files
                        // give the folder tip with "3", a comma and the file tip with "5"; folder
                        // types show only folders, categories only files.
                        if (mFileType == FILE_TYPE_ALL || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), DIR_COUNT + "") + " ，" + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), FILE_COUNT + "");
                        } else {
                            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                                tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), DIR_COUNT + "");
                            } else {
                                tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), FILE_COUNT + "");
                            }
                        }
                        loadMoreView.tvMsg.setText(tips);
                    }

                }
            });
        }


        if (mFiles == null || mFiles.size() == 0) {
            mEmptyLayout.setVisibility(VISIBLE);
            TextView text = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);
            // Folder and download/hidden-space types get their own empty text; other types keep
            // the layout's text.
            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                text.setText(R.string.DM_Remind_No_Subfolder);
            } else if (mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                text.setText(R.string.DM_Remind_Phone_Null);
            }
        } else {
            mEmptyLayout.setVisibility(GONE);
            if (mPageIndex == 0) {
                if (lastBrowseIndex < 0 || lastBrowseIndex >= files.size()) {
                    lastBrowseIndex = 0;
                }
            }
        }
        // Only the listed types notify the listener; other category ordinals do not.
        if (mListener != null && mStackTrace.getLastBrowserRecordPath() != null)
            if (mFileType == FILE_TYPE_ALL || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_FOLDER || mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()
                    || mFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() || mFileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal()
                    || mFileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal() || mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                // The listener gets only the entries of the page just delivered, except from
                // addFile, where that is the whole list.
                mListener.onDirStateChange(mState, mStackTrace.getLastBrowserRecordPath(), files);
            }

    }

    /**
     * Replaces one page's entries in place. When a load is running, the list is moving or the mode
     * is 3, the result is dropped and the page keeps its stale mark, so the next idle scroll tries
     * again.
     */
    private void refreshCacheFileListView(List<DMFile> files, int page) {
        XLog.p("refreshFileListView:" + files.size());
        if (mLoading || mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || getMode() == 3) {
            return;
        }
        // The mark is cleared before the swap so this page is not refetched again at the next idle
        // scroll.
        pageCacheStatus.put(page, false);

        // replace the entries of this page in place
        if (files != null && files.size() > 0) {
            if (mFiles != null && mFiles.size() > 0) {
                int index = 0;
                // The backward pass removes every entry of the page, and index ends at the lowest
                // index removed. With pages 0 and 1 of 1000 each and 990 new entries for page 1,
                // it removes indices 1999 to 1000 and inserts at 1000 to 1989.
                for (int i = mFiles.size() - 1; i >= 0; i--) {
                    DMFile item = mFiles.get(i);
                    if (item.page == page) {
                        mFiles.remove(item);
                        index = i;
                    }
                }
                // If no entry had this page, index stays 0 and the new entries go in at the front.
                for (int i = 0; i < files.size(); i++) {
                    DMFile item = files.get(i);
                    mFiles.add(index + i, item);
                }
            } else {
                mFiles.addAll(files);
            }
        } else {
            // An empty refetch removes the page's entries without putting anything back.
            if (mFiles != null && mFiles.size() > 0) {
                for (int i = mFiles.size() - 1; i >= 0; i--) {
                    DMFile item = mFiles.get(i);
                    if (item.page == page) {
                        mFiles.remove(item);
                    }
                }
            }
        }

        // The rest mirrors refreshFileListView: rebind, footer and handler, empty view and
        // listener.
        mFileAdapter.setData(mFiles);
        if (mFiles.size() == 0) {
            mRecyclerView.setLoadMoreView(null);
            mRecyclerView.setLoadMoreUIHandler(null);
        } else {

            mRecyclerView.setLoadMoreView(loadMoreView);
            mRecyclerView.setLoadMoreUIHandler(new LoadMoreUIHandler() {
                @Override
                public void onLoading() {
                    loadMoreView.setVisibility(VISIBLE);
                    loadMoreView.tvMsg.setText(R.string.DM_Remind_Loading);
                    loadMoreView.progressBar.setVisibility(VISIBLE);
                }

                @Override
                public void onLoadFinish(boolean hasMore) {

                    if (hasMore) {
                        loadMoreView.setVisibility(View.GONE);
                    } else {
                        loadMoreView.setVisibility(VISIBLE);
                        loadMoreView.progressBar.setVisibility(GONE);
                        int DIR_COUNT = 0;
                        int FILE_COUNT = 0;
                        for (DMFile path : mFileAdapter.getDataSource()) {
                            if (path.isDir) {
                                DIR_COUNT++;
                            } else {
                                FILE_COUNT++;
                            }
                        }
                        String tips;
                        if (mFileType == FILE_TYPE_ALL || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), DIR_COUNT + "") + " ，" + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), FILE_COUNT + "");
                        } else {
                            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                                tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), DIR_COUNT + "");
                            } else {
                                tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), FILE_COUNT + "");
                            }
                        }
                        loadMoreView.tvMsg.setText(tips);
                    }

                }
            });
        }


        // Empty-state text follows the same rules as in refreshFileListView.
        if (mFiles == null || mFiles.size() == 0) {
            mEmptyLayout.setVisibility(VISIBLE);
            TextView text = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);
            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                text.setText(R.string.DM_Remind_No_Subfolder);
            } else if (mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                text.setText(R.string.DM_Remind_Phone_Null);
            }
        } else {
            mEmptyLayout.setVisibility(GONE);
            if (mPageIndex == 0) {
                if (lastBrowseIndex < 0 || lastBrowseIndex >= files.size()) {
                    lastBrowseIndex = 0;
                }
            }
        }
        // The listener is notified here with the refetched page's entries.
        if (mListener != null && mStackTrace.getLastBrowserRecordPath() != null)
            if (mFileType == FILE_TYPE_ALL || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_FOLDER || mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()
                    || mFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() || mFileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal()
                    || mFileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal() || mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                mListener.onDirStateChange(mState, mStackTrace.getLastBrowserRecordPath(), files);
            }

    }


    /**
     * Enters a folder: ignored while loading. It saves the current first visible layout position
     * with the new record, loads page 0, resets the bar and scrolls to the top. Nothing happens
     * unless the layout manager is a LinearLayoutManager.
     */
    public void gotoSubPage(DMFile path) {
        if (mLoading) return;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int firstVisiblePosition = linearManager.findFirstVisibleItemPosition();

            // The saved position comes back as lastBrowseIndex when toUpperPath pops this record.
            mStackTrace.addBrowserRecord(path, firstVisiblePosition);
            fillDataToList(true, 0);
            // setY(0) is called directly so the bar is shown at once, since onScrolled moves it
            // only while scrollFlag is set.
            mRlSearchBar.setY(0);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * True when the stack holds more than its root record.
     */
    public boolean isCanToUpper() {
        return mStackTrace.size() > 1;
    }

    /**
     * True when the stack holds more than two records.
     */
    public boolean isHadSubUpper() {
        return mStackTrace.size() > 2;
    }


    /**
     * Ignored while loading or at the root. Pops the top record, keeps its saved position in
     * lastBrowseIndex and reloads page 0 of the folder below.
     */
    public void toUpperPath() {
        if (mLoading) return;
        if (mStackTrace.size() > 1) {
            BrowserRecord removeBrowse = mStackTrace.removeLastBrowserRecord();
            lastBrowseIndex = removeBrowse.mSelection;
            fillDataToList(true, 0);
        }

    }

    /**
     * Passes the removal to removeUpBrowserRecord when the stack holds more than one record;
     * nothing is reloaded.
     */
    public void removeUpperPath() {
        if (mStackTrace.size() > 1) {
            mStackTrace.removeUpBrowserRecord();
        }
    }


    /**
     * Pops step records at once and reloads page 0 once.
     */
    public void toUpperPathByStep(int step) {
        if (mLoading) return;
        // index is the stack position to keep on top: with 5 records and step 2 it is 2, leaving 3
        // records. Step 0 pops nothing but still reloads, and a negative step or one of at least
        // the stack size returns without change.
        int index = mStackTrace.size() - step - 1;
        if (index < 0 || index >= mStackTrace.size()) return;
        while (mStackTrace.size() - 1 > index) {
            mStackTrace.removeLastBrowserRecord();
        }
        fillDataToList(true, 0);
    }

    /**
     * Registers a player listener that rebinds every row when the playing file changes or the play
     * state equals 4, and returns the cookie attachListener gives back.
     */
    public long attachAodListener() {
        long cookie = AodPlayer.getInstance().attachListener(new MediaPlayerImpl.MusicPlayerListener() {
            @Override
            public void onProgressChanged(String filePath, int duration, int position) {
            }

            @Override
            public void onPlayStateChanged(int state) {
                XLog.p("mumu onPlayStateChanged:" + state);
                if (state == 4) {
                    mFileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPlayFileChanged(String filePath) {
                XLog.p("mumu onPlayFileChanged:" + filePath);
                mFileAdapter.notifyDataSetChanged();
            }
        });

        return cookie;
    }

    /**
     * Full rebind of every row, e.g. after entries were changed by another component.
     */
    public void notifyDataSetChanged() {
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the entry first and runs the full refresh with mFiles itself, so nothing is appended
     * twice and the listener receives the whole list.
     */
    public void addFile(DMFile path) {
        if (mFileAdapter != null) {
            if (mFiles == null) {
                mFiles = new ArrayList<>();
            }
            mFiles.add(0, path);

            refreshFileListView(mFiles);
        }
    }

    /**
     * Removes the first equal entry and toggles the empty view; the footer and listener are left
     * alone.
     */
    public void removeFile(DMFile path) {
        if (mFileAdapter != null && mFiles != null) {

            mFiles.remove(path);
            mFileAdapter.setData(mFiles);
            if (mFiles == null || mFiles.size() == 0) {
                mEmptyLayout.setVisibility(VISIBLE);
            } else {
                mEmptyLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Removes each equal entry. An emptied list drops the footer and runs refreshFileListView on
     * mFiles to show the empty text and notify the listener; otherwise the default load-more view
     * is used and the bar is reset.
     */
    public void removeFile(List<DMFile> files) {
        if (mFileAdapter != null && mFiles != null) {
            for (DMFile delete : files) {
                mFiles.remove(delete);
            }

            mFileAdapter.setData(mFiles);
            if (mFiles.size() == 0) {
                mRecyclerView.setLoadMoreView(null);
                mRecyclerView.setLoadMoreUIHandler(null);
                refreshFileListView(mFiles);

            } else {
                mRecyclerView.useDefLoadMoreView();
                mEmptyLayout.setVisibility(GONE);
            }
            mRlSearchBar.setY(0);
        }
    }

    /**
     * Replaces the first equal entry in place and rebinds; nothing happens when oldPath is absent.
     */
    public void updateFile(DMFile oldPath, DMFile newPath) {
        if (mFileAdapter != null && mFiles != null) {

            int index = mFiles.indexOf(oldPath);

            if (index != -1) {
                mFiles.set(index, newPath);
                mFileAdapter.setData(mFiles);
            }

        }
    }

    /**
     * Pairs by index, so newPath needs an entry at every index where an oldPath entry is found;
     * one rebind follows all replacements.
     */
    public void updateFile(List<DMFile> oldPath, List<DMFile> newPath) {
        if (mFileAdapter != null && mFiles != null) {
            for (int i = 0; i < oldPath.size(); i++) {
                DMFile old = oldPath.get(i);
                int index = mFiles.indexOf(old);
                if (index != -1) {
                    mFiles.set(index, newPath.get(i));

                }
            }


            mFileAdapter.setData(mFiles);
        }
    }


    /**
     * 目录变化监听器
     */
    public interface DirViewStateChangeListener {
        /**
         * Called after each fetch or refetch with the current mode, the folder on top of the stack
         * and that fetch's entries.
         */
        void onDirStateChange(int mode, DMFile path, List<DMFile> items);

        /**
         * Called only when a fetch is started with showLoadingView true.
         */
        void begin();

        /**
         * Called after every fetch result, failures included, whether or not begin() was called.
         */
        void end();

        /**
         * position is the data index with headers excluded; FileOperationHelper's static fields
         * are set before this call.
         */
        void onItemClick(int position, DMFile item, RecyclerView.ViewHolder holder);

        void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder holder);
    }

    /**
     * Returns the live stack; changes made through it affect the next fetch, which always reads
     * the top record.
     */
    public BrowserStack getStackTrace() {
        return mStackTrace;
    }
}
