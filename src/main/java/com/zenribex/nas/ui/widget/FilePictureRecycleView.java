/*
 * Shows media files in a grid of day groups inside a FrameLayout and loads them a page at a time.
 * The name of the album path picks the source: the device storage or face service, the phone's
 * MediaStore, or static lists held by two fragments. Each load adds to the flat list mFiles, sorts
 * it by time and splits it into one PicGroup per day. It then works out which grid row holds each
 * group title and which group owns each row, and hands groups, positions and files to the adapter.
 * Cache events reload the visible pages in place; removals and renames change mFiles and rebuild
 * the groups. setAlbumPath must come before any load, because every branch reads the album name.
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
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.droidlover.xrecyclerview.LoadMoreUIHandler;
import cn.droidlover.xrecyclerview.XRecyclerView;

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
import com.zenribex.nas.adapter.FilePictureRecycleAdapter;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.ui.fragment.AlbumDateFragment;
import com.zenribex.nas.ui.fragment.UploadPictureFragment;
import com.zenribex.nas.ui.widget.dragselect.DragSelectTouchListener;
import com.zenribex.nas.ui.widget.dragselect.DragSelectionProcessor;
import com.zenribex.nas.ui.widget.quickscroll.QuickScroll;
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

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FilePictureRecycleView extends FrameLayout implements IFileExplorer {

    /**
     * Day value passed only to the date-based PART_PIC page query and cache check.
     */
    private int date;
    private FilePictureRecycleAdapter mPicAdapter;
    /**
     * Flat list of every file loaded so far, across pages. It is null until the first load and set
     * back to null when page 0 is requested. Loads, cache reloads, removals and updates all change
     * it.
     */
    private List<DMFile> mFiles;

    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;

    /**
     * Its name picks the data source in every load and cache method; any other name is treated as
     * a device album and queried by path.
     */
    private DMFile mAlbumPath;

    private Context mContext;
    private GridLayoutManager glm;

    /**
     * Position inside its day group of the file last swapped by the single-file updateFile; with
     * updateDataGroupId it locates the row to redraw.
     */
    private int indexInGroupId;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.picView)
    XRecyclerView picView;
    @BindView(R.id.quickscroll)
    QuickScroll quickScroll;

    /**
     * Adapter row of each group's title, rebuilt by calculateTitlePos after every regrouping.
     */
    private List titlePosList;
    /**
     * One entry per adapter row, title rows included, holding the index of the group that row
     * belongs to.
     */
    private List allDataInRecyclePos;

    private OnPictureViewListener mListener;

    private DragSelectionProcessor mDragSelectionProcessor;

    private DragSelectTouchListener mDragSelectTouchListener;
    /**
     * Mode set by switchMode, starting at 1. Mode 3 turns off pull-to-refresh, blocks cache
     * reloads and is the only mode in which drag selection reports onDragSelectChange.
     */
    private int mState = 1;

    /**
     * Callbacks to the host screen. begin is sent only when fillDataToList is asked to show
     * loading; end follows each completed or failed load.
     */
    public interface OnPictureViewListener {

        /**
         * dataResource is the whole mFiles list, so the receiver can step through every loaded
         * file and not only one day.
         */
        void onItemClick(DMFile file, int pos1, int pos2, List<DMFile> dataResource);

        /**
         * list is the day group holding the file, taken from tmp at index pos1.
         */
        void onItemChecked(DMFile file, int pos1, int pos2, List<DMFile> list);

        /**
         * srcPos is the flat row index that drag selection starts from.
         */
        void onItemLongClick(DMFile file, int pos1, int pos2, int srcPos);

        void onGroupChecked(PicGroup group);

        void onDragSelectChange();

        void begin();

        void end();

    }

    /**
     * Total file count last reported by a page result, returned by getTotalCount.
     */
    private long mTotalCount;
    /**
     * Index of the last page that holds files. It is passed to picView.setPage, which decides
     * whether more pages can load; 0 means a single page.
     */
    private int MAX_PAGE = 0;
    /**
     * A page's offset is index times this size, so page 2 asks for files 2000 to 2999.
     */
    private int PAGE_FILES = 100 * 10; // 文件分页一页的内容
    /**
     * Page most recently asked for; a cache reload marks this page in pageCacheStatus when it
     * finishes.
     */
    private int mPageIndex = 0;

    /**
     * Index of the group where updateFile found the replaced file; -1 until a file is found.
     */
    private int updateDataGroupId = -1;
    /**
     * Distinct page numbers of the files on screen, rebuilt on each type-0 cache event.
     */
    private HashSet<Integer> pageSet = new HashSet<>();

    /**
     * Per-page flag: set false when a page load starts and after a cache reload, and set true for
     * every known page when a flag-2 cache event arrives.
     */
    Map<Integer, Boolean> pageCacheStatus = new HashMap<>();

    public FilePictureRecycleView(@NonNull Context context) {
        this(context, null);
    }

    public FilePictureRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The position lists are made before initView, so the adapter callbacks it wires never see
     * them null.
     */
    public FilePictureRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        titlePosList = new ArrayList<>();
        allDataInRecyclePos = new ArrayList<>();
        // initView assigns the grid manager; setGlmSpanCount and setLayoutManager rely on it being
        // set.
        glm = null;
        initView();
    }

    /**
     * The header methods hand straight to picView; headers shift grid positions, which callInside
     * and setLayoutManager subtract back out.
     */
    public void addHeaderView(View view) {
        picView.addHeaderView(view);
    }

    public void addHeaderView(int type, View view) {
        picView.addHeaderView(type, view);
    }

    public void removeHeaderView(View view) {
        picView.removeHeaderView(view);
    }

    /**
     * Must be called before fillDataToList, callInside or fillCacheDataToList, which all read the
     * album name with no null check.
     */
    public void setAlbumPath(DMFile path) {
        this.mAlbumPath = path;
    }

    /**
     * Only read by the PART_PIC branches, so setting it has no effect for other albums.
     */
    public void setAlbumDate(int date) {
        this.date = date;
    }

    public void setPictureViewListener(OnPictureViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the live list, so changes made by the caller show in later groupings.
     */
    public List<DMFile> getAllFiles() {
        return mFiles;
    }

    public XRecyclerView getPicView() {
        return picView;
    }

    public FilePictureRecycleAdapter getPicAdapter() {
        return mPicAdapter;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    /**
     * Cell size and column count are changed together so the adapter's items match the grid; glm
     * exists from construction onward.
     */
    public void setGlmSpanCount(int value) {
        mPicAdapter.setItemSize(value);
        glm.setSpanCount(value);
    }

    /**
     * Inflates the layout, binds its views, then wires the adapter, drag selection,
     * pull-to-refresh, paging and footer before adding the inflated view to this layout.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added to this layout at the end of initView.
        View rootView = mInflater.inflate(R.layout.layout_file_picture_recycle_view, null);

        // Fills the @BindView fields from the inflated tree; all the steps below use them, so
        // binding must come first.
        ButterKnife.bind(this, rootView);

        // The footer must exist before setLoadMoreView and the load-more handler, which change its
        // text and progress bar.
        loadMoreView = new CustomLoadMoreFooter(mContext);

        mPicAdapter = new FilePictureRecycleAdapter(mContext);
        mPicAdapter.setOnPhotoItemClickListener(new FilePictureRecycleAdapter.OnPhotoItemClickListener() {
            @Override
            public void OnPhotoItemClick(DMFile pic, int pos1, int pos2) {
                // Clicks are dropped until a listener is set and a load has filled mFiles.
                if (mListener != null && mFiles != null) {
                    mListener.onItemClick(pic, pos1, pos2, mFiles);
                }
            }

            @Override
            public void OnPhotoGroupSelectedChange(boolean isSelect, PicGroup group) {
                if (mListener != null) {
                    mListener.onGroupChecked(group);
                }
            }

            @Override
            public void OnPhotoCheckedChange(DMFile pic, int pos1, int pos2, int srcPos) {
                if (mListener != null) {
                    HashSet<Integer> selections = mPicAdapter.getSelections();
                    if (selections.contains(srcPos)) {
                        selections.remove(srcPos);
                    } else {
                        selections.add(srcPos);
                    }
                    // tmp holds the day lists in the order formatPhotos built them, so pos1 is
                    // used as an index into that grouping.
                    mListener.onItemChecked(pic, pos1, pos2, tmp.get(pos1));
                    // indexOf gives the first row whose group is pos1. saveAllDataPosInRecycleView
                    // writes the title's entry before the files, so this row is the group title,
                    // which is redrawn to show the group's checked state.
                    mPicAdapter.notifyItemChanged(mPicAdapter.getmGroupDataPos().indexOf(pos1));
                }
            }

            @Override
            public void OnPhotoItemLongClick(DMFile pic, int pos1, int pos2, int srcPos) {
                if (mListener != null) {
                    // Drag selection is started from the long-pressed row, so moving the finger
                    // afterwards extends the range from srcPos.
                    mListener.onItemLongClick(pic, pos1, pos2, srcPos);
                    mDragSelectTouchListener.startDragSelection(srcPos, true);
                }

            }
        });

        // The processor reads and changes the same selection set the adapter draws from, so drag,
        // tap and select-all stay in step.
        mDragSelectionProcessor = new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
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
                // The adapter applies the range; the host hears about it only in mode 3.
                mPicAdapter.selectRange(start, end, isSelected);
                if (mState == 3 && mListener != null) {
                    mListener.onDragSelectChange();
                }
            }
        }).withMode(mMode);

        mDragSelectTouchListener = new DragSelectTouchListener().withSelectListener(this, mDragSelectionProcessor);

        // The touch listener must be on picView for long-press drags to reach the processor.
        picView.addOnItemTouchListener(mDragSelectTouchListener);

        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        // A pull clears the selection and reloads page 0 without calling begin, so the page-0
        // branch drops mFiles and rebuilds the list from scratch.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // clear the selection and reload from the first page
                HashSet<Integer> selections = mPicAdapter.getSelections();
                selections.clear();

                mPageIndex = 0;
                fillDataToList(false, mPageIndex);
            }
        });
        mRefreshLayout.setEnabled(true);


        // Starts at 4 columns; setLayoutManager later adds the lookup that lets title rows span
        // the full width.
        glm = new GridLayoutManager(mContext, 4);
        picView.setLayoutManager(glm);
        picView.setAdapter(mPicAdapter);
        picView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) picView.getItemAnimator()).setSupportsChangeAnimations(false);

        picView.addOnScrollListener(new NewPauseOnScrollListener(mContext));

        // XRecyclerView's own refresh callback is left empty because pulling is handled by
        // mRefreshLayout.
        picView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore(int index) {
                XLog.p("onLoadMore:" + index);
                XLog.p("onLoadMore max:" + MAX_PAGE);

                // The static isLoadMore flag is true while any load is running, so a scroll cannot
                // start a second, overlapping page request.
                if (!isLoadMore) {
                    fillDataToList(false, index);
                }
            }
        });

        picView.setLoadMoreView(loadMoreView);
        // Controls the footer: hidden while more pages remain, and showing the video and photo
        // totals once the last page is in.
        picView.setLoadMoreUIHandler(new LoadMoreUIHandler() {
            @Override
            public void onLoading() {
                loadMoreView.setVisibility(VISIBLE);
                loadMoreView.tvMsg.setText(R.string.DM_Remind_Loading);
                loadMoreView.progressBar.setVisibility(VISIBLE);
            }

            @Override
            public void onLoadFinish(boolean hasMore) {
                if (hasMore) {
                    loadMoreView.setVisibility(GONE);
                } else {
                    loadMoreView.setVisibility(VISIBLE);
                    loadMoreView.progressBar.setVisibility(GONE);
                    int VIDEO_COUNT = 0;
                    int PIC_COUNT = 0;

                    // The totals need mFiles and a non-face album; otherwise the footer is hidden.
                    // Every file that is not a video counts as a photo, so 3 videos among 10 files
                    // shows 3 videos and 7 photos.
                    if (mFiles != null && !mAlbumPath.getName().equals("GROUP_PIC") && !mAlbumPath.getName().equals("CANDIDATE_PIC")) {
                        for (int i = 0; i < mFiles.size(); i++) {
                            if (mFiles.get(i).mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                VIDEO_COUNT++;
                            } else {
                                PIC_COUNT++;
                            }
                        }
                        String tips = String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Video), "" + VIDEO_COUNT)
                                + " ，" + String.format(mContext.getString(R.string.DM_Tips_Paging_Total_Photo), "" + PIC_COUNT);
                        loadMoreView.tvMsg.setText(tips);
                    } else {
                        loadMoreView.setVisibility(GONE);
                    }
                }
            }
        });


        //we add it to this viewgroup
        this.addView(rootView);
    }

    /**
     * Loads page index and shows the result. showed only controls the begin callback. The
     * class-wide lock makes loads start one at a time across every instance, while the background
     * work of the default branch takes this instance's lock instead.
     */
    public void fillDataToList(boolean showed, final int index) {
        synchronized (FilePictureRecycleView.class) {
            if (showed) {
                if (mListener != null) {
                    mListener.begin();
                }
            }
            // Page 0 means a fresh start, so earlier pages are dropped rather than having the
            // first page appended to them again.
            if (index == 0) {
                mFiles = null;
            }
            mPageIndex = index;
            // The page is marked false before the request; the loading flag stays set until a
            // completion or failure callback clears it.
            pageCacheStatus.put(mPageIndex, false);
            setLoadMore(true);
            // Checks the cache for the same page range this load is about to request.
            checkCache(index);

            if (mAlbumPath.mName.equals("GROUP_PIC")) {

                // Face images for this person's path, with the same offset and page size as the
                // storage queries.
                App.getInstance().getDeviceUser().getFaceService().getFaceImagePage(mAlbumPath.getPath(), PAGE_FILES * index, PAGE_FILES, new IFaceService.FaceImagePageListener() {
                    @Override
                    public void onGetSuccess(DMFaceImagePage page) {
                        mTotalCount = page.getTotalCount();
                        // The result is the last page index that can hold files. (2500 - 1) / 1000
                        // gives 2, meaning pages 0, 1 and 2, and 1000 gives 0.
                        MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                        List<PicGroup> ret = null;
                        // An empty or missing page leaves ret null, and an empty group list is
                        // passed to the adapter below.
                        if (page.getFaceImages() != null && page.getFaceImages().size() > 0) {
                            if (mFiles != null) {
                                mFiles.addAll(page.getFaceImages());
                            } else {
                                mFiles = new ArrayList<>();
                                mFiles.addAll(page.getFaceImages());
                            }
                            XLog.p("mFiles size:" + mFiles.size());
                            // mFiles is sorted by time before grouping because formatPhotos only
                            // joins neighbouring files of the same day; the copy is what gets
                            // grouped.
                            FileUtil.sortFileListByTime(mFiles);
                            List<DMFile> list = new ArrayList<>();
                            list.addAll(mFiles);

                            ret = formatPhotos(list);
                            Log.e("photos", "photos : " + ret.size());
                            // Positions are computed after the sort because they depend on the
                            // final order of the groups.
                            sortPhotoByName(ret);
                            calculateTitlePos(ret);
                            saveAllDataPosInRecycleView(ret);
                        }

                        // Tells the paged view the current and last page, which decides whether
                        // scrolling to the end asks for more.
                        picView.setPage(index, MAX_PAGE);
                        System.out.println("onLoadMore current:" + index);
                        mRefreshLayout.setRefreshing(false);
                        if (ret != null) {
                            refreshFileListView(ret);
                        } else {
                            refreshFileListView(new ArrayList<>());
                        }

                        setLoadMore(false);

                        if (mListener != null) {
                            mListener.end();
                        }
                    }

                    // A failure clears the loading flag, shows an empty list and still sends end,
                    // so the host's loading state is closed.
                    @Override
                    public void onGetFailed(int errorCode) {
                        setLoadMore(false);
                        refreshFileListView(new ArrayList<PicGroup>());
                        if (mListener != null) {
                            mListener.end();
                        }
                    }
                });

            } else if (mAlbumPath.mName.equals("CANDIDATE_PIC")) {

                // Candidate faces come in one request and MAX_PAGE is fixed at 0, so no further
                // pages are asked for.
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
                            List<DMFile> list = new ArrayList<>();
                            list.addAll(mFiles);

                            ret = formatPhotos(list);
                            Log.e("photos", "photos : " + ret.size());

                            sortPhotoByName(ret);
                            calculateTitlePos(ret);
                            saveAllDataPosInRecycleView(ret);


                        }

                        picView.setPage(index, MAX_PAGE);
                        System.out.println("onLoadMore current:" + index);

                        mRefreshLayout.setRefreshing(false);
                        if (ret != null) {
                            refreshFileListView(ret);
                        } else {
                            refreshFileListView(new ArrayList<>());
                        }

                        setLoadMore(false);

                        if (mListener != null) {
                            mListener.end();
                        }
                    }

                    @Override
                    public void onGetFailed(int errorCode) {
                        setLoadMore(false);
                        refreshFileListView(new ArrayList<PicGroup>());
                        if (mListener != null) {
                            mListener.end();
                        }
                    }
                });


            } else {
                // The remaining sources are fetched on the io scheduler and the result is shown on
                // the main thread.
                Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                    @Override
                    public void call(Subscriber<? super List<PicGroup>> subscriber) {
                        // The instance lock keeps a cache reload or a removal from changing mFiles
                        // while this load adds to it and sorts it.
                        synchronized (FilePictureRecycleView.this) {
                            List<PicGroup> ret = null;


                            if (mAlbumPath.mName.equals("ALL_PIC")) {

                                List<DMFileCategoryType> types = new ArrayList<DMFileCategoryType>();
                                types.add(DMFileCategoryType.E_PICTURE_CATEGORY);
                                types.add(DMFileCategoryType.E_VIDEO_CATEGORY);

                                // Pictures and videos of every date, newest first, starting at
                                // index times PAGE_FILES.
                                DMFilePageResult pageResult = App.getInstance().getDeviceUser().getStorageService().getFileTypePage(types, index * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);
                                if (pageResult != null && pageResult.getFilePage() != null) {
                                    DMFilePage filePage = pageResult.getFilePage();
                                    if (filePage.getFiles() != null && filePage.getFiles().size() > 0) {
                                        mTotalCount = filePage.getTotalCount();
                                        if (mFiles != null) {
                                            mFiles.addAll(filePage.getFiles());
                                        } else {
                                            // The returned list itself becomes mFiles, and later
                                            // pages are added to that same object.
                                            mFiles = filePage.getFiles();
                                        }

                                        XLog.p("mFiles size:" + mFiles.size());
                                        FileUtil.sortFileListByTime(mFiles);
                                        List<DMFile> list = new ArrayList<DMFile>();
                                        list.addAll(mFiles);

                                        ret = formatPhotos(list);
                                        Log.e("photos", "photos : " + ret.size());
                                        sortPhotoByName(ret);
                                        calculateTitlePos(ret);
                                        saveAllDataPosInRecycleView(ret);
                                    }
                                    // Computed even for an empty page. With a total of 0, Java
                                    // integer division gives (0 - 1) / 1000 = 0, so a single page
                                    // is assumed.
                                    MAX_PAGE = (filePage.getTotalCount() - 1) / PAGE_FILES;
                                }
                            } else if (mAlbumPath.mName.equals("PART_PIC")) {
                                List<DMFileCategoryType> types = new ArrayList<DMFileCategoryType>();
                                types.add(DMFileCategoryType.E_PICTURE_CATEGORY);
                                types.add(DMFileCategoryType.E_VIDEO_CATEGORY);

                                // Same query as ALL_PIC but limited to the day in date.
                                DMFilePageResult pageResult = App.getInstance().getDeviceUser().getStorageService().getFileTypePageByDate(types, index * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES, date);
                                if (pageResult != null && pageResult.getFilePage() != null) {
                                    DMFilePage filePage = pageResult.getFilePage();
                                    if (filePage.getFiles() != null && filePage.getFiles().size() > 0) {
                                        mTotalCount = filePage.getTotalCount();
                                        // Each file records its page so fillCacheDataToList can
                                        // later find and replace exactly that page's files.
                                        for (DMFile file : filePage.getFiles()) {
                                            file.page = index;
                                        }

                                        if (mFiles != null) {
                                            mFiles.addAll(filePage.getFiles());
                                        } else {
                                            mFiles = filePage.getFiles();
                                        }
                                        XLog.p("mFiles size:" + mFiles.size());
                                        FileUtil.sortFileListByTime(mFiles);
                                        List<DMFile> list = new ArrayList<DMFile>();
                                        list.addAll(mFiles);

                                        ret = formatPhotos(list);
                                        Log.e("photos", "photos : " + ret.size());
                                        sortPhotoByName(ret);
                                        calculateTitlePos(ret);
                                        saveAllDataPosInRecycleView(ret);
                                    }
                                    MAX_PAGE = (filePage.getTotalCount() - 1) / PAGE_FILES;
                                }
                            } else if (mAlbumPath.mName.equals("BACKUP_PIC")) {
                                // Rebuilt from the static list in AlbumDateFragment each time;
                                // index is not used and MAX_PAGE 0 ends paging.
                                mFiles = new ArrayList<DMFile>();

                                for (PicFile picFile : AlbumDateFragment.mBackupFiles) {
                                    mFiles.add(picFile);
                                }
                                XLog.p("mFiles size:" + mFiles.size());
                                FileUtil.sortFileListByTime(mFiles);
                                // These local branches group mFiles directly rather than a copy,
                                // so the groups share its order.
                                ret = formatPhotos(mFiles);
                                sortPhotoByName(ret);
                                calculateTitlePos(ret);
                                saveAllDataPosInRecycleView(ret);
                                MAX_PAGE = 0;
                            } else if (mAlbumPath.mName.equals("ALBUM_PIC")) {
                                // Same as the backup branch, but the source is the static list in
                                // UploadPictureFragment.
                                mFiles = new ArrayList<DMFile>();

                                for (PicFile picFile : UploadPictureFragment.filesInAlbum) {
                                    mFiles.add(picFile);
                                }
                                XLog.p("mFiles size:" + mFiles.size());
                                FileUtil.sortFileListByTime(mFiles);
                                ret = formatPhotos(mFiles);
                                sortPhotoByName(ret);
                                calculateTitlePos(ret);
                                saveAllDataPosInRecycleView(ret);
                                MAX_PAGE = 0;
                            } else if (mAlbumPath.mName.equals("LOCAL_PIC")) {

                                mFiles = new ArrayList<DMFile>();
                                // Phone images come from MediaStore through getPictrueFiles,
                                // already filtered by size.
                                List<PicFile> files = getPictrueFiles(mContext);
                                for (PicFile file:files) {
                                    mFiles.add(file);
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
                                // Album files fetched by path, newest first; only a result with
                                // error code 0 is used.
                                DMFilePageResult pageResult = App.getInstance().getDeviceUser().getStorageService().getAlbumFilePage(mAlbumPath, index * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);
                                if (pageResult != null && pageResult.getErrorCode() == 0) {
                                    DMFilePage filePage = pageResult.getFilePage();
                                    if (filePage.getFiles() != null && filePage.getFiles().size() > 0) {
                                        mTotalCount = filePage.getTotalCount();
                                        // Files are tagged with their page for the same in-place
                                        // cache replace as PART_PIC.
                                        for (DMFile file : filePage.getFiles()) {
                                            file.page = index;
                                        }

                                        if (mFiles != null) {
                                            mFiles.addAll(filePage.getFiles());
                                        } else {
                                            mFiles = filePage.getFiles();
                                        }
                                        XLog.p("mFiles size:" + mFiles.size());

                                        FileUtil.sortFileListByTime(mFiles);

                                    }
                                    // Grouping runs even when this page came back empty, so the
                                    // groups still show every earlier page; a null mFiles groups
                                    // an empty list.
                                    List<DMFile> list = new ArrayList<DMFile>();
                                    if (mFiles != null) {
                                        list.addAll(mFiles);
                                    }
                                    ret = formatPhotos(list);
                                    sortPhotoByName(ret);
                                    calculateTitlePos(ret);
                                    saveAllDataPosInRecycleView(ret);
                                    MAX_PAGE = (filePage.getTotalCount() - 1) / PAGE_FILES;
                                    XLog.p("mFiles MAX_PAGE:" + MAX_PAGE);
                                }
                            }

                            // ret stays null when the request failed or found nothing, and null is
                            // emitted in that case.
                            subscriber.onNext(ret);
                            subscriber.onCompleted();
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<PicGroup>>() {
                            @Override
                            public void call(List<PicGroup> ret) {

                                picView.setPage(index, MAX_PAGE);
                                System.out.println("onLoadMore current:" + index);
                                mRefreshLayout.setRefreshing(false);
                                // A null result keeps the adapter's current data unless nothing
                                // was ever loaded, in which case the empty view is shown.
                                if (ret != null) {
                                    refreshFileListView(ret);
                                } else if (mFiles == null) {
                                    refreshFileListView(new ArrayList<>());
                                }

                                // Clearing the flag here lets onLoadMore and cache reloads run
                                // again.
                                setLoadMore(false);

                                if (mListener != null) {
                                    mListener.end();
                                }
                            }
                        });
            }
        }

    }

    /**
     * Reloads one page in place after a cache event. It returns early while a load runs, while the
     * list is not idle (scroll state 0), in mode 3, and for face albums.
     */
    public void fillCacheDataToList(final int index) {

        // Reloading while the user scrolls or selects would rebuild rows under their finger, so it
        // waits for an idle list in a normal mode.
        if (isLoadMore || picView.getScrollState() != 0 || getMode() == 3 || mAlbumPath.mName.equals("GROUP_PIC") || mAlbumPath.mName.equals("CANDIDATE_PIC")) {
            return;
        }

        Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {

            @Override
            public void call(Subscriber<? super List<PicGroup>> subscriber) {
                // Holds the instance lock so a normal load or removal cannot change mFiles halfway
                // through the replace.
                synchronized (FilePictureRecycleView.this) {
                    List<PicGroup> ret = null;
                    if (mAlbumPath.mName.equals("PART_PIC")) {
                        List<DMFileCategoryType> types = new ArrayList<DMFileCategoryType>();
                        types.add(DMFileCategoryType.E_PICTURE_CATEGORY);
                        types.add(DMFileCategoryType.E_VIDEO_CATEGORY);

                        DMFilePageResult pageResult = App.getInstance().getDeviceUser().getStorageService().getFileTypePageByDate(types, index * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES, date);
                        if (pageResult != null && pageResult.getFilePage() != null) {
                            DMFilePage filePage = pageResult.getFilePage();
                            if (filePage.getFiles() != null && filePage.getFiles().size() > 0) {
                                mTotalCount = filePage.getTotalCount();

                                for (DMFile file : filePage.getFiles()) {
                                    file.page = index;
                                }

                                if (mFiles != null) {
                                    // Files of this page are removed from the back, leaving
                                    // pageIndex at the lowest index removed. With pages 0 and 1
                                    // filling indices 0 to 1999, reloading page 1 removes 1999
                                    // down to 1000 and inserts the new files from 1000. If no file
                                    // carries that page, insertion starts at 0 and the time sort
                                    // below sets the final order.
                                    int pageIndex = 0;
                                    for (int i = mFiles.size() - 1; i >= 0; i--) {
                                        DMFile dmFile = mFiles.get(i);
                                        if (dmFile.page == index) {
                                            mFiles.remove(dmFile);
                                            pageIndex = i;
                                        }
                                    }

                                    for (int i = 0; i < filePage.getFiles().size(); i++) {
                                        DMFile dmFile = filePage.getFiles().get(i);
                                        mFiles.add(pageIndex + i, dmFile);
                                    }

                                } else {
                                    mFiles = filePage.getFiles();
                                }
                            } else if (mFiles != null && mFiles.size() > 0) {
                                for (int i = mFiles.size() - 1; i >= 0; i--) {
                                    DMFile dmFile = mFiles.get(i);
                                    if (dmFile.page == index) {
                                        mFiles.remove(dmFile);
                                    }
                                }
                            }
                            // Ensures the grouping below works on a list even if nothing was ever
                            // loaded.
                            if (mFiles == null) {
                                mFiles = new ArrayList<DMFile>();
                            }
                            XLog.p("mFiles size:" + mFiles.size());
                            FileUtil.sortFileListByTime(mFiles);
                            List<DMFile> list = new ArrayList<DMFile>();
                            list.addAll(mFiles);

                            ret = formatPhotos(list);
                            Log.e("photos", "photos : " + ret.size());
                            sortPhotoByName(ret);
                            calculateTitlePos(ret);
                            saveAllDataPosInRecycleView(ret);
                        }

                    } else if (mAlbumPath.mName.equals("ALL_PIC") || mAlbumPath.mName.equals("BACKUP_PIC") || mAlbumPath.mName.equals("ALBUM_PIC") || mAlbumPath.mName.equals("LOCAL_PIC")) {
                        // the full list and local lists have no cached pages to reload
                    } else {
                        // The album path branch follows the same replace steps as PART_PIC, but
                        // only uses a result with error code 0.
                        DMFilePageResult pageResult = App.getInstance().getDeviceUser().getStorageService().getAlbumFilePage(mAlbumPath, index * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);
                        if (pageResult != null && pageResult.getErrorCode() == 0) {
                            DMFilePage filePage = pageResult.getFilePage();
                            if (filePage.getFiles() != null && filePage.getFiles().size() > 0) {
                                mTotalCount = filePage.getTotalCount();
                                for (DMFile file : filePage.getFiles()) {
                                    file.page = index;
                                }

                                if (mFiles != null) {
                                    int pageIndex = 0;
                                    for (int i = mFiles.size() - 1; i >= 0; i--) {
                                        DMFile dmFile = mFiles.get(i);
                                        if (dmFile.page == index) {
                                            mFiles.remove(dmFile);
                                            pageIndex = i;
                                        }
                                    }

                                    for (int i = 0; i < filePage.getFiles().size(); i++) {
                                        DMFile dmFile = filePage.getFiles().get(i);
                                        mFiles.add(pageIndex + i, dmFile);
                                    }

                                } else {
                                    mFiles = filePage.getFiles();
                                }
                            } else if (mFiles != null && mFiles.size() > 0) {
                                for (int i = mFiles.size() - 1; i >= 0; i--) {
                                    DMFile dmFile = mFiles.get(i);
                                    if (dmFile.page == index) {
                                        mFiles.remove(dmFile);
                                    }
                                }
                            }
                            if (mFiles == null) {
                                mFiles = new ArrayList<DMFile>();
                            }
                            XLog.p("mFiles size:" + mFiles.size());
                            FileUtil.sortFileListByTime(mFiles);

                            List<DMFile> list = new ArrayList<DMFile>();
                            list.addAll(mFiles);
                            ret = formatPhotos(list);
                            sortPhotoByName(ret);
                            calculateTitlePos(ret);
                            saveAllDataPosInRecycleView(ret);
                        }
                    }

                    // ret is null for the branches that do nothing, and an empty list is shown in
                    // that case.
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PicGroup>>() {
                    @Override
                    public void call(List<PicGroup> ret) {
                        if (ret != null) {
                            // Unlike refreshFileListView, this leaves the refresh spinner as it
                            // is.
                            refreshCacheFileListView(ret);
                        } else {
                            refreshCacheFileListView(new ArrayList<>());
                        }
                        // Marks mPageIndex, the last page asked for by a normal load, and not the
                        // reloaded index.
                        pageCacheStatus.put(mPageIndex, false);
                    }
                });
    }


    /**
     * Handles only type-0 events. It gathers the pages of the files on screen, then flag 1 runs a
     * cache check for each and flag 2 marks every known page and reloads each visible page.
     * Nothing visible falls back to page 0.
     */
    public void callInside(CacheCallBackEvent event) {
        if (event.getType() == 0) {
            pageSet.clear();
            if (null != mFiles && mFiles.size() > 0) {
                // Grid positions minus the header count give adapter positions: with 1 header and
                // rows 1 to 20 on screen, rows 0 to 19 are checked. Values below 0 are raised to 0
                // and an end equal to the file count is lowered by 1.
                int startIndex = glm.findFirstVisibleItemPosition() - picView.getHeaderCount();
                int endIndex = glm.findLastVisibleItemPosition() - picView.getHeaderCount();
                if(startIndex < 0){
                    startIndex = 0;
                }
                if(endIndex < 0){
                    endIndex = 0;
                }else if(endIndex == mFiles.size()){
                    endIndex = endIndex - 1;
                }
                for (int i = startIndex; i <= endIndex; i++) {
                    DMFile dmFile = mPicAdapter.getPositionDMFile(i);
                    // Rows that give no file are skipped, so only file rows add their page.
                    if (dmFile != null) {
                        pageSet.add(dmFile.page);
                    }
                }
            }
            if (event.getFlag() == 1) {
                if (pageSet.size() > 0) {
                    for (Integer pageIndex : pageSet) {
                        checkCache(pageIndex);
                    }
                } else {
                    checkCache(0);
                }
            } else if (event.getFlag() == 2) {
                // Every page already in the map is set to true before the reloads start.
                for (Map.Entry<Integer, Boolean> entry : pageCacheStatus.entrySet()) {
                    int mapKey = entry.getKey();
                    pageCacheStatus.put(mapKey, true);
                }
                if (pageSet.size() > 0) {
                    for (Integer pageIndex : pageSet) {
                        fillCacheDataToList(pageIndex);
                    }
                } else {
                    fillCacheDataToList(0);
                }
            }
        }

    }

    /**
     * Asks CheckCache about the page range a load or reload would request. Only PART_PIC and album
     * paths are checked, and this method does not use the result.
     */
    private void checkCache(final int index) {
        List<DMFileCategoryType> types = new ArrayList<DMFileCategoryType>();
        types.add(DMFileCategoryType.E_PICTURE_CATEGORY);
        types.add(DMFileCategoryType.E_VIDEO_CATEGORY);

        if (mAlbumPath.mName.equals("GROUP_PIC") || mAlbumPath.mName.equals("CANDIDATE_PIC")) {
            // no cache check for face albums
        } else if (mAlbumPath.mName.equals("ALL_PIC")) {
            // no cache check for the full list
        } else if (mAlbumPath.mName.equals("PART_PIC")) {
            CheckCache.hasFileMutilTypeListByDate(types, index * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES, date);
        } else if (mAlbumPath.mName.equals("BACKUP_PIC") || mAlbumPath.mName.equals("ALBUM_PIC") || mAlbumPath.mName.equals("LOCAL_PIC")) {
            // no cache check for local lists
        } else {
            CheckCache.hasHasFileTypeListByPath(mAlbumPath, index * PAGE_FILES, PAGE_FILES, DMSortType.TIME_DES);
        }
    }

    public long getTotalCount() {
        return mTotalCount;
    }


    /**
     * Day lists from the last formatPhotos call, in the order they were built;
     * OnPhotoCheckedChange reads a group from it.
     */
    private List<List<DMFile>> tmp;

    /**
     * Walks the files in order and starts a new group whenever a file is not on the same day as
     * the first file of the current group. The input must already be sorted by time: days A, A, B,
     * A give three groups [A, A], [B], [A]. A null or empty list gives no groups.
     */
    private List<PicGroup> formatPhotos(List<DMFile> dataList) {
        List<List<DMFile>> temppList = new ArrayList<List<DMFile>>();
        long currentTime = -1;
        ArrayList<DMFile> lastedList = null;
        if (dataList != null) {
            for (DMFile pic : dataList) {
                long picLastedModifyTime = pic.mLastModify;
                if (currentTime == -1)
                    currentTime = picLastedModifyTime;
                if (lastedList == null) {
                    lastedList = new ArrayList<DMFile>();
                    temppList.add(lastedList);
                }

                if (Kits.Date.isSameDay(picLastedModifyTime, currentTime)) {
                    lastedList.add(pic);
                } else {
                    // lastedList was created on the first file, so a new list is always started
                    // here.
                    if (lastedList != null) {
                        lastedList = new ArrayList<DMFile>();
                        temppList.add(lastedList);
                    }

                    lastedList.add(pic);
                    currentTime = picLastedModifyTime;
                }

            }
        }

        // The raw day lists are kept in tmp before being wrapped into groups.
        tmp = temppList;
        return getPicsUnitList(temppList);
    }

    /**
     * One PicGroup per day list, whose group index is its position in the list of lists.
     */
    private List<PicGroup> getPicsUnitList(List<List<DMFile>> picGroupList) {
        ArrayList<PicGroup> lastedUnitList = new ArrayList<PicGroup>();
        for (int i = 0; i < picGroupList.size(); i++) {
            addSameUnit(i, lastedUnitList, picGroupList.get(i));
        }
        return lastedUnitList;
    }

    /**
     * A list with no files adds no group.
     */
    private void addSameUnit(int groupid, List<PicGroup> lastedUnitList, List<DMFile> sameList) {
        if (sameList.size() > 0) {
            List<PicGroup> unitTempList = buildUnits(groupid, sameList);
            lastedUnitList.addAll(unitTempList);
        }

    }

    /**
     * Both ids are set to the group index. The date label comes from the first file's time, and
     * the group holds the day list itself, not a copy.
     */
    private List<PicGroup> buildUnits(int unitGrouId, List<DMFile> sameList) {
        List<PicGroup> tempList = new ArrayList<PicGroup>();
        PicGroup picUnit = new PicGroup();
        picUnit.unitGroupId = unitGrouId;
        picUnit.unitId = unitGrouId;

        picUnit.list = sameList;
        picUnit.date = TimeTool.formatPicDate(sameList.get(0).mLastModify);

        tempList.add(picUnit);
        return tempList;
    }

    /**
     * Order comes from PicGroup.compareTo; a null first argument sorts first, and a null second
     * argument sorts last.
     */
    private Comparator<PicGroup> PhotoComparator = new Comparator<PicGroup>() {

        @Override
        public int compare(PicGroup f1, PicGroup f2) {
            if (null == f1 || null == f2)
                return f1 == null ? -1 : 1;
            return f1.compareTo(f2);
        }
    };

    private void sortPhotoByName(List<PicGroup> files) {
        Collections.sort(files, PhotoComparator);
    }

    /**
     * Adapter row of each group's title, where every title takes one row and every file one row.
     * Groups of 3, 5 and 2 files give [0, 4, 10]: 3 + 0 + 1 = 4 and 5 + 4 + 1 = 10. An empty list
     * still gives [0].
     */
    private void calculateTitlePos(List<PicGroup> datas) {
        List posList = new ArrayList();
        posList.add(0);
        for (int i = 1; i < datas.size(); i++) {
            if (i == 1) {
                posList.add(datas.get(i - 1).list.size() + 1);
            } else {
                posList.add(datas.get(i - 1).list.size() + (int) posList.get(i - 1) + 1);
            }
        }
        titlePosList = posList;
        XLog.e("pictureView titlepos", titlePosList.size() + "", new Object[0]);
    }

    /**
     * Writes the group index once for the title and once for each file. Groups of 2 and 1 files
     * give [0, 0, 0, 1, 1], so the list's size equals the number of adapter rows.
     */
    private void saveAllDataPosInRecycleView(List<PicGroup> datas) {
        List dataPosList = new ArrayList();
        for (int i = 0; i < datas.size(); i++) {
            dataPosList.add(i);
            for (int j = 0; j < datas.get(i).list.size(); j++) {
                dataPosList.add(i);
            }
        }
        allDataInRecyclePos = dataPosList;
    }

    /**
     * The caller must have run calculateTitlePos and saveAllDataPosInRecycleView on the same group
     * list, because their fields are passed along with it. An empty list shows the empty view.
     */
    private void refreshFileListView(final List<PicGroup> datas) {

        mRefreshLayout.setRefreshing(false);

        mPicAdapter.setmGroupTitlePos(titlePosList);
        mPicAdapter.setmGroupDataPos(allDataInRecyclePos);
        mPicAdapter.setData(datas);
        mPicAdapter.setAllDataResour(mFiles);
        setLayoutManager();
        mPicAdapter.notifyData();

        setQuickScroll();

        if (datas == null || datas.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as refreshFileListView except that the refresh spinner is left running or stopped as it
     * was.
     */
    private void refreshCacheFileListView(List<PicGroup> datas) {
        mPicAdapter.setmGroupTitlePos(titlePosList);
        mPicAdapter.setmGroupDataPos(allDataInRecyclePos);
        mPicAdapter.setData(datas);
        mPicAdapter.setAllDataResour(mFiles);
        setLayoutManager();
        mPicAdapter.notifyData();

        setQuickScroll();

        if (datas == null || datas.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Rows inside the adapter take one column for a file and the full width for a group title;
     * header and footer rows take the full width. With 4 columns and 1 header, position 0 spans 4,
     * position 1 (the first title) spans 4 and position 2 (the first file) spans 1.
     */
    private void setLayoutManager() {

        Log.i("GridLayoutManager", "setGlmSpanCount in filepicRcycle");
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position >= picView.getHeaderCount() && position < picView.getHeaderCount() + mPicAdapter.getItemCount()) {
                    return mPicAdapter.isGroupTitlePos(position - picView.getHeaderCount()) ? glm.getSpanCount() : 1;
                } else {
                    return glm.getSpanCount();
                }
            }
        });
    }


    /**
     * 改变全部数据
     */
    public void notifyDataSetChanged() {
        mPicAdapter.notifyData();
    }

    /**
     * 改变选中项变化
     */
    public void notifyItemRangeChange() {
        mPicAdapter.notifyRangeData();
    }

    /**
     * Recomputes both position lists for a new grouping and gives them to the adapter without
     * replacing its data.
     */
    private void resetAllDataPos(List<PicGroup> datas) {
        calculateTitlePos(datas);
        saveAllDataPosInRecycleView(datas);
        mPicAdapter.setmGroupTitlePos(titlePosList);
        mPicAdapter.setmGroupDataPos(allDataInRecyclePos);
    }

    /**
     * Removes each given file from mFiles on the io thread, then regroups and sorts; the main
     * thread recomputes positions and redraws. Nothing happens before the first load, while mFiles
     * is null.
     */
    public void removeFile(final List<DMFile> files) {
        if (mPicAdapter != null && mFiles != null) {
            Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                @Override
                public void call(Subscriber<? super List<PicGroup>> subscriber) {
                    synchronized (FilePictureRecycleView.this) {
                        for (DMFile file : files) {
                            mFiles.remove(file);
                        }

                        // mFiles is grouped in place after removal; it stays sorted by time, so
                        // same-day files remain next to each other.
                        List<PicGroup> ret = formatPhotos(mFiles);
                        sortPhotoByName(ret);

                        subscriber.onNext(ret);
                        subscriber.onCompleted();
                    }
                }
            })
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
     * Swaps one file for another in mFiles and in the groups the adapter is showing, then redraws
     * only that file's row. A file that is not in mFiles emits null and changes nothing.
     */
    public void updateFile(final DMFile srcPath, final DMFile desPath) {
        if (mPicAdapter != null && mFiles != null) {
            Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                @Override
                public void call(Subscriber<? super List<PicGroup>> subscriber) {
                    synchronized (FilePictureRecycleView.this) {
                        // Works on the adapter's own group list, so the swap changes the displayed
                        // data without building new groups.
                        List<PicGroup> ret = mPicAdapter.getDataSource();

                        int index = mFiles.indexOf(srcPath);
                        if (index != -1 && index < mFiles.size()) {
                            mFiles.set(index, desPath);


                            // The group search is skipped when there are no groups or the first
                            // group is empty.
                            if (ret != null && ret.size() > 0 && ret.get(0).list.size() > 0) {
                                for (PicGroup picGroup : ret) {
                                    if (picGroup.list.contains(srcPath)) {
                                        int index2 = picGroup.list.indexOf(srcPath);
                                        picGroup.list.set(index2, desPath);
                                        indexInGroupId = index2;
                                        updateDataGroupId = ret.indexOf(picGroup);
                                    }
                                }
                            }

                            // Emits the same list the adapter already holds, now changed in place.
                            subscriber.onNext(ret);
                        } else {
                            subscriber.onNext(null);
                        }
                        subscriber.onCompleted();
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<PicGroup>>() {
                        @Override
                        public void call(List<PicGroup> ret) {
                            if (ret != null && ret.size() > 0) {

                                resetAllDataPos(ret);
                                if (updateDataGroupId != -1) {
                                    // The row is the group's title row plus the file's index plus
                                    // 1: a title at 10 and index 3 redraw row 14.
                                    mPicAdapter.notifyItemChanged(((int) titlePosList.get(updateDataGroupId)) + indexInGroupId + 1);
                                }
                            } else if (ret != null) {
                                // Used when no groups are left. The
                                // whole list is redrawn with whatever was emitted, 300 ms later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshFileListView(ret);
                                    }
                                }, 300);

                            }

                        }
                    });
        }
    }

    /**
     * Replaces files.get(i) with updates.get(i) for each i and skips files not in mFiles. updates
     * must be at least as long as files. All groups are then rebuilt and redrawn.
     */
    public void updateFile(final List<DMFile> files, final List<DMFile> updates) {
        if (mPicAdapter != null && mFiles != null) {
            Observable.create(new Observable.OnSubscribe<List<PicGroup>>() {
                @Override
                public void call(Subscriber<? super List<PicGroup>> subscriber) {
                    synchronized (FilePictureRecycleView.this) {
                        XLog.e("pictureView titlepos1111111111", mFiles.size() + "", new Object[0]);
                        for (int i = 0; i < files.size(); i++) {
                            DMFile file = files.get(i);
                            int index = mFiles.indexOf(file);
                            if (index != -1) {
                                mFiles.set(index, updates.get(i));
                            }
                        }
                        List<PicGroup> ret = formatPhotos(mFiles);
                        sortPhotoByName(ret);

                        subscriber.onNext(ret);
                        subscriber.onCompleted();
                    }
                }
            })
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
     * Run after each refresh, so the fast scroller is set up again against the current adapter and
     * sizes.
     */
    private void setQuickScroll() {
        quickScroll.setIndicatorHandleWidthValue(40);
        quickScroll.setIndicatorHandleHeightValue(36);
        quickScroll.setLayoutWidthValue(80);
        quickScroll.init(QuickScroll.TYPE_INDICATOR_WITH_HANDLE, mContext, picView, mPicAdapter, mPicAdapter, QuickScroll.STYLE_HOLO);
        quickScroll.setSize(112, 36);

    }

    /**
     * Queries external MediaStore images with every column (null projection), newest modified
     * first.
     */
    private List<PicFile> getPictrueFiles(Context context) {
        ContentResolver cr = context.getContentResolver();
        String[] projections = null;
        String sortMode = "date_modified desc";
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, sortMode);
        return readPictrueCursor(cursor);
    }

    /**
     * Turns each row into a PicFile; a null cursor gives an empty list. When the display name
     * equals the path, the name becomes the text after the last slash, so /sdcard/DCIM/a.jpg
     * becomes a.jpg. A missing file has length 0 and is dropped by the size filter. The cursor is
     * closed after the last row.
     */
    private List<PicFile> readPictrueCursor(Cursor cur) {
        List<PicFile> ret = new ArrayList<PicFile>();
        if (cur != null && cur.moveToFirst()) {
            do {
                String name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (null != name && null != path) {
                    if (name.equals(path)) {
                        name = path.substring(path.lastIndexOf("/") + 1);
                    }
                    long parentHash = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    File file = new File(path);
                    long fileSize = file.length();
                    // skip files of 1 KB or less
                    if (fileSize > 1024) {
                        PicFile cloudFile = new PicFile(name, path, file.isDirectory(), fileSize, file.lastModified());
                        cloudFile.setParentID(parentHash);
                        ret.add(cloudFile);
                    }
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return ret;
    }

    /**
     * The flag is static, so a load running in any instance blocks paging and cache reloads in all
     * of them.
     */
    public static boolean isLoadMore() {
        return isLoadMore;
    }

    public static void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    private static boolean isLoadMore = false;
    private CustomLoadMoreFooter loadMoreView;

    public void setIsHadBottomBar(boolean isHadBottomBar) {
        quickScroll.setIsHadBottomBar(isHadBottomBar);
    }

    public void setIsHadTabLayout(boolean isHadTabLayout) {
        this.quickScroll.setIsHadTabLayout(isHadTabLayout);
    }

    public void setIsUploadPage(boolean isUploadPage) {
        this.mPicAdapter.setIsUploadPage(isUploadPage);
    }

    /**
     * Drag mode handed to the processor when initView runs.
     */
    private DragSelectionProcessor.Mode mMode = DragSelectionProcessor.Mode.ToggleAndUndo;

    @Override
    public int getMode() {
        return mState;
    }

    /**
     * Entering a mode also clears every selection, both the row set and each file's selected flag.
     */
    @Override
    public void switchMode(int mode) {
        mState = mode;

        // Disable swipe to refresh in mode 3
        if (mode == 3) {
            mRefreshLayout.setEnabled(false);
        } else {
            mRefreshLayout.setEnabled(true);
        }

        mPicAdapter.setState(mode);
        mPicAdapter.getSelections().clear();
        unselectAll();
    }

    /**
     * Sets every displayed file's flag and adds every row index, title rows included, to the
     * selection set: groups of 2 and 1 files add rows 0 to 4.
     */
    @Override
    public void selectAll() {
        List<PicGroup> photos = mPicAdapter.getDataSource();
        for (PicGroup photo : photos) {
            for (DMFile file : photo.list) {
                file.selected = true;
            }
        }

        for (int i = 0; i < mPicAdapter.getmGroupDataPos().size(); i++) {
            mPicAdapter.getSelections().add(i);
        }

        mPicAdapter.notifyRangeData();
    }

    /**
     * Safe before any data has been set, because a null group list is skipped; the row set is
     * cleared in any case.
     */
    @Override
    public void unselectAll() {
        List<PicGroup> photos = mPicAdapter.getDataSource();
        if (null != photos) {
            for (PicGroup photo : photos) {
                for (DMFile file : photo.list) {
                    file.selected = false;
                }
            }
        }
        mPicAdapter.getSelections().clear();
        mPicAdapter.notifyRangeData();
    }

    /**
     * Built from each file's selected flag, not from the row set, in group order and then file
     * order. The adapter must already hold data.
     */
    @Override
    public List<DMFile> getSelectedFiles() {
        List<DMFile> selected = new ArrayList<>();
        List<PicGroup> photos = mPicAdapter.getDataSource();
        for (PicGroup photo : photos) {
            for (DMFile file : photo.list) {
                if (file.isSelected()) {
                    selected.add(file);
                }
            }
        }
        return selected;
    }

    /**
     * Reload from page 0 that sends begin to the listener first.
     */
    @Override
    public void reloadItems() {
        fillDataToList(true, 0);
    }

    @Override
    public DMFile getCurrentPath() {
        return mAlbumPath;
    }

    /**
     * Same reload from page 0, without the begin callback.
     */
    @Override
    public void reloadItemsSilently() {
        fillDataToList(false, 0);
    }
}
