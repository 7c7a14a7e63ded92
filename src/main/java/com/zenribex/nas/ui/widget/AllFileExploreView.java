/*
 * Shows a paged, scrollable list of files from the storage service, the hidden space, a local
 * download folder or a file category, driven by a BrowserStack of visited folders. Navigation
 * calls such as gotoSubPage, toUpperPath and the reload methods push or pop stack records and then
 * call fillDataToList. fillDataToList fetches one window of PAGE_FILES rows off the main thread,
 * or through the hidden-space listener, tags each row with its page number and appends it to
 * mFiles through refreshFileListView. A second path refreshes pages already on screen: callInside
 * and the idle-scroll handler use pageCacheStatus to pick visible pages whose cache is ready, and
 * fillCacheDataToList swaps those rows in place through refreshCacheFileListView. mLoading blocks
 * navigation while a full load runs, and DirViewStateChangeListener receives begin/end, clicks and
 * each finished listing.
 */
package com.zenribex.nas.ui.widget;

import android.Manifest;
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
import com.zenribex.nas.adapter.AllFileAdapter;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FileAlbumEvent;
import com.zenribex.nas.event.HideSpaceReloginEvent;
import com.zenribex.nas.event.RefreshUSBStatusEvent;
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
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements IFileExplorer's mode, selection and reload calls over mFiles. A host must call
 * addDirViewStateChangeListener before item clicks do anything, and should call setFileType before
 * the first reload so that the first fetch queries the intended source.
 */
public class AllFileExploreView extends FrameLayout implements IFileExplorer {


    /**
     * 只显示目录
     */
    public static final int FILE_TYPE_FOLDER = 0x0a;

    /**
     * 显示download里的文件
     */
    public static final int FILE_TYPE_DOWNLOAD = 0x14;

    /**
     * 只显示隐藏空间的文件
     */
    public static final int FILE_TYPE_HIDESPACE = 0x1e;

    /**  隐藏空间只显示文件夹*/
    public static final int FILE_TYPE_HIDESPACE_FOLDER = 0x28;

    /**
     * Stack of visited folders; its last record is the folder every fetch reads. Each record also
     * keeps the first visible row at the moment it was pushed, which toUpperPath copies into
     * lastBrowseIndex.
     */
    private BrowserStack mStackTrace = new BrowserStack();

    private Context mContext;

    /**
     * Current list mode, passed to the adapter and reported in onDirStateChange. It starts at 1;
     * switchMode(3) (multi-select) turns off pull-to-refresh and header_public clicks, and
     * refreshCacheFileListView skips merges while it is 3.
     */
    private int mState = 1;

    private AllFileAdapter mFileAdapter;

    /**
     * Rows shown by the adapter, in display order. Each row's page field records which PAGE_FILES
     * window it came from, and the scroll handler and refreshCacheFileListView rely on that tag.
     * Page 0 loads clear this list and later pages append to it.
     */
    private List<DMFile> mFiles = new ArrayList<>();

    private DirViewStateChangeListener mListener;

    @BindView(R.id.recyclerView)
    XRecyclerView mRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Footer shown under the list while it has rows; its text switches between a loading message
     * and folder/file totals.
     */
    private CustomLoadMoreFooter loadMoreView;


    /**
     * Kept in a field so the scroll handler and callInside can map visible layout positions to
     * rows of mFiles.
     */
    LinearLayoutManager layoutManager;

    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;

    /**
     * Row index remembered on item click or restored from a popped stack record; the refresh
     * methods reset it to 0 when a page-0 result is shorter than it.
     */
    private int lastBrowseIndex;

    /**
     * 0 显示所有, 其他取值见 FILE_TYPE_* 及文件分类.
     */
    private int mFileType = 0x00;

    @BindView(R.id.layout_search)
    RelativeLayout mRlSearchBar;

    /**
     * Height of the floating search bar, re-read on each scroll-state change; the bar slides
     * between y = -mSuspensionHeight (hidden) and y = 0 (shown).
     */
    private int mSuspensionHeight;

    /**
     * Search row added as the list's first header in initView; setFileType removes it for the
     * folder, download and hidden-space types.
     */
    private View header;
    /**
     * Row that opens the public folder; it is shown only at the client bucket root when
     * MainFragment.isSupportShareGroup is false.
     */
    private View header_public;
    /**
     * Row that posts FileAlbumEvent; it is shown for the picture category while there is at least
     * one row.
     */
    private View header_album;

    /**
     * Bus subscription for USB status events; it is dropped on detach and recreated on the next
     * attach.
     */
    private Subscription mUsbStatusSubscription;

    /**
     * Removes the search header row from the list; nothing in this class adds it back afterwards.
     */
    public void setVisibleHeader() {
        mRecyclerView.removeHeaderView(header);
    }

    //MAX_PAGE=(page总数-1)/PAGE_FILES
    private int MAX_PAGE = 0;
    //PAGE_FILES=每页文件数量
    private int PAGE_FILES = 1000;

    /**
     * Page most recently requested by fillDataToList; both refresh methods clamp lastBrowseIndex
     * only while this is 0.
     */
    private int mPageIndex = 0;



    /**已加载的分页*/
    Map<Integer,Boolean> pageCacheStatus=new HashMap<>();

    /**
     * True from the start of fillDataToList until its result or failure is handled. gotoSubPage,
     * toUpperPath and toUpperPathByStep do nothing while it is set, and refreshCacheFileListView
     * skips merges so a full reload is never mixed with a refetched page.
     */
    private boolean mLoading = false;


    /**
     * All constructors end up here. initView needs mContext to be set first, and the context must
     * be an Activity because the click handlers cast it.
     */
    public AllFileExploreView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public AllFileExploreView(@NonNull Context context) {
        this(context, null);
    }

    public AllFileExploreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout, binds the views, wires the adapter, both search bars and the scroll
     * listeners, then subscribes to USB events. The inflated tree is added to this frame only
     * after the list headers are built, and mRlSearchBar gets its listeners after that.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's layout attributes are dropped and addView
        // later gives it the frame's default layout params.
        View parent = inflater.inflate(R.layout.layout_file_explore_view, null);

        // Binds fields from the inflated tree rather than from this frame, because the tree is not
        // yet a child of the frame.
        ButterKnife.bind(this, parent);
        loadMoreView = new CustomLoadMoreFooter(mContext);
        mFileAdapter = new AllFileAdapter(mContext);
        mFileAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                if (mListener != null) {
                    // Shares the list and the clicked icon's screen rectangle through static
                    // FileOperationHelper fields before the listener runs, so whatever the
                    // listener opens can read them. The adapter position is offset by
                    // getHeaderCount because header rows occupy the first layout positions; with
                    // two headers, item 0 is layout row 2.
                    FileOperationHelper.recyclerView = mRecyclerView;
                    // 获取图片坐标
                    View picImageView =mRecyclerView.getLayoutManager().findViewByPosition(position+mRecyclerView.getHeaderCount()).findViewById(R.id.iv_icon);

                    FileOperationHelper.recentDataView.clear();

                    FileOperationHelper.imageDataRect = ViewUtil.getViewRect((Activity) mContext,picImageView,false);

                    mListener.onItemClick(position, model, holder);
                    // Remembered only when a listener handled the click.
                    lastBrowseIndex = position;
                }
            }

            @Override
            public void onItemLongClick(int position, DMFile model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, model, tag, holder);

                if (mListener != null) {
                    mListener.onItemLongClick(position, model, holder);
                }
            }
        });
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0, leaves multi-select by switching to mode 1
                // (which also unselects every row), tells other screens that editing ended, and
                // reloads without the listener's loading view because the swipe spinner is already
                // showing.
                mPageIndex = 0;
                switchMode(1);
                BusProvider.getBus().post(new EditStateEvent(false));
                fillDataToList(false, mPageIndex);
            }
        });
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mFileAdapter);
        mRecyclerView.addOnScrollListener(new NewPauseOnScrollListener(mContext));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore(int page) {
                XLog.p("onLoadMore:"+page);
                XLog.p("onLoadMore max:"+MAX_PAGE);
                fillDataToList(false,page);

            }
        });

        header = LayoutInflater.from(mContext).inflate(R.layout.fw_search_bar, null);

        header.findViewById(R.id.tx_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches start from the folder currently on top of the stack.
                BusProvider.getBus().post(new SearchEvent(getCurrentPath(),false));
            }
        });

        header.findViewById(R.id.search_voice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Voice search needs RECORD_AUDIO first; on refusal only a toast is shown and no
                // SearchEvent is posted.
                new RxPermissions((Activity) mContext).
                        request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            BusProvider.getBus().post(new SearchEvent(getCurrentPath(),true));
                        }else {
                            Toast.makeText(mContext,R.string.DM_No_Permission_On_Android_6,Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        mRecyclerView.addHeaderView(header);

        header_public = LayoutInflater.from(mContext).inflate(R.layout.item_public, null);
        header_public.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored in mode 3 so multi-select cannot navigate away. It opens a synthetic
                // folder for the public bucket root, and gotoSubPage still refuses it while a load
                // is running.
                if (mState != 3) {
                    DMFile pub=new DMFile();
                    pub.mLastModify=System.currentTimeMillis();
                    pub.mName=mContext.getString(R.string.DM_All_Folder_Public);
                    pub.mPath="/";
                    pub.mBucketId=App.getInstance().getPublicUid();
                    pub.isDir=true;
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


        addView(parent);

        // mRlSearchBar is the floating copy of the search header and posts the same SearchEvent;
        // it is the view the scroll listener slides.
        mRlSearchBar.findViewById(R.id.tx_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getBus().post(new SearchEvent(getCurrentPath(),false));
            }
        });

        mRlSearchBar.findViewById(R.id.search_voice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new RxPermissions((Activity) mContext).
                        request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            BusProvider.getBus().post(new SearchEvent(getCurrentPath(),true));
                        }else {
                            Toast.makeText(mContext,R.string.DM_No_Permission_On_Android_6,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        // Does two things: when scrolling stops, it refetches visible pages whose cache is ready;
        // while the list is dragging or settling, it slides the floating search bar along with the
        // content.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean scrollFlag = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                mSuspensionHeight = mRlSearchBar.getHeight();

                // onScrolled moves the bar only while the list reports dragging or settling.
                scrollFlag = (newState == RecyclerView.SCROLL_STATE_DRAGGING) || (newState == RecyclerView.SCROLL_STATE_SETTLING);

                if (newState==RecyclerView.SCROLL_STATE_IDLE && mFiles != null) {
                    // Seeds the client bucket root when the stack is empty so that
                    // fillCacheDataToList has a folder to read.
                    DMFile curPath = mStackTrace.getLastBrowserRecordPath();
                    if (curPath == null) {
                        DMFile file = new DMFile();
                        file.mPath = "/";
                        file.mBucketId = App.getInstance().getClientUid();
                        file.isDir = true;
                        mStackTrace.addBrowserRecord(file, 0);
                    }

                    if (mFiles != null & mFiles.size() > 0) {

                        // Converts visible layout positions to mFiles indices by subtracting
                        // header rows, then clamps them: a header at the top gives a negative
                        // start, set to 0, and a visible footer row gives end == mFiles.size(),
                        // stepped back one. Example: two headers, layout rows 1 to 12 visible, 10
                        // items gives start -1 to 0 and end 10 to 9.
                        int start = layoutManager.findFirstVisibleItemPosition() - mRecyclerView.getHeaderCount();
                        int end = layoutManager.findLastVisibleItemPosition() - mRecyclerView.getHeaderCount();
                        if(start<0){
                            start=0;
                        }
                        if(end<0){
                            end=0;
                        }else if(end==mFiles.size()){
                            end=end-1;
                        }
                        // The first and last visible rows name the pages to check. A page is
                        // refetched only if it is in pageCacheStatus and flagged true, meaning a
                        // cache run finished after it was loaded; refreshCacheFileListView sets
                        // the flag back to false after merging.
                        int page_a = mFiles.get(start).page;
                        int page_b = mFiles.get(end).page;
                        if(pageCacheStatus.containsKey(page_a) &&  pageCacheStatus.containsKey(page_b)){
                            if(page_a==page_b){
                                if(pageCacheStatus.get(page_a)){
                                    fillCacheDataToList(false, page_a);
                                }
                            }else{
                                if(pageCacheStatus.get(page_a)){
                                    fillCacheDataToList(false, page_a);
                                }
                                if(pageCacheStatus.get(page_b)){
                                    fillCacheDataToList(false, page_b);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Slides the bar by dy and clamps it to the range -mSuspensionHeight to 0. With
                // height 120 and y = -50: dy = -30 gives -20, dy = -60 gives 0, dy = 100 gives
                // |-50 - 100| = 150 >= 120 so -120, and dy = 40 gives -90.
                if (scrollFlag) {
                    float _y = mRlSearchBar.getY();
                    if (dy < 0) {
                        if (_y >= 0) {
                            mRlSearchBar.setY(0);
                        } else if (Math.abs(dy) + _y >= 0) {
                            mRlSearchBar.setY(0);
                        } else {
                            mRlSearchBar.setY(_y + Math.abs(dy));
                        }
                    } else if (dy > 0) {
                        if (_y <= -mSuspensionHeight) {
                            mRlSearchBar.setY(-mSuspensionHeight);
                        } else if (Math.abs(_y - dy) >= mSuspensionHeight) {
                            mRlSearchBar.setY(-mSuspensionHeight);
                        } else {
                            mRlSearchBar.setY(_y - dy);
                        }
                    }
                }
            }
        });

        subscribeUsbStatus();
    }

    /**
     * Bus events are delivered on the main thread, where notifyItem rebinds only the USB rows.
     */
    private void subscribeUsbStatus() {
        mUsbStatusSubscription = BusProvider.getBus().toObservable(RefreshUSBStatusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RefreshUSBStatusEvent>() {
                    @Override
                    public void call(RefreshUSBStatusEvent refreshUSBStatusEvent) {
                        notifyItem();
                    }
                });
    }

    /**
     * initView has already subscribed, so the first attach finds a live subscription and does
     * nothing; only a re-attach after onDetachedFromWindow subscribes again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mUsbStatusSubscription == null || mUsbStatusSubscription.isUnsubscribed()) {
            subscribeUsbStatus();
            // events posted while detached were missed
            notifyItem();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing before the superclass detach keeps bus events from redrawing a list that
        // is off screen.
        if (mUsbStatusSubscription != null) {
            mUsbStatusSubscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only removes the search header and hides the floating bar for the folder, download and
     * hidden-space types; FILE_TYPE_HIDESPACE_FOLDER and category values keep them, and setting 0
     * later does not bring them back. Values other than 0 and the FILE_TYPE_* constants reach the
     * category branch of fillDataToList, which treats them as DMFileCategoryType ordinals.
     */
    public void setFileType(int type) {
        mFileType = type;
        if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
            mRecyclerView.removeHeaderView(header);
            mRlSearchBar.setVisibility(GONE);
        }
    }


    /**
     * Reacts to cache events of type 0 only. Flag 1 asks CheckCache about the windows of the
     * visible pages. Flag 2 marks every page in pageCacheStatus as ready and immediately refetches
     * the visible ones through fillCacheDataToList. The same root seeding as in the scroll handler
     * runs first, so curPath is not null here.
     */
    public void callInside(CacheCallBackEvent event){
        if(event.getType() ==0){
            DMFile curPath = mStackTrace.getLastBrowserRecordPath();
            if (curPath == null) {
                DMFile file = new DMFile();
                file.mPath = "/";
                file.mBucketId = App.getInstance().getClientUid();
                file.isDir = true;
                mStackTrace.addBrowserRecord(file, 0);
                curPath = file;
            }

            // Both stay at page 0 when mFiles is empty, so either flag then acts on page 0 alone.
            int page_a=0;
            int page_b=0;
            if (mFiles != null && mFiles.size() > 0) {
                int start = layoutManager.findFirstVisibleItemPosition() - mRecyclerView.getHeaderCount();
                int end = layoutManager.findLastVisibleItemPosition() - mRecyclerView.getHeaderCount();
                if(start<0){
                    start=0;
                }
                if(end<0){
                    end=0;
                }else if(end>=mFiles.size()){
                    // the footer, or rows removed while the list was hidden and not laid out yet
                    end=mFiles.size()-1;
                }

                 page_a = mFiles.get(start).page;
                 page_b = mFiles.get(end).page;
            }

            if(event.getFlag() ==1){
                if(page_a==page_b){
                    // The offset is page * PAGE_FILES; page 2 asks for rows 2000 to 2999 with the
                    // default size of 1000.
                    CheckCache.hasFileList(curPath, PAGE_FILES*page_a, PAGE_FILES, App.getInstance().getSortType());
                }else{
                    CheckCache.hasFileList(curPath, PAGE_FILES*page_a, PAGE_FILES, App.getInstance().getSortType());
                    CheckCache.hasFileList(curPath, PAGE_FILES*page_b, PAGE_FILES, App.getInstance().getSortType());
                }
            }else if(event.getFlag() ==2){
                //缓存完毕
                for (Map.Entry<Integer, Boolean> entry : pageCacheStatus.entrySet()) {
                    // Every key becomes true, including pages that are off screen; those are
                    // refetched later when the scroll handler finds them visible at rest. put on
                    // an existing key is not a structural change, so the loop over entrySet is not
                    // disturbed.
                    int mapKey = entry.getKey();
                    pageCacheStatus.put(mapKey, true);
                }

                if(page_a==page_b){
                    fillCacheDataToList(false, page_a);
                }else{
                    fillCacheDataToList(false, page_a);
                    fillCacheDataToList(false, page_b);
                }
            }
        }
    }


    public int getFileType() {
        return mFileType;
    }

    /**
     * Keeps a single listener: a later call replaces the earlier one, and null turns off item
     * clicks and load notifications.
     */
    public void addDirViewStateChangeListener(DirViewStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public int getMode() {
        return mState;
    }

    @Override
    public void switchMode(int mode) {
        // Every mode change also clears all selections and rebinds every row so the adapter draws
        // the new state; USB rows are left out of the unselect because getAllFiles skips them.
        mState = mode;
        if (mode == 3) {// 多选模式下禁止刷新
            mRefreshLayout.setEnabled(false);
        } else {
            mRefreshLayout.setEnabled(true);
        }
        mFileAdapter.setState(mode);
        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mFileAdapter.notifyItemRangeChanged(0, mFileAdapter.getItemCount());
    }

    @Override
    public void selectAll() {
        // Selection flags live on the DMFile objects and are set through FileOperationHelper; the
        // full redraw makes them visible.
        FileOperationHelper.getInstance().selectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    @Override
    public void unselectAll() {
        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    public List<DMFile> getAllFiles() {
        // Builds a new list on each call, so callers may change it without touching mFiles, though
        // the DMFile objects themselves are shared.
        List<DMFile> mFilesNoUSB = new ArrayList<>();
        if (mFiles != null) {
            for (DMFile dmFile : mFiles) {
                // bucket 65533 entries are USB storages
                if (dmFile.mBucketId != 65533) {
                    mFilesNoUSB.add(dmFile);
                }
            }
        }
        return mFilesNoUSB;
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        // Filters getAllFiles by each row's selected flag, so USB rows are never returned.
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
     * When the stack is empty, seeds a root chosen by type: the local download path with no bucket
     * for downloads, the hidden-space bucket root for both hidden-space types, otherwise the
     * client bucket root. It then loads page 0 with the listener's loading view.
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
            } else if (mFileType == FILE_TYPE_HIDESPACE || mFileType==FILE_TYPE_HIDESPACE_FOLDER) {
                file.mPath = "/";
                file.mBucketId = App.getInstance().getHideSpaceUid();
            } else {
                file.mPath = "/";
                file.mBucketId = App.getInstance().getClientUid();
            }

            mStackTrace.addBrowserRecord(file, 0);
        }
        fillDataToList(true, 0);
    }

    @Override
    public DMFile getCurrentPath() {
        return mStackTrace.getLastBrowserRecordPath();
    }

    @Override
    public void reloadItemsSilently() {
        // Works like reloadItems except that the seeded root is always the client bucket root,
        // whatever mFileType is; an existing stack top is reused as it is.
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
     * Loads one page of the folder on top of the stack. Page 0 starts over: pageCacheStatus and
     * mFiles are cleared, so the result replaces the list; any other page is appended. The stack
     * must already hold a record, because curPath is used at once; reloadItems,
     * reloadItemsSilently and the navigation methods make sure of that.
     */
    public void fillDataToList(boolean showLoadingView, final int pageIndex) {

        if(pageIndex==0) {
            pageCacheStatus.clear();
        }

        // pageCacheStatus values: false while a page is loading or after it has been merged, true
        // once a cache run (callInside flag 2) has finished. Only pages flagged true are
        // refetched, which keeps visible pages from being requested twice.
        mLoading = true;
        //标记为正在加载 ,避免重复请求.
        pageCacheStatus.put(pageIndex,false);


        XLog.p("file fillDataToList");

        if(pageIndex==0) {
            if (mFiles != null) {
                mFiles.clear();
            }
        }
        // Recorded before the fetch so refreshFileListView can tell whether the result it appends
        // is page 0.
        mPageIndex = pageIndex;

        final DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        XLog.p("ren cur:" + curPath.getPath());

        if (showLoadingView && mListener != null) {
            mListener.begin();
        }

        // Asks CheckCache about the same window the fetch below reads, at offset pageIndex *
        // PAGE_FILES; page 3 starts at row 3000.
        CheckCache.hasFileList(curPath,PAGE_FILES*pageIndex,PAGE_FILES,App.getInstance().getSortType());

        // Hidden-space lists come through an asynchronous listener; every other type is read on
        // Schedulers.io and delivered on the main thread.
        if (mFileType == FILE_TYPE_HIDESPACE || mFileType==FILE_TYPE_HIDESPACE_FOLDER) {
            //获取隐藏空间里的文件列表，分页
            App.getInstance().getDeviceUser().getStorageService().getHideSpace().getFilePage(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType(), new IHideSpace.HideSpaceFilePageListener() {
                @Override
                public void onGetSuccess(DMFilePage page) {
                    MAX_PAGE = 0;
                    List<DMFile> files = new ArrayList<>();

                    if (page != null && page.getFiles() != null) {
                        // MAX_PAGE is the last zero-based page index. 2500 rows give 2499 / 1000 =
                        // 2, so pages 0 to 2; 1000 rows give 0; 0 rows give -1 / 1000 = 0, because
                        // integer division truncates toward zero.
                        MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                        // The folder-only variant filters after paging, so a page can hold fewer
                        // than PAGE_FILES rows while MAX_PAGE still counts every entry.
                        if(mFileType==FILE_TYPE_HIDESPACE_FOLDER){
                            for (DMFile f : page.getFiles()) {
                                if (f.isDir) {
                                    files.add(f);
                                }
                            }
                        }else{
                            files.addAll(page.getFiles());
                        }
                    }

                    mRecyclerView.setPage(pageIndex, MAX_PAGE);
                    // Tagging rows with their page lets the scroll handler and
                    // refreshCacheFileListView find them later.
                    for (DMFile f : files) {
                        f.page = pageIndex;
                    }

                    if (mListener != null) {
                        mListener.end();
                    }
                    // Hidden-space lists never show the album row.
                    mRecyclerView.removeHeaderView(header_album);
                    refreshFileListView(files);
                    mLoading = false;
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
                    refreshFileListView(files);

                    mLoading = false;
                }
            });

        } else {
            //获取除隐藏空间以外的文件列表。
            Observable.fromCallable(new Callable<List<DMFile>>() {
                @Override
                public List<DMFile> call() throws Exception {

                    List<DMFile> files = new ArrayList<>();
                    // The folder type uses the same paged fetch as type 0 but keeps only
                    // directories and leaves MAX_PAGE unchanged.
                    if (mFileType == FILE_TYPE_FOLDER) {

                        DMFilePageResult result = App.getInstance().
                                getDeviceUser().
                                getStorageService().
                                getFilePage(curPath,
                                        pageIndex * PAGE_FILES,
                                        PAGE_FILES,
                                        App.getInstance().getSortType());

                        if (result != null && result.getFilePage() != null && result.getFilePage().getFiles() != null) {
                            for (DMFile f : result.getFilePage().getFiles()) {
                                if (f.isDir) {
                                    files.add(f);
                                }
                            }
                        }

                    } else if (mFileType == FILE_TYPE_DOWNLOAD) {
                        // The download type lists a local directory in full and sorts it by name;
                        // the paging window is not applied and MAX_PAGE keeps its previous value.
                        files = getDownloadFileData(curPath);

                        if (files != null && files.size() > 1) {
                            FileUtil.sortFileListByName(files);
                        }

                    } else if (mFileType == 0) {

                        // With no device user, type 0 yields an empty list instead of failing.
                        if (App.getInstance().getDeviceUser()!=null) {
                            DMFilePageResult result = App.getInstance().
                                    getDeviceUser().
                                    getStorageService().
                                    getFilePage(curPath,
                                            pageIndex * PAGE_FILES,
                                            PAGE_FILES, App.getInstance().getSortType());

                            if (result != null && result.getFilePage() != null) {
                                DMFilePage page = result.getFilePage();
                                if (page.getFiles() != null) {
                                    files.addAll(page.getFiles());
                                }

                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }


                    } else {
                        // Any other value is treated as a category ordinal and queried by type
                        // rather than by folder, so curPath matters only for the root check in the
                        // map step.
                        DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByOrdinal(mFileType);
                        System.out.println("zz pageIndex:"+pageIndex);
                        System.out.println("zz PAGE_FILES:"+PAGE_FILES);
                        List<DMFileCategoryType> types = new ArrayList<>();
                        types.add(type);
                        DMFilePageResult result = App.getInstance().
                                getDeviceUser().
                                getStorageService().
                                getFileTypePage(types,
                                        pageIndex * PAGE_FILES,
                                        PAGE_FILES,
                                        App.getInstance().getSortType());

                        if (result != null && result.getFilePage() != null) {
                            DMFilePage page = result.getFilePage();
                            if (page.getFiles() != null) {
                                files.addAll(page.getFiles());
                            }

                            MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;

                        }

                    }

                    return files;
                }
            }).map(new Func1<List<DMFile>, List<DMFile>>() {
                @Override
                public List<DMFile> call(List<DMFile> files) {
                    List<DMFile> _files = files;
                    //追加 usb和外置路径.
                    if ("/".equals(curPath.mPath) &&  pageIndex==0) {
                        _files = new ArrayList<>();
                        DMFile[] dmFileArray = DMNativeAPIs.getInstance().nativeGetUsbInfoList();
                        if (dmFileArray != null) {
                            for (DMFile dmFile : dmFileArray) {
                                _files.add(dmFile);
                            }

                        }

                        _files.addAll(files);
                    }
                    return _files;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<DMFile>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure only clears the loading state and spinners; mFiles keeps
                            // what it had, and neither the empty view nor onDirStateChange is
                            // updated.
                            mLoading = false;
                            mRecyclerView.loadMoreCompleted();
                            mRefreshLayout.setRefreshing(false);
                            if (mListener != null) {
                                mListener.end();
                            }
                        }

                        @Override
                        public void onNext(List<DMFile> files) {

                            mRecyclerView.setPage(pageIndex, MAX_PAGE);
                            // Header rows are adjusted before rows are added: header_public
                            // appears only at the client bucket root when share groups are not
                            // supported, and header_album for the picture category whenever the
                            // existing or incoming list has rows.
                            if (mFileType == AllFileExploreView.FILE_TYPE_FOLDER || mFileType == 0) {
                                if (curPath.getPath().equals("/") &&
                                        curPath.mBucketId == App.getInstance().getClientUid()
                                && !MainFragment.isSupportShareGroup) {
                                    mRecyclerView.addHeaderView(header_public);
                                } else {
                                    mRecyclerView.removeHeaderView(header_public);
                                }
                            }else if (mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {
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

                            // Page tags are set on the main thread, just before the rows join
                            // mFiles.
                            for(DMFile file:files){
                                file.page=pageIndex;
                            }

                            refreshFileListView(files);
                            mLoading = false;
                        }
                    });
        }
    }

    /**
     * Fetches the same window as fillDataToList but neither clears mFiles nor sets mLoading. On
     * both branches a fetched page is merged through refreshCacheFileListView, which replaces the
     * page's rows; a failed hide-space fetch goes to refreshFileListView and clears mLoading.
     */
    public void fillCacheDataToList(boolean showLoadingView, final int pageIndex) {
        // Unlike fillDataToList, CheckCache is not consulted and pageCacheStatus is not marked
        // here; refreshCacheFileListView sets the page's flag when it merges.
        final DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        XLog.p("ren cur:" + curPath.getPath());

        if (showLoadingView && mListener != null) {
            mListener.begin();
        }

        if (mFileType == FILE_TYPE_HIDESPACE || mFileType==FILE_TYPE_HIDESPACE_FOLDER) {
            //获取隐藏空间里的文件列表，分页
            App.getInstance().getDeviceUser().getStorageService().getHideSpace().getFilePage(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType(), new IHideSpace.HideSpaceFilePageListener() {
                @Override
                public void onGetSuccess(DMFilePage page) {
                    // MAX_PAGE is recomputed as in fillDataToList, but setPage is not called on
                    // this path.
                    MAX_PAGE = 0;
                    List<DMFile> files = new ArrayList<>();

                    if (page != null && page.getFiles() != null) {
                        MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                        if(mFileType==FILE_TYPE_HIDESPACE_FOLDER){
                            for (DMFile f : page.getFiles()) {
                                if (f.isDir) {
                                    files.add(f);
                                }
                            }
                        }else{
                            files.addAll(page.getFiles());
                        }
                    }

                    if (mListener != null) {
                        mListener.end();
                    }
                    mRecyclerView.removeHeaderView(header_album);
                    for (DMFile f : files) {
                        f.page = pageIndex;
                    }
                    // Rows are tagged before the merge so the new rows carry the same page number
                    // as the ones they replace.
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
                    refreshFileListView(files);

                    mLoading = false;
                }
            });

        } else {
            //获取除隐藏空间以外的文件列表。
            Observable.fromCallable(new Callable<List<DMFile>>() {
                @Override
                public List<DMFile> call() throws Exception {

                    List<DMFile> files = new ArrayList<>();
                    if (mFileType == FILE_TYPE_FOLDER) {

                        DMFilePageResult result = App.getInstance().
                                getDeviceUser().
                                getStorageService().
                                getFilePage(curPath,
                                        pageIndex * PAGE_FILES,
                                        PAGE_FILES,
                                        App.getInstance().getSortType());

                        if (result != null && result.getFilePage() != null && result.getFilePage().getFiles() != null) {
                            for (DMFile f : result.getFilePage().getFiles()) {
                                if (f.isDir) {
                                    files.add(f);
                                }
                            }
                        }

                    } else if (mFileType == FILE_TYPE_DOWNLOAD) {
                        files = getDownloadFileData(curPath);

                        if (files != null && files.size() > 1) {
                            FileUtil.sortFileListByName(files);
                        }

                    } else if (mFileType == 0) {

                        if (App.getInstance().getDeviceUser()!=null) {
                            DMFilePageResult result = App.getInstance().
                                    getDeviceUser().
                                    getStorageService().
                                    getFilePage(curPath,
                                            pageIndex * PAGE_FILES,
                                            PAGE_FILES, App.getInstance().getSortType());

                            if (result != null && result.getFilePage() != null) {
                                DMFilePage page = result.getFilePage();
                                if (page.getFiles() != null) {
                                    files.addAll(page.getFiles());
                                }

                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }


                    } else {
                        DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByOrdinal(mFileType);
                        System.out.println("zz pageIndex:"+pageIndex);
                        System.out.println("zz PAGE_FILES:"+PAGE_FILES);
                        List<DMFileCategoryType> types = new ArrayList<>();
                        types.add(type);
                        DMFilePageResult result = App.getInstance().
                                getDeviceUser().
                                getStorageService().
                                getFileTypePage(types,
                                        pageIndex * PAGE_FILES,
                                        PAGE_FILES,
                                        App.getInstance().getSortType());

                        if (result != null && result.getFilePage() != null) {
                            DMFilePage page = result.getFilePage();
                            if (page.getFiles() != null) {
                                files.addAll(page.getFiles());
                            }

                            MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;

                        }

                    }

                    return files;
                }
            }).map(new Func1<List<DMFile>, List<DMFile>>() {
                @Override
                public List<DMFile> call(List<DMFile> files) {
                    List<DMFile> _files = files;
                    //追加 usb和外置路径.
                    if ("/".equals(curPath.mPath) &&  pageIndex==0) {
                        _files = new ArrayList<>();
                        DMFile[] dmFileArray = DMNativeAPIs.getInstance().nativeGetUsbInfoList();
                        if (dmFileArray != null) {
                            for (DMFile dmFile : dmFileArray) {
                                _files.add(dmFile);
                            }

                        }

                        _files.addAll(files);
                    }
                    return _files;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<DMFile>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<DMFile> files) {
                            if (mFileType == AllFileExploreView.FILE_TYPE_FOLDER || mFileType == 0) {
                                if (curPath.getPath().equals("/") &&
                                        curPath.mBucketId == App.getInstance().getClientUid()
                                        && !MainFragment.isSupportShareGroup) {
                                    mRecyclerView.addHeaderView(header_public);
                                } else {
                                    mRecyclerView.removeHeaderView(header_public);
                                }
                            }else if (mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {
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

                            for(DMFile file:files){
                                file.page=pageIndex;
                            }

                            // If the list is loading, moving or in mode 3, the merge returns
                            // without changing anything and the page stays flagged for a later
                            // idle scroll.
                            refreshCacheFileListView(files,pageIndex);
                        }
                    });
        }
    }


    /**
     * Builds DMFile rows from a local directory, skipping names that start with a dot. listFiles
     * returns null when the path is not a readable directory, which yields an empty list.
     * Directories get E_DIR_CATEGORY and files a category from their name; every row is marked
     * LOCATION_LOCAL and no bucket id is set.
     */
    private List<DMFile> getDownloadFileData(DMFile path) {
        List<DMFile> fileItemList = new ArrayList<>();
        String lastPath = path.getPath();
        File fileRoot = new File(lastPath);

        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.getName().startsWith(".");
            }
        };
        File[] files = fileRoot.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                DMFile item;
                if (file.isDirectory()) {
                    item = new DMFile();
                    item.isDir = true;
                    item.mType = DMFileCategoryType.E_DIR_CATEGORY;
                } else {
                    item = new DMFile();
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.getName());
                }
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
     * Appends a fetched page to mFiles, hands mFiles to the adapter, and rebuilds the load-more
     * footer, the empty view and the listener notification from the result. Because it appends,
     * page 0 relies on fillDataToList having cleared mFiles first, and addFile passes a copy after
     * clearing.
     */
    private void refreshFileListView(final List<DMFile> files) {
        XLog.p("refreshFileListView:" + files.size());

        // Stops the swipe spinner for every result, including failures that arrive as empty lists.
        mRefreshLayout.setRefreshing(false);

        if (files != null) {
            if (mFiles != null) {
                mFiles.addAll(files);
            } else {
                mFiles = files;
            }
        } else {
            mFiles.clear();
        }

        mFileAdapter.setData(mFiles);

        // With no rows the load-more footer and handler are removed, so an empty folder shows only
        // the empty view.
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
                    // When no more pages remain, the footer becomes a summary counted over the
                    // adapter's rows: directories in the USB bucket are not counted, and every
                    // non-directory is. Example: 3 USB entries, 5 folders and 12 files give 5
                    // folders and 12 files. All, hidden-space and download types show both totals,
                    // the folder-only types show folders, categories show files.
                    if (hasMore) {
                        loadMoreView.setVisibility(View.GONE);
                    } else {
                        loadMoreView.setVisibility(View.VISIBLE);
                        loadMoreView.progressBar.setVisibility(View.GONE);
                        int DIR_COUNT = 0;
                        int FILE_COUNT = 0;
                        for (DMFile file : mFileAdapter.getDataSource()) {
                            if (file.isDir) {
                                if (file.mBucketId != 65533) {
                                    DIR_COUNT++;
                                }
                            } else {
                                FILE_COUNT++;
                            }
                        }

                        String tips = "";

                        if (mFileType == 0 || mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_DOWNLOAD) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), DIR_COUNT + "") + " ，"
                                    + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), FILE_COUNT + "");
                        } else if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), DIR_COUNT + "");
                        } else {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), FILE_COUNT + "");
                        }
                        loadMoreView.tvMsg.setText(tips);
                    }
                }
            });
        }

        if (mFiles != null && mFiles.size() != 0) {
            mEmptyLayout.setVisibility(View.GONE);

            // On page 0 a remembered row index beyond the new list falls back to 0; 40 with a
            // 25-row result becomes 0.
            if (mPageIndex == 0) {
                if (lastBrowseIndex < 0 || lastBrowseIndex >= files.size()) {
                    lastBrowseIndex = 0;
                }
            }

        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            TextView text = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);

            // Only the folder, download and hidden-space types set the empty text; other types
            // keep whatever the layout already shows.
            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                text.setText(R.string.DM_Remind_No_Subfolder);

            } else if (mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                text.setText(R.string.DM_Remind_Phone_Null);
            }
        }


        // The listener gets the mode, the current folder and only this page's rows, not all of
        // mFiles; category ordinals other than picture, video, music and book produce no
        // notification.
        if (mListener != null && mStackTrace.getLastBrowserRecordPath() != null) {

            if (mFileType == 0 || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_FOLDER ||
                    mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal() ||
                    mFileType == FILE_TYPE_HIDESPACE || mFileType==FILE_TYPE_HIDESPACE_FOLDER) {
                mListener.onDirStateChange(mState, mStackTrace.getLastBrowserRecordPath(), files);
            }
        }
    }



    /**
     * Replaces the rows of one page in mFiles with a refetched copy, keeping their place in the
     * list, then rebuilds the footer, empty view and notification as refreshFileListView does. It
     * returns untouched while mLoading is set, while the list is moving, or in mode 3, so a merge
     * never shifts rows under a finger or a multi-selection.
     */
    private void refreshCacheFileListView(final List<DMFile> files,int page) {
        XLog.p("refreshFileListView:" + files.size());

        if(mLoading || mRecyclerView.getScrollState()!=RecyclerView.SCROLL_STATE_IDLE || getMode()==3){
            return;
        }

        // Marking the page false before merging means it will not be refetched until another cache
        // run flags it again.
        pageCacheStatus.put(page,false);

        if(files != null &&  files.size()>0){

            if(mFiles != null  && mFiles.size()>0){

                // Rows are removed from the end backwards so removals do not shift indices still
                // to be checked; index ends at the smallest position that held the page, and the
                // new rows are inserted from there. Example: pages [0,0,1,1,2] and page 1 remove
                // positions 3 and 2, index is 2, and the new rows go in at 2. If no row had that
                // page, index stays 0 and the rows go to the front.
                int index=0;
                for(int i=mFiles.size()-1; i>=0; i--){
                    DMFile _dmFile=mFiles.get(i);
                    if(_dmFile.page==page){
                        mFiles.remove(_dmFile);
                        index=i;
                    }
                }
                for(int i=0;i<files.size();i++){
                    DMFile dmFile=files.get(i);
                    mFiles.add(index+i,dmFile);
                }
            }else{
                mFiles.addAll(files);
            }
        }else{
            // An empty refetch deletes that page's rows entirely.
            if(mFiles != null  && mFiles.size()>0){
                for(int i=mFiles.size()-1; i>=0; i--){
                    DMFile _dmFile=mFiles.get(i);
                    if(_dmFile.page==page){
                        mFiles.remove(_dmFile);
                    }
                }
            }
        }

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
                        loadMoreView.setVisibility(View.GONE);
                    } else {
                        loadMoreView.setVisibility(View.VISIBLE);
                        loadMoreView.progressBar.setVisibility(View.GONE);
                        int DIR_COUNT = 0;
                        int FILE_COUNT = 0;
                        for (DMFile file : mFileAdapter.getDataSource()) {
                            if (file.isDir) {
                                if (file.mBucketId != 65533) {
                                    DIR_COUNT++;
                                }
                            } else {
                                FILE_COUNT++;
                            }
                        }

                        String tips = "";

                        if (mFileType == 0 || mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_DOWNLOAD) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), DIR_COUNT + "") + " ，"
                                    + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), FILE_COUNT + "");
                        } else if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), DIR_COUNT + "");
                        } else {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), FILE_COUNT + "");
                        }
                        loadMoreView.tvMsg.setText(tips);
                    }
                }
            });
        }

        if (mFiles != null && mFiles.size() != 0) {
            mEmptyLayout.setVisibility(View.GONE);

            if (mPageIndex == 0) {
                if (lastBrowseIndex < 0 || lastBrowseIndex >= files.size()) {
                    lastBrowseIndex = 0;
                }
            }

        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            TextView text = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);

            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                text.setText(R.string.DM_Remind_No_Subfolder);

            } else if (mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                text.setText(R.string.DM_Remind_Phone_Null);
            }
        }


        if (mListener != null && mStackTrace.getLastBrowserRecordPath() != null) {

            if (mFileType == 0 || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_FOLDER ||
                    mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal() ||
                    mFileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal() ||
                    mFileType == FILE_TYPE_HIDESPACE || mFileType==FILE_TYPE_HIDESPACE_FOLDER) {
                mListener.onDirStateChange(mState, mStackTrace.getLastBrowserRecordPath(), files);
            }
        }
    }


    /**
     * Pushes the folder together with the current first visible row, loads its page 0 with the
     * loading view, resets the floating bar and scrolls to the top. It is ignored while a load
     * runs, and fillDataToList sets mLoading at once, so a second quick tap cannot push the same
     * folder twice.
     */
    public void gotoSubPage(DMFile item) {
        if(!mLoading) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                int firstVisiblePosition = linearManager.findFirstVisibleItemPosition();
                mStackTrace.addBrowserRecord(item, firstVisiblePosition);

                fillDataToList(true, 0);

                mRlSearchBar.setY(0);

                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }


    /**
     * True when there is a record below the current folder to go back to.
     */
    public boolean isCanToUpper() {
        return mStackTrace.size() > 1;
    }

    /**
     * Calls notifyItemChanged with each USB row's index in mFiles, leaving other rows as they are.
     */
    public void notifyItem() {
        if (mFiles != null) {
            for (int i = 0; i < mFiles.size(); i++) {
                DMFile item = mFiles.get(i);
                if (item.mBucketId == 65533) {
                    mFileAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * True when at least two records lie below the current folder.
     */
    public boolean isHadSubUpper() {
        return mStackTrace.size() > 2;
    }

    /**
     * Pops the current folder, remembers the row that was first visible when it was entered, and
     * reloads the parent from page 0. The bottom record is never popped, and nothing happens while
     * a load runs.
     */
    public void toUpperPath() {
        if (!mLoading) {
            if (mStackTrace.size() > 1) {
                BrowserRecord removeBrowse = mStackTrace.removeLastBrowserRecord();
                lastBrowseIndex = removeBrowse.mSelection;

                fillDataToList(true, 0);
            }
        }

    }

    /**
     * Unlike toUpperPath, this neither reloads nor checks mLoading, and it does nothing when only
     * one record remains.
     */
    public void removeUpperPath() {
        if (mStackTrace.size() > 1) {
            mStackTrace.removeUpBrowserRecord();
        }
    }

    /**
     * Goes back step levels with a single reload; index is the position that stays on top. With 5
     * records and step 2, index is 2, so two records are popped and 3 remain. Step 0 pops nothing
     * and just reloads. A step of 5 or more, or a negative step, gives an index outside the stack
     * and returns without loading.
     */
    public void toUpperPathByStep(int step) {
        if (!mLoading) {
            int index = mStackTrace.size() - step - 1;

            if (index < 0 || index >= mStackTrace.size()) {
                return;
            }

            while (mStackTrace.size() - 1 > index) {
                mStackTrace.removeLastBrowserRecord();
            }

            fillDataToList(true, 0);
        }
    }

    /**
     * Registers a player listener that redraws every row when the playing file changes or the play
     * state becomes 4, and returns the player's cookie for the caller to keep.
     */
    public long attachAodListener() {
        long cookie = AodPlayer.getInstance().attachListener(new MediaPlayerImpl.MusicPlayerListener() {
            @Override
            public void onProgressChanged(String filePath, int duration, int position) {

            }

            @Override
            public void onPlayStateChanged(int state) {
                XLog.p("pip onPlayStateChanged:" + state);
                if (state == 4) {
                    mFileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPlayFileChanged(String path) {
                XLog.p("pip onPlayFileChanged:" + path);
                mFileAdapter.notifyDataSetChanged();
            }
        });

        return cookie;
    }

    public void notifyDataSetChanged() {
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Callbacks to the host. begin is called only for loads that asked for a loading view, while
     * end is called after every load; onDirStateChange reports each page shown; clicks are
     * forwarded with the adapter position.
     */
    public interface DirViewStateChangeListener {
        void begin();

        void end();

        void onDirStateChange(int mode, DMFile cwd, List<DMFile> files);

        void onItemClick(int position, DMFile model, RecyclerView.ViewHolder holder);

        void onItemLongClick(int position, DMFile model, RecyclerView.ViewHolder holder);
    }

    /**
     * Puts the new row at the top and redraws through refreshFileListView, so the footer, empty
     * view and onDirStateChange follow; here the listener receives the whole list.
     */
    public void addFile(DMFile file) {
        if (mFileAdapter != null) {

            if (mFiles == null) {
                mFiles = new ArrayList<>();
            }
            mFiles.add(0, file);
            // refreshFileListView appends to mFiles, so hand it a copy and start from empty
            List<DMFile> files = new ArrayList<>(mFiles);
            mFiles.clear();
            refreshFileListView(files);
        }

    }

    /**
     * Removes by equals and updates only the adapter and the empty view; the footer and the
     * listener are not touched.
     */
    public void removeFile(DMFile file) {
        if (mFileAdapter != null && mFiles != null) {
            mFiles.remove(file);
            mFileAdapter.setData(mFiles);

            if (mFiles == null || mFiles.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Removes each given row by equals. When the list becomes empty, refreshFileListView runs with
     * mFiles itself, which is empty, to show the empty view and notify the listener; otherwise
     * useDefLoadMoreView is called and the empty view hidden. The floating search bar is reset to
     * y = 0 in both cases.
     */
    public void removeFile(List<DMFile> files) {
        if (mFileAdapter != null && mFiles != null) {

            for (DMFile file : files) {
                mFiles.remove(file);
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


            mRlSearchBar.setY(0);

        }

    }

    /**
     * Replaces the first row equal to srcPath with desPath in place; a row not in the list is
     * ignored.
     */
    public void updateFile(DMFile srcPath, DMFile desPath) {
        if (mFileAdapter != null && mFiles != null) {
            int index = mFiles.indexOf(srcPath);
            if (index != -1) {
                mFiles.set(index, desPath);
                mFileAdapter.setData(mFiles);
            }
        }
    }

    /**
     * files and updates are parallel lists: updates.get(i) replaces files.get(i), so updates must
     * be at least as long as files. Rows that are not found are skipped, and the adapter is reset
     * once at the end.
     */
    public void updateFile(List<DMFile> files, List<DMFile> updates) {
        if (mFileAdapter != null && mFiles != null) {
            for (int i = 0; i < files.size(); i++) {
                DMFile file = files.get(i);
                int index = mFiles.indexOf(file);
                if (index != -1) {
                    mFiles.set(index, updates.get(i));
                }
            }

            mFileAdapter.setData(mFiles);
        }
    }


    /**
     * Returns the live stack, so changes a caller makes to it take effect on the next fetch.
     */
    public BrowserStack getStackTrace() {
        return mStackTrace;
    }
}
