/*
 * Shows a paged, refreshable list of files for one storage directory or one file category, and
 * keeps a stack of browsed directories for moving into and out of folders. Loading always goes
 * through fillDataToList, which picks a source from mFileType: the hide-space service callback, a
 * local directory read for downloads, or storage-service directory or category paging on an IO
 * thread. Each result is handed to refreshFileListView, which appends it to mFiles and then
 * updates the adapter, the empty view, the load-more footer and the listener. gotoSubPage,
 * toUpperPath and toUpperPathByStep push or pop records on mStackTrace and reload page 0. All
 * three do nothing while mLoading is set. switchMode forwards the selection mode to the adapter
 * and clears selection, and a floating search bar slides with the scroll distance.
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
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.Constant;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.USBFileAdapter;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FileAlbumEvent;
import com.zenribex.nas.event.HideSpaceReloginEvent;
import com.zenribex.nas.event.SearchEvent;
import com.zenribex.nas.event.USBTaskNumEvent;
import com.zenribex.nas.filemanager.BrowserRecord;
import com.zenribex.nas.filemanager.BrowserStack;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.ViewUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用于各种文件类型选择时显示的文件列表
 *
 */
public class USBFileExploreView extends FrameLayout implements IFileExplorer {
    /**
     * Shown in place of the list whenever no rows are loaded, with a message chosen by file type.
     */
    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;

    @BindView(R.id.recyclerView)
    XRecyclerView mRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Floating search bar outside the list; the scroll listener keeps its Y between
     * -mSuspensionHeight and 0, so scrolling slides it out and back.
     */
    @BindView(R.id.layout_search)
    RelativeLayout mRlSearchBar;
    /**
     * Holds the rows shown and the selection mode pushed by switchMode; row clicks reach mListener
     * through its item callback.
     */
    private USBFileAdapter mFileAdapter;

    private Context mContext;

    /**
     * Also read by getVideoFrames to find which rows are on screen.
     */
    LinearLayoutManager layoutManager;
    /**
     * Rows from every page loaded so far for the current path; a load of page 0 sets it to null so
     * that the arriving result replaces it instead of being appended.
     */
    private List<DMFile> mFiles;
    private int mCurrentPosition = 0;

    /**
     * 0 means directory browsing through the storage service, the FILE_TYPE_* constants choose the
     * special modes, and any other value is read as a DMFileCategoryType ordinal for category
     * listing.
     */
    private int mFileType = 0;

    public final static int FILE_TYPE_FOLDER = 10;
    public final static int FILE_TYPE_DOWNLOAD = 20;
    public final static int FILE_TYPE_HIDESPACE = 30;
    public final static int FILE_TYPE_HIDESPACE_FOLDER = 40; //隐藏空间 只显示文件夹

    /**
     * Mode set by switchMode; value 3 disables pull-to-refresh and ignores the public-folder
     * header, and pull-to-refresh sets it back to 1.
     */
    private int mState = 1;
    /**
     * The last record is the directory being shown; each record also keeps the first visible
     * position of the list at the moment it was pushed.
     */
    private BrowserStack mStackTrace = new BrowserStack();

    /**
     * header is the in-list search bar, header_public is the shortcut row into the public bucket,
     * and header_album is the row that posts FileAlbumEvent.
     */
    private View header;  // search view
    private View header_album;
    private View header_public;
    private int mHeaderPosition = 0;

    private DirViewStateChangeListener mListener;

    /**
     * Zero-based index of the last page, from the total count: 2500 files with PAGE_FILES 1000
     * give (2500 - 1) / 1000 = 2, so pages 0 to 2; a total of 0 gives -1 / 1000, which Java
     * truncates to 0.
     */
    private int MAX_PAGE = 0;
    private int PAGE_FILES = 1000;
    /**
     * Page most recently requested; refreshFileListView only re-clamps lastBrowseIndex when this
     * is 0.
     */
    private int mPageIndex = 0;

    /**
     * Set at the start of fillDataToList and cleared when a result or an error arrives; navigation
     * methods return early while it is true.
     */
    private boolean mLoading = false;

    private CustomLoadMoreFooter loadMoreView;

    /**
     * Search bar height, re-read at each scroll state change, used as the limit of how far the bar
     * slides up.
     */
    private int mSuspensionHeight;


    public USBFileExploreView(@NonNull Context context) {
        this(context, null);
    }

    public USBFileExploreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mContext is stored before initView because initView uses it right away; the click handlers
     * cast it to Activity, so the view must be created with an Activity context.
     */
    public USBFileExploreView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Inflates the layout without a parent, binds the fields, wires the adapter and the listeners,
     * prepares the three header views, and only then attaches the layout with addView.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.layout_file_explore_view, null);
        // Binding against the inflated tree before it is attached is what lets mRefreshLayout,
        // mRecyclerView and mRlSearchBar be used in the rest of this method.
        ButterKnife.bind(this, v);
        loadMoreView = new CustomLoadMoreFooter(mContext);
        mFileAdapter = new USBFileAdapter(mContext);
        mFileAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                if (mListener != null) {
                    FileOperationHelper.recyclerView = mRecyclerView;

                    // Adapter positions exclude list headers, so the header count is added to find
                    // the row's view in the layout manager.
                    View v = mRecyclerView.getLayoutManager().findViewByPosition(position + mRecyclerView.getHeaderCount());
                    View picImageView = v.findViewById(R.id.iv_icon);
                    FileOperationHelper.recentDataView.clear();
                    // The icon's on-screen rectangle is stored in static FileOperationHelper
                    // fields for the screen opened by the click; the Activity cast needs an
                    // Activity context.
                    FileOperationHelper.imageDataRect = ViewUtil.getViewRect((Activity) mContext, picImageView, false);
                    mListener.onItemClick(position, model, holder);
                    // Remembered so refreshFileListView can clamp it against the next first page.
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
        // Pull-to-refresh returns to page 0 and mode 1, posts EditStateEvent(false) to end
        // editing, and reloads without asking the listener to show its loading view.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
        // XRecyclerView supplies the next page number, bounded by the last setPage call; that page
        // is loaded and appended to mFiles.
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


        // In-list search bar; its two handlers do the same work as those wired on mRlSearchBar
        // further down.
        header = LayoutInflater.from(mContext).inflate(R.layout.fw_search_bar, null);
        View txSearch = header.findViewById(R.id.tx_search);
        txSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new SearchEvent(getCurrentPath(), false));
            }
        });

        View vVoiceIcon = header.findViewById(R.id.search_voice);
        vVoiceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice search needs RECORD_AUDIO at run time; on grant SearchEvent is posted with
                // true, otherwise a toast is shown and nothing is posted.
                RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                rxPermissions
                        .request("android.permission.RECORD_AUDIO")
                        .subscribe(new Action1<Boolean>() {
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

        // Clicking builds a directory record for "/" in the public bucket and opens it through
        // gotoSubPage; onNext adds this header only at the root of the client bucket.
        header_public = LayoutInflater.from(mContext).inflate(R.layout.item_public_hide, null);

        header_public.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState != 3) {
                    DMFile dmFile = new DMFile();
                    dmFile.mLastModify = System.currentTimeMillis();
                    dmFile.mName = mContext.getString(R.string.DM_All_Folder_Public);
                    dmFile.mPath = "/";
                    dmFile.mBucketId = App.getInstance().getPublicUid();
                    dmFile.isDir = true;
                    gotoSubPage(dmFile);
                }
            }
        });

        // 相册样式 header
        header_album = LayoutInflater.from(mContext).inflate(R.layout.item_switch_album, null);
        header_album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new FileAlbumEvent());
            }
        });


        // Attached last, after every bound view has been configured.
        addView(v);

        mRlSearchBar.findViewById(R.id.tx_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new SearchEvent(getCurrentPath(), false));
            }
        });

        mRlSearchBar.findViewById(R.id.search_voice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                rxPermissions
                        .request("android.permission.RECORD_AUDIO")
                        .subscribe(new Action1<Boolean>() {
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
        // While the list is dragged or settling, video frame extraction is cancelled; once it
        // stops, frames are requested for the visible rows only. The same listener slides the
        // floating search bar.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrollFlag = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mSuspensionHeight = mRlSearchBar.getHeight();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    scrollFlag = true;
                    mFileAdapter.cancelGetVideoFrame();
                } else {
                    scrollFlag = false;
                    getVideoFrames();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollFlag) {
                    // Example with height 120 and the bar at -50: dy = -30 gives 30 + (-50) = -20,
                    // so Y becomes -20; dy = 80 gives |-50 - 80| = 130 ≥ 120, so Y is clamped to
                    // -120.
                    float cur_y = mRlSearchBar.getY();
                    if (dy < 0) {
                        if (cur_y >= 0) {
                            mRlSearchBar.setY(0);
                        } else {
                            if (Math.abs(dy) + cur_y >= 0) {
                                mRlSearchBar.setY(0);
                            } else {
                                mRlSearchBar.setY(Math.abs(dy) + cur_y);
                            }

                        }
                    } else if (dy > 0) {
                        if (cur_y <= -mSuspensionHeight) {
                            mRlSearchBar.setY(-mSuspensionHeight);
                        } else {
                            if (Math.abs(cur_y - dy) >= mSuspensionHeight) {
                                mRlSearchBar.setY(-mSuspensionHeight);
                            } else {
                                mRlSearchBar.setY(cur_y - dy);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Walks the visible positions: a row whose path already has a cached frame is rebound, and an
     * uncached video row gets an extraction request; the loop stops at the end of mFiles.
     */
    private void getVideoFrames() {
        if (mFiles == null)
            return;
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        for (int i = firstPosition; i <= lastPosition; i++) {
            if (i >= mFiles.size())
                break;
            if (mFileAdapter.videoFrame.containsKey(mFiles.get(i).getPath())) {
                mFileAdapter.notifyItemChanged(i);
            } else {
                if (mFiles.get(i).mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    mFileAdapter.getVideoFrame(mFiles.get(i), i);
                }
            }
        }
    }


    /**
     * Removes only the in-list search header; the floating bar keeps its visibility.
     */
    public void setVisibleHeader() {
        mRecyclerView.removeHeaderView(header);
    }


    /**
     * Folder, download and hide-space modes hide both search bars, while hide-space-folder and
     * category modes keep them. Call it before loading, since fillDataToList branches on
     * mFileType.
     */
    public void setFileType(int fileType) {
        mFileType = fileType;
        if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
            mRecyclerView.removeHeaderView(header);
            mRlSearchBar.setVisibility(GONE);
        }
    }

    public void callCancelGetVideoFrame() {
        mFileAdapter.cancelGetVideoFrame();
    }

    public int getFileType() {
        return mFileType;
    }


    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addDirViewStateChangeListener(DirViewStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public int getMode() {
        return mState;
    }

    /**
     * Every mode change clears the selection of all loaded rows and rebinds every row, so
     * selections never carry across modes.
     */
    @Override
    public void switchMode(int mode) {
        mState = mode;
        if (mState == 3) {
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
        FileOperationHelper.getInstance().selectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    @Override
    public void unselectAll() {
        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    public List<DMFile> getAllFiles() {
        return mFiles;
    }

    /**
     * Returns a new list, empty when nothing has been loaded.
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
     * Pushes the record with position 0; when a record exists, reloadItems uses it instead of
     * building a default root.
     */
    public void setRootPath(DMFile path) {
        mStackTrace.addBrowserRecord(path, 0);
    }

    /**
     * With an empty stack a default root is pushed by type: the download path, "/" in the
     * hide-space bucket, or "/" in the client bucket. Page 0 is then loaded with the listener's
     * loading view.
     */
    @Override
    public void reloadItems() {
        XLog.p("reloadItems");
        DMFile rootPath = mStackTrace.getLastBrowserRecordPath();
        if (rootPath == null) {
            DMFile dmFile = new DMFile();
            dmFile.isDir = true;

            if (mFileType == FILE_TYPE_DOWNLOAD) {
                dmFile.mPath = FileOperationHelper.getInstance().getDownloadPath();
            } else if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                dmFile.mPath = "/";
                dmFile.mBucketId = App.getInstance().getHideSpaceUid();
            } else {
                dmFile.mPath = "/";
                dmFile.mBucketId = App.getInstance().getClientUid();
            }

            mStackTrace.addBrowserRecord(dmFile, 0);
        }

        fillDataToList(true, 0);
    }

    @Override
    public DMFile getCurrentPath() {
        return mStackTrace.getLastBrowserRecordPath();
    }

    /**
     * Unlike reloadItems, the default root here is "/" in the client bucket for every file type.
     */
    @Override
    public void reloadItemsSilently() {
        XLog.p("reloadItemsSilently");
        DMFile rootPath = mStackTrace.getLastBrowserRecordPath();
        if (rootPath == null) {
            DMFile dmFile = new DMFile();
            dmFile.mPath = "/";
            dmFile.mBucketId = App.getInstance().getClientUid();
            dmFile.isDir = true;

            mStackTrace.addBrowserRecord(dmFile, 0);
        }
        fillDataToList(true, 0);
    }

    /**
     * Page 0 clears mFiles so its result replaces the list, and later pages append. curPath is
     * read once and used by the callbacks below even if the stack changes meanwhile.
     */
    public void fillDataToList(boolean showLoadingView, int pageIndex) {
        BusProvider.getBus().post(new USBTaskNumEvent());
        mLoading = true;
        XLog.p("file fillDataToList");
        if (pageIndex == 0)
            mFiles = null;
        mPageIndex = pageIndex;
        DMFile curPath = mStackTrace.getLastBrowserRecordPath();
        XLog.p("liu cur:"+curPath.getPath());
        if (showLoadingView && mListener != null) {
            mListener.begin();
        }

        // Hide-space listing goes through a callback rather than the Rx chain, and returns before
        // it; the offset is PAGE_FILES * pageIndex.
        if (mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
            App.getInstance().getDeviceUser().getStorageService().getHideSpace().getFilePage(curPath, PAGE_FILES * pageIndex, PAGE_FILES, App.getInstance().getSortType(), new IHideSpace.HideSpaceFilePageListener() {
                @Override
                public void onGetSuccess(DMFilePage listResult) {
                    List<DMFile> mPathList = new ArrayList<>();
                    MAX_PAGE = 0;
                    if (listResult == null || listResult.getFiles() == null) {
                        mPathList = new ArrayList<>();
                    } else {
                        // MAX_PAGE comes from the total count before folder-only filtering, so a
                        // folder-only page can hold fewer than PAGE_FILES rows and still have
                        // pages after it.
                        MAX_PAGE = (listResult.getTotalCount() - 1) / PAGE_FILES;
                        if (mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                            List<DMFile> listFiles = listResult.getFiles();
                            List<DMFile> tempList=new ArrayList<>();
                            for (DMFile item : listFiles) {
                                if (item.isDir) {
                                    tempList.add(item);
                                }
                            }
                            mPathList = tempList;
                        } else {
                            mPathList.addAll(listResult.getFiles());
                        }
                    }
                    // Tells XRecyclerView the current and last page so it can decide whether to
                    // offer more.
                    mRecyclerView.setPage(pageIndex, MAX_PAGE);
                    if (mListener != null)
                        mListener.end();
                    // The album header is never shown for hide-space listings.
                    mRecyclerView.removeHeaderView(header_album);

                    refreshFileListView(mPathList);
                    mLoading = false;
                }

                @Override
                public void onGetFailed(int err) {
                    Logger.d("获取隐藏空间文件列表失败：" + err);
                    // An unauthorized error posts HideSpaceReloginEvent; any failure still shows
                    // an empty list and clears mLoading.
                    if (err == Constant.DM_ERROR_HIDE_SPACE_UNAUTHORIZED) {
                        BusProvider.getBus().post(new HideSpaceReloginEvent());
                    }


                    List<DMFile> mPathList = new ArrayList<>();
                    if (mListener != null)
                        mListener.end();
                    mRecyclerView.removeHeaderView(header_album);

                    refreshFileListView(mPathList);
                    mLoading = false;
                }
            });
            return;
        }

        // Every other type is read on an IO thread, passed through the map below, and delivered on
        // the main thread.
        Observable.fromCallable(new Callable<List<DMFile>>() {
            @Override
            public List<DMFile> call() throws Exception {
                List<DMFile> mPathList = new ArrayList<>();
                // Downloads are a local directory read in one pass, name-sorted when there is more
                // than one entry; MAX_PAGE is not changed.
                if (mFileType == FILE_TYPE_DOWNLOAD) {
                    mPathList = getDownloadFileData(curPath);
                    if (mPathList != null && mPathList.size() > 1) {
                        FileUtil.sortFileListByName(mPathList);
                    }
                } else {
                    DMFilePageResult listResult = null;
                    // Directory browsing; with no device user the list stays empty.
                    if (mFileType == 0) {
                        if (App.getInstance().getDeviceUser() != null) {
                            listResult = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            DMFilePage page;
                            if (listResult == null || listResult.getFilePage() == null) {
                                mPathList = new ArrayList<>();
                            } else {
                                page = listResult.getFilePage();
                                if (page.getFiles() != null)
                                    mPathList.addAll(page.getFiles());
                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }
                    } else {
                        // Folder mode keeps only directories and does not update MAX_PAGE, so the
                        // value from an earlier load stays in effect.
                        if (mFileType == FILE_TYPE_FOLDER) {
                            listResult = App.getInstance().getDeviceUser().getStorageService().getFilePage(curPath, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            if (listResult == null || listResult.getFilePage() == null || listResult.getFilePage().getFiles() == null) {
                                mPathList = new ArrayList<>();
                            } else {
                                for (DMFile item : listResult.getFilePage().getFiles()) {
                                    if (item.isDir) {
                                        mPathList.add(item);
                                    }
                                }
                            }
                        } else {
                            // Category mode turns mFileType back into a DMFileCategoryType by
                            // ordinal and pages through that category across storage, without
                            // using curPath.
                            DMFileCategoryType cType = DMFileTypeUtil.getFileCategoryTypeByOrdinal(mFileType);
                            System.out.println("zz pageIndex:" + pageIndex);
                            System.out.println("zz PAGE_FILES:" + PAGE_FILES);
                            List<DMFileCategoryType> typeList = new ArrayList<>();
                            typeList.add(cType);


                            listResult = App.getInstance().getDeviceUser().getStorageService().getFileTypePage(typeList, pageIndex * PAGE_FILES, PAGE_FILES, App.getInstance().getSortType());
                            DMFilePage page;
                            if (listResult == null || listResult.getFilePage() == null) {
                                mPathList = new ArrayList<>();
                            } else {
                                page = listResult.getFilePage();
                                if (page.getFiles() != null)
                                    mPathList.addAll(page.getFiles());
                                MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                            }
                        }

                    }


                }
                return mPathList;
            }
        }).map(new Func1<List<DMFile>, List<DMFile>>() {
            @Override
            public List<DMFile> call(List<DMFile> DMFiles) {
                List<DMFile> pathList;
                // At "/" on page 0, the USB entries from the native call go in front of the
                // storage results; later pages and other paths pass through unchanged.
                if ("/".equals(curPath.mPath) && pageIndex == 0) {

                    pathList = new ArrayList<>();
                    DMFile[] dmFileList = DMNativeAPIs.getInstance().nativeGetUsbInfoList();
                    if (dmFileList != null) {
                        for (DMFile dmFile : dmFileList) {
                            pathList.add(dmFile);
                        }
                    }
                    pathList.addAll(DMFiles);


                } else {
                    pathList = DMFiles;
                }
                return pathList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<DMFile>>() {
            @Override
            public void onCompleted() {

            }

            // Stops the load-more and refresh indicators, ends the listener's loading state and
            // clears mLoading; mFiles stays as fillDataToList left it.
            @Override
            public void onError(Throwable e) {
                XLog.p("fillDataToList error:" + e);
                mRecyclerView.loadMoreCompleted();
                if (mListener != null)
                    mListener.end();
                mRefreshLayout.setRefreshing(false);
                mLoading = false;
            }

            @Override
            public void onNext(List<DMFile> pathList) {
                mRecyclerView.setPage(pageIndex, MAX_PAGE);
                // Directory and folder modes show the public shortcut only at the client-bucket
                // root; picture category shows the album header when any row exists; every other
                // type removes the album header.
                if (mFileType == FILE_TYPE_FOLDER || mFileType == 0) {
                    if (curPath.getPath().equals("/") && curPath.mBucketId == App.getInstance().getClientUid()) {
                        mRecyclerView.addHeaderView(header_public);
                    } else {
                        mRecyclerView.removeHeaderView(header_public);
                    }
                }

                // 相册样式 header
                else if (mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {
                    if ((mFiles != null && mFiles.size() > 0) || (pathList != null && pathList.size() > 0)) {
                        mRecyclerView.addHeaderView(header_album);
                    } else {
                        mRecyclerView.removeHeaderView(header_album);
                    }
                } else {
                    mRecyclerView.removeHeaderView(header_album);
                }

                if (mListener != null)
                    mListener.end();
                XLog.p("loadend refreshFileListView");
                refreshFileListView(pathList);
                mLoading = false;

            }
        });
    }

    private int lastBrowseIndex;

    /**
     * Lists the children of the local path, skipping names that start with "." and building a
     * local DMFile for each one; when listFiles returns null, for example because the path is not
     * a readable directory, the list is empty.
     */
    private List<DMFile> getDownloadFileData(DMFile mRootPath) {
        List<DMFile> dmFileItems = new ArrayList<>();
        String childpath = mRootPath.getPath();
        File file = new File(childpath);

        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.getName().startsWith(".");
            }
        };
        File[] listFiles = file.listFiles(filter);

        if (listFiles != null) {
            DMFile dmFileItem;
            for (File chile : listFiles) {

                if (chile.isDirectory()) {
                    dmFileItem = new DMFile();
                    dmFileItem.isDir = true;
                    dmFileItem.mType = DMFileCategoryType.E_DIR_CATEGORY;

                } else {
                    dmFileItem = new DMFile();
                    dmFileItem.mType = DMFileTypeUtil.getFileCategoryTypeByName(chile.getName());
                }
                dmFileItem.mLastModify = chile.lastModified();
                dmFileItem.mPath = chile.getAbsolutePath();
                dmFileItem.mSize = chile.length();
                dmFileItem.mName = chile.getName();
                dmFileItem.mLocation = DMFile.LOCATION_LOCAL;
                dmFileItems.add(dmFileItem);
            }
        }
        return dmFileItems;
    }


    /**
     * Appends pathList to mFiles, or adopts pathList as mFiles when it is null, so a caller that
     * wants replacement must null mFiles first. After adoption both names refer to the same list.
     */
    private void refreshFileListView(List<DMFile> pathList) {
        XLog.p("refreshFileListView:" + pathList.size());
        mRefreshLayout.setRefreshing(false);
        if (pathList != null) {
            if (mFiles != null) {
                mFiles.addAll(pathList);
            } else {
                mFiles = pathList;
            }
        } else {
            mFiles = null;
        }
        mFileAdapter.setData(mFiles);
        // The load-more footer is only attached when there are rows, so an empty list shows no
        // footer.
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
                        for (DMFile dmFile : mFileAdapter.getDataSource()) {
                            if (dmFile.isDir) {
                                DIR_COUNT++;
                            } else {
                                FILE_COUNT++;
                            }
                        }
                        String tips = "";
                        if (mFileType == 0 || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_HIDESPACE) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), "" + DIR_COUNT) + " ，" + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), "" + FILE_COUNT);
                        } else if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Folder), "" + DIR_COUNT);
                        } else {
                            tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_File), "" + FILE_COUNT);
                        }

                        if ("/".equals(getCurrentPath().getPath())) {
                            tips = "";
                        }

                        loadMoreView.tvMsg.setText(tips);
                    }
                }
            });
        }
        if (mFiles == null || mFiles.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            TextView emptyTextView = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);
            if (mFileType == FILE_TYPE_FOLDER || mFileType == FILE_TYPE_HIDESPACE_FOLDER) {
                emptyTextView.setText(R.string.DM_Remind_No_Subfolder);
            } else {
                emptyTextView.setText(R.string.DM_Remind_Phone_Null);
            }
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            // On a first page, a remembered index outside 0 to size - 1 is reset to 0.
            if (mPageIndex == 0) {
                if (lastBrowseIndex < 0 || lastBrowseIndex >= pathList.size()) {
                    lastBrowseIndex = 0;
                }
            }
        }
        // The listener gets this batch only, not all of mFiles, and only for the listed types:
        // every FILE_TYPE_* constant, directory browsing and four categories.
        if (mListener != null && mStackTrace.getLastBrowserRecordPath() != null && (mFileType == 0 || mFileType == FILE_TYPE_DOWNLOAD || mFileType == FILE_TYPE_FOLDER
                || mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal() || mFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() || mFileType == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal() || mFileType == DMFileCategoryType.E_BOOK_CATEGORY.ordinal() || mFileType == FILE_TYPE_HIDESPACE || mFileType == FILE_TYPE_HIDESPACE_FOLDER)) {
            mListener.onDirStateChange(mState, mStackTrace.getLastBrowserRecordPath(), pathList);


        }
    }

    /**
     * The record for the folder being opened stores the current first visible position; popping it
     * later hands that position back through lastBrowseIndex. Nothing happens unless the layout
     * manager is linear.
     */
    public void gotoSubPage(DMFile item) {
        //正在加载时不能进行下一步操作
        if (mLoading) {
            return;
        }

        callCancelGetVideoFrame();

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            int position = linearManager.findFirstVisibleItemPosition();
            mStackTrace.addBrowserRecord(item, position);
            fillDataToList(true, 0);
            // A new folder starts at the top, so the bar is shown again and the list is scrolled
            // back up.
            mRlSearchBar.setY(0);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * True when a record sits above the root, so going up is possible.
     */
    public boolean isCanToUpper() {
        if (mStackTrace.size() > 1) {
            return true;
        }

        return false;
    }

    public int UpperNum() {
        return mStackTrace.size();
    }


    /**
     * True when at least two levels sit above the root.
     */
    public boolean isHadSubUpper() {
        if (mStackTrace.size() > 2) {
            return true;
        }

        return false;
    }


    /**
     * Pops the current folder and reloads page 0 of its parent; the removed record's stored
     * position goes into lastBrowseIndex.
     */
    public void toUpperPath() {
        if (mLoading)
            return;
        callCancelGetVideoFrame();

        if (mStackTrace.size() > 1) {
            BrowserRecord record = mStackTrace.removeLastBrowserRecord();

            lastBrowseIndex = record.mSelection;

            fillDataToList(true, 0);
        }
    }

    /**
     * Acts only when more than one record exists and does not reload the list.
     */
    public void removeUpperPath() {
        if (mStackTrace.size() > 1) {
            mStackTrace.removeUpBrowserRecord();
        }
    }

    /**
     * Example: with 5 records and step 2, index is 2, records are popped until 3 remain, then page
     * 0 reloads. A step of 0 pops nothing but still reloads, and a step of size or more returns
     * without change.
     */
    public void toUpperPathByStep(int step) {
        if (mLoading)
            return;
        int index = mStackTrace.size() - step - 1;
        if (index < 0 || index >= mStackTrace.size()) {
            return;
        }
        // 退回到目标层级
        while (mStackTrace.size() - 1 > index) {
            mStackTrace.removeLastBrowserRecord();
        }
        fillDataToList(true, 0);
    }

    /**
     * Rebinds all rows when the playing file changes or the play state equals 4, and returns what
     * AodPlayer.attachListener returns.
     */
    public long attachAodListener() {
        MediaPlayerImpl.MusicPlayerListener listen = new MediaPlayerImpl.MusicPlayerListener() {
            @Override
            public void onProgressChanged(String path, int totalDuration, int currentDuration) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                XLog.p("mumu onPlayStateChanged:" + playState);
                if (playState == 4) {
                    mFileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPlayFileChanged(String filePath) {
                XLog.p("mumu onPlayFileChanged:" + filePath);
                mFileAdapter.notifyDataSetChanged();
            }
        };
        return AodPlayer.getInstance().attachListener(listen);
    }

    public void notifyDataSetChanged() {
        mFileAdapter.notifyDataSetChanged();
    }


    /**
     * Inserts at the top, then sets mFiles to null before the call so refreshFileListView adopts
     * the list instead of appending it to itself and doubling every row.
     */
    public void addFile(DMFile dmFile) {
        if (mFileAdapter != null) {
            if (mFiles == null) {
                mFiles = new ArrayList<>();
            }
            mFiles.add(0, dmFile);
            List<DMFile> files = mFiles;
            mFiles = null;
            refreshFileListView(files);
        }
    }


    /**
     * Matches by DMFile equality and only updates rows and the empty view; the footer and listener
     * are not touched.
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
     * When the last row goes, refreshFileListView runs to show the empty view and notify the
     * listener; otherwise the default load-more view returns and the bar resets to 0.
     */
    public void removeFile(List<DMFile> dmFileList) {
        if (mFileAdapter != null && mFiles != null) {
            for (DMFile dmFile : dmFileList) {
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

            mRlSearchBar.setY(0);
        }
    }

    /**
     * Replaces the matching row in place; no-op when the old file is not loaded.
     */
    public void updateFile(DMFile oldDMFile, DMFile newDMFile) {
        if (mFileAdapter != null && mFiles != null) {
            int index = mFiles.indexOf(oldDMFile);
            if (index != -1) {
                mFiles.set(index, newDMFile);
                mFileAdapter.setData(mFiles);
            }
        }
    }

    /**
     * The two lists are paired by index, so newList must be at least as long as oldList; old
     * entries that are not loaded are skipped.
     */
    public void updateFile(List<DMFile> oldList, List<DMFile> newList) {
        if (mFileAdapter != null && mFiles != null) {
            // 找到对应的 index
            for (int i = 0; i < oldList.size(); i++) {
                DMFile dmFile = oldList.get(i);
                int index = mFiles.indexOf(dmFile);
                if (index != -1) {
                    mFiles.set(index, newList.get(i));
                }
            }
            mFileAdapter.setData(mFiles);
        }
    }

    public BrowserStack getStackTrace() {
        return mStackTrace;
    }

    /**
     * begin and end bracket a load that asked for the loading view, though end is called after
     * every load; onDirStateChange reports the mode, the current directory and the batch just
     * loaded.
     */
    public interface DirViewStateChangeListener {
        void begin();

        void end();

        void onItemClick(int index, DMFile dmFile, RecyclerView.ViewHolder holder);

        void onItemLongClick(int index, DMFile dmFile, RecyclerView.ViewHolder holder);

        void onDirStateChange(int state, DMFile dmFile, List<DMFile> subItems);
    }
}
