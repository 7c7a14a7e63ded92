/*
 * Shows the files of one aggregation as a four-column grid, loads them in pages of 100 from the
 * device user's recent service, and lets the user select them for download, copy, move, delete,
 * share and the actions in a pop-up menu. initData reads the arguments, wires the views and
 * listeners, and starts the first fetch. Later pages come in through load-more, and each file is
 * tagged with its page number. Cache callback events and scroll stops refetch the visible pages
 * through getCacheRecentData, which swaps a page's items in place; pageCacheStatus and isLoadMore
 * are shared by all of these paths. Adapter state 3 is the edit mode entered by enterEditMode, and
 * cancleSelect returns to state 1. Selection lives both in each DMFile's selected flag and in
 * picSelectedList, which the drag-selection handler reads.
 */
package com.zenribex.nas.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.impl.CheckCache;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.AggregationPicAdapter;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DetailTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.filemanager.MoveToHideSpaceTask;
import com.zenribex.nas.filemanager.RenameTask;
import com.zenribex.nas.filemanager.ShareTask;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.present.AggregationPicPresent;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.DMPopup;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dragselect.DragSelectTouchListener;
import com.zenribex.nas.ui.widget.dragselect.DragSelectionProcessor;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.ViewUtil;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @类描述：聚合相片Fragment
 */
public class AggregationPicFragment extends SupportFragment<AggregationPicPresent> implements IFileExplorer {
    /**
     * Page size and offset stride for every fetch: page n starts at offset n * 100, so page 2
     * covers offsets 200 to 299.
     */
    private static final int PAGE_DATA_COUNT = 100;
    @BindView(R.id.picture_recycleview)
    XRecyclerView xRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.layout_empty_container)
    LinearLayout mLayoutEmpty;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.layout_loading)
    LinearLayout llLoading;
    @BindView(R.id.fw_task_bar)
    LinearLayout mTaskBar;
    @BindView(R.id.fw_tab_bar)
    LinearLayout mTabBar;
    /**
     * The click handler and the share-support switch depend on this order: index 0 download, 1
     * copy, 2 move, 3 delete, 4 more, 5 share.
     */
    @BindViews({R.id.task_download, R.id.task_copy, R.id.task_move, R.id.task_delete, R.id.task_more, R.id.task_share})
    List<RelativeLayout> taskList;
    private AggregationPicAdapter aggregationPicAdapter;
    /**
     * Set back to 0 by pull-to-refresh and by the reload that follows a delete event, then passed
     * to getPicData.
     */
    private int mPageIndex = 0;
    /**
     * Index of the last page. The loaders write it on an io thread, and setPage reads it on the
     * main thread.
     */
    private int MAX_PAGE = 0;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Adapter positions that the drag-selection handler reports as selected. It is kept apart from
     * the DMFile selected flags, so the two can differ.
     */
    private ArrayList<Integer> picSelectedList;
    /**
     * Positions taken from the arguments and marked selected when the first page arrives. It is
     * cleared there, so the preselection applies only once.
     */
    private ArrayList<Integer> unitSelectedList;
    private DragSelectionProcessor mDragSelectionProcessor;
    private DragSelectionProcessor.Mode mMode = DragSelectionProcessor.Mode.ToggleAndUndo;
    private DragSelectTouchListener mDragSelectTouchListener;
    private CircularProgressDialog loadingDialog;
    private DMPopup mTaskPop;
    private WindowManager mWindowManager;
    /**
     * Set before share or third-party open hand off to another app. onResume consumes it and
     * leaves edit mode on return.
     */
    private boolean backFromOtherApp;
    private MainFragment main;
    private int aggregateId;
    private String aggreationTime;
    private int listPos;
    /**
     * Initial state from the arguments. A value of 3 opens the fragment straight into edit mode.
     */
    private int stateMode;
    private int totalCount;
    private int currentPageDataCount;
    private int errorsCount;
    /**
     * True while a load-more request is in flight. It blocks a second load-more and makes
     * getCacheRecentData skip, so the list is not rebuilt while a page is being appended.
     */
    private boolean isLoadMore;

    /**
     * 1.通过Fragment扩展的newInstance()方法 传递参数到Fragment 而不是构造方法传递参数
     * 必须这样 保证Fragment 恢复系统Restore的数据
     * 2.通过Bundle#putXX() getXX() 在onCreate里恢复数据
     * 3.通过setXX() getXX()的方式做数据的存取
     *
     * @param totalCount       总计数量
     * @param aggregateId      聚合ID
     * @param listPosition     list列表位置
     * @param unitSelectedList 已经选中index的列表
     * @param state            初始状态
     * @param time             聚合时间标题
     */
    public static AggregationPicFragment newInstance(int totalCount, int aggregateId, int listPosition, ArrayList<Integer> unitSelectedList, int state, String time) {
        Bundle args = new Bundle();
        args.putInt("TOTAL_COUNT", totalCount);
        args.putInt("AGGREGATE_ID", aggregateId);
        args.putInt("LIST_POSITION", listPosition);
        args.putInt("STATE_MODE", state);
        args.putString("AGGREATION_TIME", time);
        args.putIntegerArrayList("UNIT_SELECTED", unitSelectedList);
        AggregationPicFragment fragment = new AggregationPicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_aggregation_picture;
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        // These keys must match the ones written in newInstance; a missing int key reads as 0 and
        // a missing string as null.
        totalCount = getArguments().getInt("TOTAL_COUNT");
        aggregateId = getArguments().getInt("AGGREGATE_ID");
        listPos = getArguments().getInt("LIST_POSITION");
        stateMode = getArguments().getInt("STATE_MODE");
        aggreationTime = getArguments().getString("AGGREATION_TIME");
        unitSelectedList = getArguments().getIntegerArrayList("UNIT_SELECTED");
        picSelectedList = new ArrayList<>();
        mWindowManager = _mActivity.getWindowManager();
        loadingDialog = new CircularProgressDialog(_mActivity);


        if (!TextUtils.isEmpty(aggreationTime)) {
            titleBar.setTitle(aggreationTime);
        }
        // The edit button stays disabled until getPicData receives a page with at least one file.
        titleBar.getEditButton().setEnabled(false);
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        // A pull-to-refresh restarts from page 0; getPicData stops the spinner when its result
        // arrives.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 重置页码
                mPageIndex = 0;
                // 请求网络数据
                getPicData(mPageIndex);
            }
        });
        mRefreshLayout.setEnabled(true);
        mTabBar.setVisibility(View.GONE);
        // The loading view stays up until the first result of getPicData or loadMoreData hides it.
        llLoading.setVisibility(View.VISIBLE);
        mGridLayoutManager = new GridLayoutManager(_mActivity, 4);
        xRecyclerView.setLayoutManager(mGridLayoutManager);
        aggregationPicAdapter = new AggregationPicAdapter(_mActivity);
        xRecyclerView.setAdapter(aggregationPicAdapter);
        xRecyclerView.useDefLoadMoreView();
        // The grid is hidden until getPicData decides whether to show it or the empty layout.
        xRecyclerView.setVisibility(View.INVISIBLE);
        xRecyclerView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新调用的方法
            }

            // XRecyclerView supplies the page to load from the current and max page given through
            // setPage. The isLoadMore guard drops the request if one is already running.
            @Override
            public void onLoadMore(int page) {
                // 上拉加载更多调用的方法
                XLog.p("onLoadMore:" + page);
                // 请求网络数据
                if (!isLoadMore)
                    loadMoreData(page);
            }
        });
        // The fetch runs on an io thread and its result is posted to the main thread, so it lands
        // after initData has finished. This is why unitSelectedList is still intact when
        // enterEditMode below reads its size for the title.
        getPicData(mPageIndex);
        initListener();
        initDragSelectListener();

        // When opened in state 3, enterEditMode shows the task bar and a selection-count title
        // instead of the normal back layout.
        if (stateMode == 3) {
            enterEditMode();
        } else {
            // 切换编辑按钮
            resetTitleBar();
        }
        // title按钮事件回调
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View backview) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickTitle(View titleView) {

            }

            @Override
            public void onClickCancel(View cancelView) {
                // Cancel leaves edit mode only if the adapter is in state 3; otherwise it does
                // nothing.
                cancleSelect();
            }

            @Override
            public void onClickUpload(View uploadView) {

            }

            @Override
            public void onClickSelectAll(View selextAllView, boolean isSelectAll) {
                // The title bar reports the new toggle state, so one handler covers both select
                // all and clear all.
                if (isSelectAll) {
                    // 全选
                    selectAll();
                } else {
                    // 取消全选
                    unselectAll();
                }
            }

            @Override
            public void onClickEdit(View editView) {
                // 开启编辑模式

                enterEditMode();
            }

            @Override
            public void onClickTask(View taskView) {

            }

            @Override
            public void onClickAdmin(View adminView) {

            }

            @Override
            public void onClickUserChange(View userView) {

            }
        });


        // The task bar layout is only adjusted when a MainFragment is found; if it is null, the
        // buttons keep their layout visibility.
        main = findFragment(MainFragment.class);
        if (main != null) {

            // Share support decides whether the task bar offers share (index 5) or move (index 2).
            // The two are never shown together here.
            if (main.isSupportShare) {
                // 支持共享/去共享
                taskList.get(2).setVisibility(View.GONE);
                taskList.get(5).setVisibility(View.VISIBLE);
            } else {
                // 不支持共享/去共享
                taskList.get(2).setVisibility(View.VISIBLE);
                taskList.get(5).setVisibility(View.GONE);
            }

        }


        // bindToLifecycle ends the subscription with the fragment, and observeOn moves handling to
        // the main thread, where the views are touched.
        BusProvider.getBus()
                .toObservable(FileChangeEvent.class)
                .compose(this.<FileChangeEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileChangeEvent>() {

                    @Override
                    public void call(FileChangeEvent fileChangeEvent) {
                        // After a DELETE event, the list reloads from page 0 after a 1500 ms
                        // delay. Other event types are ignored.
                        if (fileChangeEvent.getType() == FileChangeEvent.DELETE) {
                            // 延迟后重新加载列表
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPageIndex = 0;
                                    getPicData(mPageIndex);
                                }
                            }, 1500);
                        }
                    }
                });

        // 注册缓存数据返回结果事件监听
        BusProvider.getBus()
                .toObservable(CacheCallBackEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CacheCallBackEvent>() {
                    @Override
                    public void call(CacheCallBackEvent event) {
                        Log.i("onCacheCallBack", event.getType() + "vvvvvvvv" + event.getFlag());
                        // Events are ignored when the fragment is detached or when the type is not
                        // 1.
                        if (AggregationPicFragment.this.isAdded() && event.getType() == 1) {
                            // Both pages stay 0 when the adapter is empty, so the calls below then
                            // target page 0 only.
                            int firstCurrentPage = 0;
                            int lastCurrentPage = 0;
                            // 获取当前可见的首尾数据所在页数
                            if (aggregationPicAdapter.getData() != null && aggregationPicAdapter.getData().size() > 0) {
                                // The visible positions are turned into page tags through the page
                                // field that the loaders set on each DMFile.
                                int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
                                int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
                                firstCurrentPage = aggregationPicAdapter.getData().get(firstItem).page;
                                // 可见末项超出数据范围时回退一项
                                if (lastItem == aggregationPicAdapter.getData().size()) {
                                    lastItem = lastItem - 1;
                                }
                                lastCurrentPage = aggregationPicAdapter.getData().get(lastItem).page;
                            }
                            // Flag 1 asks CheckCache for each visible page. For example, items
                            // spanning pages 1 and 2 trigger checks at offsets 100 and 200, while
                            // a single page triggers one check.
                            if (event.getFlag() == 1) {
                                if (firstCurrentPage == lastCurrentPage) {
                                    CheckCache.hasHasFileAggregationList(firstCurrentPage * PAGE_DATA_COUNT, PAGE_DATA_COUNT, aggregateId);
                                } else {
                                    CheckCache.hasHasFileAggregationList(firstCurrentPage * PAGE_DATA_COUNT, PAGE_DATA_COUNT, aggregateId);
                                    CheckCache.hasHasFileAggregationList(lastCurrentPage * PAGE_DATA_COUNT, PAGE_DATA_COUNT, aggregateId);
                                }

                            } else if (event.getFlag() == 2) {
                                // 更新缓存结束标志
                                for (Map.Entry<Integer, Boolean> entry : pageCacheStatus.entrySet()) {
                                    // Flag 2 marks every tracked page as finished, so the
                                    // scroll-stop listener may refetch any of them later.
                                    int mapKey = entry.getKey();
                                    pageCacheStatus.put(mapKey, true);
                                }
                                // 缓存更新，获取一下rom列表中数据
                                if (firstCurrentPage == lastCurrentPage) {
                                    getCacheRecentData(firstCurrentPage);
                                } else {
                                    // When the visible items span two pages, both are refetched;
                                    // getCacheRecentData skips each one during load-more,
                                    // scrolling or edit mode.
                                    getCacheRecentData(firstCurrentPage);
                                    getCacheRecentData(lastCurrentPage);
                                }
                            }

                        }
                    }
                });

        xRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cache status is only checked once scrolling stops, which is also the one
                // scroll state in which getCacheRecentData will run.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止滑动以后，获取一次当前页中的数据缓存结果
                    if (aggregationPicAdapter.getData() != null && aggregationPicAdapter.getData().size() > 0) {
                        int firstCurrentPage = 0;
                        int lastCurrentPage = 0;
                        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
                        int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
                        // 可见末项超出数据范围时回退一项
                        if (lastItem == aggregationPicAdapter.getData().size()) {
                            lastItem = lastItem - 1;
                        }
                        firstCurrentPage = aggregationPicAdapter.getData().get(firstItem).page;
                        lastCurrentPage = aggregationPicAdapter.getData().get(lastItem).page;
                        // 获取缓存更新状态
                        if (pageCacheStatus.containsKey(firstCurrentPage) && pageCacheStatus.containsKey(lastCurrentPage)) {
                            if (firstCurrentPage == lastCurrentPage) {
                                if (pageCacheStatus.get(firstCurrentPage)) {
                                    // 缓存更新，获取一下rom列表中数据
                                    getCacheRecentData(firstCurrentPage);
                                }
                            } else {
                                if (pageCacheStatus.get(firstCurrentPage)) {
                                    // 缓存更新，获取一下rom列表中数据
                                    getCacheRecentData(firstCurrentPage);
                                }
                                if (pageCacheStatus.get(lastCurrentPage)) {
                                    // 缓存更新，获取一下rom列表中数据
                                    getCacheRecentData(lastCurrentPage);
                                }
                            }
                        }

                    }

                }
            }
        });

    }

    @Override
    public AggregationPicPresent newP() {
        return new AggregationPicPresent();
    }

    @Override
    public int getMode() {
        // The mode reported to the IFileExplorer callers is the adapter state, so it reads 3 in
        // edit mode and 1 otherwise.
        return aggregationPicAdapter.getState();
    }

    @Override
    public DMFile getCurrentPath() {
        return null;
    }

    @Override
    public void switchMode(int mode) {
        // Every mode switch clears the selection first. State 3 turns off pull-to-refresh and
        // shows the task bar, and any other state restores both.
        unselectAll();
        if (mode == 3) {
            mRefreshLayout.setEnabled(false);
            mTaskBar.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setEnabled(true);
            mTaskBar.setVisibility(View.GONE);
        }
        aggregationPicAdapter.setState(mode);
        aggregationPicAdapter.notifyDataSetChanged();
    }

    @Override
    public void reloadItems() {

    }

    @Override
    public void reloadItemsSilently() {

    }

    @Override
    public void selectAll() {
        // Every file gets selected = true, but only positions 0 to 7 go into picSelectedList.
        // indexOf returns the first equal element, so equal entries share one position.
        List<DMFile> dmFiles = aggregationPicAdapter.getDataSource();
        if (dmFiles != null && dmFiles.size() > 0) {
            for (DMFile dmFile : dmFiles) {
                if (dmFiles.indexOf(dmFile) <= 7) {
                    picSelectedList.add(dmFiles.indexOf(dmFile));
                }
                dmFile.selected = true;
            }
        }
        aggregationPicAdapter.notifyDataSetChanged();
        // The title is only rewritten when it already contains the first two characters of the
        // count format, which is the case when it shows the selection count.
        if (titleBar.getTitleText().contains(_mActivity.getString(R.string.DM_Navigation_Upload_Num).substring(0, 2))) {
            upDataTitleCount(dmFiles);
        }
    }

    @Override
    public void unselectAll() {
        // picSelectedList is cleared only when the adapter has data. The count title is reset to
        // zero under the same title check used in selectAll.
        List<DMFile> dmFiles = aggregationPicAdapter.getDataSource();
        if (dmFiles != null && dmFiles.size() > 0) {
            for (DMFile dmFile : dmFiles) {
                dmFile.selected = false;
            }
            picSelectedList.clear();
            aggregationPicAdapter.notifyDataSetChanged();
        }
        if (titleBar.getTitleText().contains(_mActivity.getString(R.string.DM_Navigation_Upload_Num).substring(0, 2))) {
            titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "0"));
        }
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        return null;
    }

    @Override
    public boolean onBackPressedSupport() {
        // In edit mode, back is consumed to leave edit mode. Otherwise it falls through to the
        // default back handling.
        if (aggregationPicAdapter.getState() == 3) {
            cancleSelect();
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Any result coming back to this fragment, such as from the copy or move screen opened
        // with request code 1000, ends edit mode whatever the codes are.
        super.onFragmentResult(requestCode, resultCode, data);
        cancleSelect();
    }


    private void initListener() {
        aggregationPicAdapter.setOnPhotoItemClickListener(new AggregationPicAdapter.OnPhotoItemClickListener() {
            @Override
            public void OnPhotoItemClick(View view, DMFile dmFile, List<DMFile> dmFileList, int clickPosition) {
                // Pictures open in the image viewer and videos in the video player; other types do
                // nothing on tap.
                if (dmFile.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    int index = -1;
                    ArrayList<DMFile> fileList = new ArrayList<>();
                    // The tapped position is mapped into the picture-only list. For example, in
                    // [picture, video, picture] a tap at 2 gives index 1.
                    for (int i = 0; i < dmFileList.size(); i++) {
                        DMFile tmp = dmFileList.get(i);
                        if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                            fileList.add(tmp);
                            if (i == clickPosition) {
                                index = fileList.size() - 1;
                            }
                        }
                    }
                    XLog.p("index:" + index);
                    // The helper's static fields are filled before openPicture: the old view list
                    // is cleared, and the grid plus the tapped view's rect are stored for the
                    // viewer.
                    FileOperationHelper.recentDataView.clear();
                    FileOperationHelper.recyclerView = xRecyclerView;
                    FileOperationHelper.imageDataRect = ViewUtil.getViewRect(getActivity(), view, false);
                    FileOperationHelper.getInstance().openPicture(_mActivity, fileList, index);
                } else if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                    // Subtitle paths are gathered from the same list passed to the listener and
                    // handed to the player with the tapped video.
                    ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(dmFileList);
                    FileOperationHelper.getInstance().openVideo(_mActivity, dmFile, subtitles);
                }
            }

            @Override
            public void OnPhotoItemLongClick(DMFile dmFile, List<DMFile> dmFileList, int clickPosition) {
                // A long press starts selection only outside edit mode (state 1). In edit mode it
                // is ignored.
                if (getMode() == 1) {
                    // 进入编辑状态
                    enterEditMode();
                    // enterEditMode runs switchMode first, which clears all selections; so this
                    // toggle always leaves just the pressed file selected, matching the count of 1
                    // in the title.
                    dmFile.selected = !dmFile.selected;
                    aggregationPicAdapter.notifyDataSetChanged();
                    titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + 1));
                    // Starting drag selection at the pressed position lets the same gesture extend
                    // the selection over the items the finger moves across.
                    mDragSelectTouchListener.startDragSelection(clickPosition, true);
                }

            }

            @Override
            public void OnPhotoCheckedChange(DMFile dmFile, int clickPosition) {
                // The flag is flipped before getSelectFiles runs, so the count below already
                // includes this change.
                dmFile.selected = !dmFile.selected;
                aggregationPicAdapter.notifyDataSetChanged();
                List<DMFile> files = aggregationPicAdapter.getSelectFiles();

                // picSelectedList is updated only for positions 0 to 7 and only when it already
                // holds entries. Other changes show up only in the DMFile flags.
                if (clickPosition <= 7) {
                    if (picSelectedList.size() > 0) {
                        if (dmFile.selected) {
                            picSelectedList.add(clickPosition);
                        } else {
                            if (picSelectedList.contains(clickPosition)) {
                                picSelectedList.remove(picSelectedList.indexOf(clickPosition));
                            }
                        }
                    }
                }

                if (titleBar.getTitleText().contains(_mActivity.getString(R.string.DM_Navigation_Upload_Num).substring(0, 2))) {
                    upDataTitleCount(files);
                }
            }
        });

        // Each button reads the current selection when clicked, so it acts on whatever is selected
        // at that moment.
        for (RelativeLayout task : taskList) {
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<DMFile> files = aggregationPicAdapter.getSelectFiles();
                    // With nothing selected, a snackbar warns and no action runs.
                    if (files.size() == 0) {
                        Snackbar.make(view, R.string.DM_FileOP_Warn_Select_File,
                                Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // The position in taskList picks the action: 0 download, 1 copy and 2 move
                    // (both open CopyToFragment for a result, with true meaning move), 3 delete, 4
                    // more, 5 share.
                    int pos = taskList.indexOf(task);
                    // Download needs storage read and write permission. The request result decides
                    // between adding tasks, warning about mobile data, or showing a toast.
                    if (pos == 0) {

                        // 下载
                        getRxPermissions().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            // On Wi-Fi, tasks are added at once; on other
                                            // networks, the user picks through
                                            // showMobileNetworkWarnDialog.
                                            if (Kits.NetWork.isWifiNetWork(App.getInstance())) {
                                                // WIFI

                                                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                                                loadingDialog.show();
                                                // The progress dialog shown here is dismissed in
                                                // onAddTaskSuccess.
                                                getP().addTask(_mActivity, aggregationPicAdapter.getSelectFiles(), true);


                                            } else {
                                                // 手机网络
                                                showMobileNetworkWarnDialog();
                                            }
                                        } else {
                                            // 权限被拒绝
                                            Toast.makeText(getActivity(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                    } else if (pos == 1) {
                        // 复制
                        startForResult(
                                CopyToFragment.newInstance(
                                        false,
                                        new PassingFileList(aggregationPicAdapter.getSelectFiles())
                                ), 1000
                        );

                    } else if (pos == 2) {
                        // 移动
                        startForResult(
                                CopyToFragment.newInstance(
                                        true,
                                        new PassingFileList(aggregationPicAdapter.getSelectFiles())
                                ), 1000
                        );

                    } else if (pos == 3) {
                        // 删除
                        new DeleteTask(_mActivity, aggregationPicAdapter.getSelectFiles()).execute(new DeleteTask.OnDeleteFinishListener() {
                            // The result code is not checked: edit mode ends 1000 ms after any
                            // finish.
                            @Override
                            public void onDeleteFinish(int code) {
                                XLog.e("asdas", "delete");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancleSelect();
                                    }
                                }, 1000);
                            }
                        });

                    } else if (pos == 4) {
                        // 更多
                        showMoreTaskPop(view);

                    } else if (pos == 5) {
                        // The flag makes onResume leave edit mode when the user comes back from
                        // the share target.
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        // 去共享
                        new ShareTask(_mActivity, aggregationPicAdapter.getSelectFiles()).execute();
                    }
                }
            });
        }

    }

    /**
     * Fetches offset 0 with page size 100 whatever pageIndex is; pageIndex only goes to setPage.
     * So a refresh replaces the list with page 0, and later pages come back through load-more.
     */
    private void getPicData(final int pageIndex) {
        // 获取成功获取文件存储的缓存状态
        CheckCache.hasHasFileAggregationList(0, PAGE_DATA_COUNT, aggregateId);
        // 缓存信息暂时设置为false，只对此页面做缓存更新检测
        pageCacheStatus.put(0, false);
        // The fetch runs on an io thread, the result is handled on the main thread, and
        // bindToLifecycle drops it if the fragment goes away first.
        Observable.create(
                new Observable.OnSubscribe<DMFilePage>() {
                    @Override
                    public void call(Subscriber<? super DMFilePage> subscriber) {
                        XLog.d("DMFilePage aggregateId", "" + aggregateId, new Object[0]);
                        DMFilePage datas = App.getInstance().getDeviceUser().getRecentService().getAggregationPage(0, PAGE_DATA_COUNT, aggregateId);
                        if (datas != null) {

                            XLog.d("DMFilePage", "success", new Object[0]);
                            // Integer division gives the last page index. For example, 250 files
                            // give 2 (pages 0, 1, 2), and 100 or 99 files give 0.
                            MAX_PAGE = (datas.getTotalCount() - 1) / PAGE_DATA_COUNT;
                        } else {
                            XLog.e("DMFilePage", "null", new Object[0]);
                        }
                        // A null page is still emitted, so the handler below always runs and
                        // clears the loading and refresh indicators.
                        subscriber.onNext(datas);
                        subscriber.onCompleted();
                    }

                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFilePage>() {
                    @Override
                    public void call(DMFilePage dmFileRecordPage) {
                        // Telling XRecyclerView the current and max page lets it decide whether
                        // load-more is still offered.
                        xRecyclerView.setPage(pageIndex, MAX_PAGE);
                        mRefreshLayout.setRefreshing(false);
                        if (llLoading.getVisibility() == View.VISIBLE) {
                            llLoading.setVisibility(View.GONE);
                        }
                        if (dmFileRecordPage != null && dmFileRecordPage.getTotalCount() > 0) {
                            for (DMFile dmFile : dmFileRecordPage.getFiles()) {
                                // Tagging the files with page 0 lets the cache paths find and
                                // replace this page's items later.
                                dmFile.page = 0;
                            }
                            mLayoutEmpty.setVisibility(View.GONE);

                            if (unitSelectedList != null && unitSelectedList.size() > 0) {
                                for (Integer i : unitSelectedList) {
                                    // Each stored position indexes straight into the first page's
                                    // files, so it must be below that page's size.
                                    dmFileRecordPage.getFiles().get(i).setSelected(true);
                                }
                                // Clearing the list keeps the preselection from being applied
                                // again on a later refresh.
                                unitSelectedList.clear();
                            }
                            titleBar.getEditButton().setEnabled(true);
                            xRecyclerView.setVisibility(View.VISIBLE);
                            // setData replaces the adapter's whole list, dropping any pages
                            // appended before.
                            aggregationPicAdapter.setData(dmFileRecordPage.getFiles());
                        } else {
                            // An empty or null result disables editing, hides the grid and shows
                            // the empty layout.
                            titleBar.getEditButton().setEnabled(false);
                            xRecyclerView.setVisibility(View.GONE);
                            aggregationPicAdapter.setData(new ArrayList<DMFile>());
                            mLayoutEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    //用来标记加载分页状态
    Map<Integer, Boolean> pageCacheStatus = new HashMap<Integer, Boolean>();

    /**
     * Appends one page. It marks the request in flight, asks CheckCache about that page, and
     * records the page as not yet updated in pageCacheStatus.
     */
    private void loadMoreData(final int pageIndex) {
        isLoadMore = true;
        // 获取成功获取文件存储的缓存状态
        CheckCache.hasHasFileAggregationList(pageIndex * PAGE_DATA_COUNT, PAGE_DATA_COUNT, aggregateId);
        // 缓存信息暂时设置为false，只对此页面做缓存更新检测
        pageCacheStatus.put(pageIndex, false);
        Observable.create(
                new Observable.OnSubscribe<DMFilePage>() {
                    @Override
                    public void call(Subscriber<? super DMFilePage> subscriber) {
                        // The offset is the page times the page size; for page 3 the fetch asks
                        // for offsets 300 to 399.
                        DMFilePage datas = App.getInstance().getDeviceUser().getRecentService().getAggregationPage(pageIndex * PAGE_DATA_COUNT, PAGE_DATA_COUNT, aggregateId);
                        // MAX_PAGE is only updated when the result reports files, so an empty
                        // reply keeps the earlier value.
                        if (datas != null && datas.getTotalCount() > 0) {
                            MAX_PAGE = (datas.getTotalCount() - 1) / PAGE_DATA_COUNT;
                        }
                        subscriber.onNext(datas);
                        subscriber.onCompleted();
                    }

                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFilePage>() {
                    @Override
                    public void call(DMFilePage dmFileRecordPage) {
                        // The flag is cleared before any other step, so a further load-more or
                        // cache refresh can run once this result is handled.
                        isLoadMore = false;
                        xRecyclerView.setPage(pageIndex, MAX_PAGE);
                        mRefreshLayout.setRefreshing(false);
                        if (llLoading.getVisibility() == View.VISIBLE) {
                            llLoading.setVisibility(View.GONE);
                        }
                        if (dmFileRecordPage != null && dmFileRecordPage.getTotalCount() > 0) {
                            for (DMFile dmFile : dmFileRecordPage.getFiles()) {
                                // Tagging the new files with pageIndex lets getCacheRecentData
                                // replace exactly this block later.
                                dmFile.page = pageIndex;
                            }
                            mLayoutEmpty.setVisibility(View.GONE);
                            // Files are appended only when the page reports items, even if the
                            // total count is positive.
                            if (dmFileRecordPage.getCount() > 0) {
                                aggregationPicAdapter.addDataToLast(dmFileRecordPage.getFiles());
                            }
                        } else {
                            // The page was not loaded, so it stays open for another load-more.
                            xRecyclerView.setPage(pageIndex - 1, MAX_PAGE);
                            // The empty layout is shown only when nothing at all is loaded, so a
                            // failed later page keeps the existing grid.
                            if (aggregationPicAdapter.getData() == null || aggregationPicAdapter.getData().size() == 0) {
                                mLayoutEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }


    /**
     * Refetches one page and replaces that page's items in the adapter list without moving the
     * other pages.
     */
    private void getCacheRecentData(final int pageIndex) {
        //如果正在加载更多或者列表正在滑动，则不去更新列表
        if (isLoadMore || xRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            // Skipping leaves pageCacheStatus unchanged, so a page marked true is tried again on
            // the next scroll stop.
            return;
        }
        //如果在编辑状态也不去更新列表
        if (getMode() == 3) {
            // In edit mode the list is left untouched so that the positions of the selected files
            // stay where they are.
            return;
        }
        Observable.create(
                new Observable.OnSubscribe<DMFilePage>() {
                    @Override
                    public void call(Subscriber<? super DMFilePage> subscriber) {
                        DMFilePage datas = App.getInstance().getDeviceUser().getRecentService().getAggregationPage(pageIndex * PAGE_DATA_COUNT, PAGE_DATA_COUNT, aggregateId);
                        subscriber.onNext(datas);
                        subscriber.onCompleted();
                    }

                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFilePage>() {
                    @Override
                    public void call(DMFilePage dmFileRecordPage) {
                        // Marking the page true keeps it eligible for another refetch on each
                        // later scroll stop.
                        pageCacheStatus.put(pageIndex, true);
                        List<DMFile> mFiles = aggregationPicAdapter.getData();
                        if (dmFileRecordPage != null && dmFileRecordPage.getFiles() != null && dmFileRecordPage.getFiles().size() > 0) {
                            mLayoutEmpty.setVisibility(View.GONE);
                            for (DMFile dmFile : dmFileRecordPage.getFiles()) {
                                dmFile.page = pageIndex;
                            }
                            if (mFiles != null && mFiles.size() > 0) {
                                // 需要先把这一页的数据删除掉
                                int realIndex = 0;
                                // The scan runs from the end, so removals do not shift the indexes
                                // still to be visited, and realIndex ends at the lowest position
                                // of that page. For example, with page 1 at positions 100 to 199,
                                // realIndex ends at 100. If no item has that page, realIndex stays
                                // 0 and the new files go to the front.
                                for (int i = mFiles.size() - 1; i >= 0; i--) {
                                    DMFile dmFile = mFiles.get(i);
                                    if (dmFile.page == pageIndex) {
                                        mFiles.remove(dmFile);
                                        realIndex = i;
                                    }
                                }

                                //循环遍历新数据,并将之按替换到已存的数据中去
                                for (int i = 0; i < dmFileRecordPage.getFiles().size(); i++) {
                                    DMFile dmFile = dmFileRecordPage.getFiles().get(i);
                                    // The fresh files are inserted one after another from
                                    // realIndex, putting the page back in its old block even if
                                    // its size changed.
                                    mFiles.add(realIndex + i, dmFile);
                                }
                            } else {
                                // With an empty adapter list, the page is simply appended.
                                mFiles.addAll(dmFileRecordPage.getFiles());
                            }
                        } else {
                            // An empty or null reply removes that page's items, scanning from the
                            // end for the same reason as above.
                            if (mFiles != null && mFiles.size() > 0) {
                                //循环遍历移除已存数据中所有属于当前页的DMFile
                                for (int i = mFiles.size() - 1; i >= 0; i--) {
                                    DMFile dmFile = mFiles.get(i);
                                    if (dmFile.page == pageIndex) {
                                        mFiles.remove(dmFile);
                                    }
                                }
                            }
                        }

                        // The list is modified in place and then passed back through setData, so
                        // the adapter redraws.
                        aggregationPicAdapter.setData(mFiles);
                    }
                });
    }


    /**
     * Leaving edit mode needs the adapter state, the title-bar mode and the title layout reset
     * together. Outside state 3 nothing happens.
     */
    private void cancleSelect() {
        if (aggregationPicAdapter.getState() == 3) {
            // 退出编辑模式，关闭编辑按钮
            switchMode(1);
            titleBar.switchMode(1);
            // 回到title列表模式，取消按钮显隐
            resetTitleBar();
        }
    }

    /**
     * Restores the normal title bar: the plus button and task layout are hidden and the back
     * layout is shown.
     */
    private void resetTitleBar() {
        // 退出编辑模式，关闭编辑按钮
        titleBar.hidePlusBtn();
        titleBar.hideTaskLayout();
        // 回到title列表模式，取消按钮显隐
        titleBar.showBackLayout();
    }


    /**
     * Runs once tasks are added: it closes the progress dialog opened before addTask, leaves edit
     * mode, posts TaskCountChangeEvent for counters elsewhere, and shows a toast.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        cancleSelect();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Downloadlist, Toast.LENGTH_SHORT).show();
    }


    private void showMobileNetworkWarnDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        // The left button adds the tasks with false as the last argument; the right button, and
        // the Wi-Fi path, pass true.
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int whichBtn) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, aggregationPicAdapter.getSelectFiles(), false);


            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int whichBtn) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, aggregationPicAdapter.getSelectFiles(), true);

            }
        });
        dialog.show();
    }


    /**
     * The menu is built fresh on each tap, so its visible entries match the selection at that
     * moment.
     */
    private void showMoreTaskPop(View view) {
        List<DMFile> files = aggregationPicAdapter.getSelectFiles();
        mTaskPop = new DMPopup(_mActivity, 1);
        View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.popup_content_task, null);
        setupPopView(contentView, files);
        // The content is half the display width and as tall as its entries.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        mTaskPop.addView(contentView);

        mTaskPop.show(mTaskBar);
    }

    private void setupPopView(View contentView, final List<DMFile> files) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pop-up closes before any action runs, whichever entry was tapped.
                mTaskPop.dismiss();
                switch (view.getId()) {
                    case R.id.tx_third: {
                        // 第三方打开
                        backFromOtherApp = true;
                        // Only the first selected file is opened; the entry is hidden when more
                        // than one file is selected.
                        FileOperationHelper
                                .getInstance()
                                .thirdPartOpen(_mActivity, aggregationPicAdapter.getSelectFiles().get(0));
                        break;
                    }

                    case R.id.tx_share: {
                        // 分享
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        // This uses the list captured when the menu was built, not a fresh
                        // getSelectFiles call.
                        new ShareTask(_mActivity, files).execute();
                        break;
                    }

                    case R.id.tx_hidespace: {
                        // 添加到隐藏空间
                        new MoveToHideSpaceTask(_mActivity, aggregationPicAdapter.getSelectFiles()).execute(new MoveToHideSpaceTask.OnCopyFinishListener() {
                            @Override
                            public void onCopyFinish(int code) {
                                // Edit mode is left only when the task reports code 0.
                                if (code == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    }

                    case R.id.tx_rename: {
                        // 重命名
                        new RenameTask(_mActivity, aggregationPicAdapter.getSelectFiles().get(0)).execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int code) {
                                if (code == 0) {
                                    onBackPressedSupport();
                                    // After a successful rename, a soft keyboard still open is
                                    // toggled closed.
                                    if (AndroidConfig.isSoftShowing(_mActivity)) {
                                        //主动关闭软键盘
                                        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    }
                                }
                            }
                        });
                        break;
                    }

                    case R.id.tx_tag: {
                        // 标签
                        new TagTask(_mActivity, aggregationPicAdapter.getSelectFiles()).execute(new TagTask.OnTagFinishListener() {
                            @Override
                            public void onSetTagFinished(int code) {
                                if (code == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    }

                    case R.id.tx_detail: {
                        // 详情
                        new DetailTask(_mActivity, getChildFragmentManager(), aggregationPicAdapter.getSelectFiles()).execute();
                        onBackPressedSupport();
                        break;
                    }

                    case R.id.tx_move: {
                        // 移动
                        startForResult(
                                CopyToFragment.newInstance(
                                        true,
                                        new PassingFileList(aggregationPicAdapter.getSelectFiles())
                                ), 1000
                        );
                        break;
                    }

                    case R.id.tx_send: {
                        // 发送
                        FileOperationHelper.getInstance().shareFile(_mActivity, aggregationPicAdapter.getSelectFiles().get(0));
                        break;
                    }
                    // Entries with no case of their own, such as tx_like, only close the pop-up.
                    default:
                        break;
                }
            }
        };
        TextView tx_third = (TextView) contentView.findViewById(R.id.tx_third);
        TextView tx_send = (TextView) contentView.findViewById(R.id.tx_send);
        TextView tx_move = (TextView) contentView.findViewById(R.id.tx_move);
        TextView tx_share = (TextView) contentView.findViewById(R.id.tx_share);
        TextView tx_like = (TextView) contentView.findViewById(R.id.tx_like);
        TextView tx_hidespace = (TextView) contentView.findViewById(R.id.tx_hidespace);
        TextView tx_rename = (TextView) contentView.findViewById(R.id.tx_rename);
        TextView tx_tag = (TextView) contentView.findViewById(R.id.tx_tag);
        TextView tx_detail = (TextView) contentView.findViewById(R.id.tx_detail);

        tx_third.setOnClickListener(listener);
        tx_share.setOnClickListener(listener);
        tx_like.setOnClickListener(listener);
        tx_hidespace.setOnClickListener(listener);
        tx_rename.setOnClickListener(listener);
        tx_tag.setOnClickListener(listener);
        tx_detail.setOnClickListener(listener);
        tx_move.setOnClickListener(listener);
        tx_send.setOnClickListener(listener);

        // One directory hides third-party open, tag and send; one plain file shows send. Several
        // files hide send, rename and third-party open, and also hide tag if any of them is a
        // directory.
        if (files.size() == 1) {
            // 单文件
            if (files.get(0).isDir) {
                // 不支持第三方打开/发送
                tx_third.setVisibility(View.GONE);
                // 不支持标签
                tx_tag.setVisibility(View.GONE);
                tx_send.setVisibility(View.GONE);
            } else {
                tx_send.setVisibility(View.VISIBLE);
            }
        } else if (files.size() > 1) {
            // 多文件
            tx_send.setVisibility(View.GONE);
            tx_rename.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            for (DMFile dmFile : files) {
                if (dmFile.isDir) {
                    // 不支持标签
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // tx_share is hidden in both branches; tx_move shows only when MainFragment exists and
        // supports sharing.
        if (main != null && main.isSupportShare) {
            // 支持共享/去共享
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.VISIBLE);
        } else {
            // 不支持共享/去共享
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Coming back after a share or third-party open runs the back logic once, which leaves
        // edit mode when the adapter is in state 3, and then clears the flag.
        if (backFromOtherApp) {
            onBackPressedSupport();
            backFromOtherApp = false;
        }
    }

    /**
     * switchMode(3) runs first and clears the selection, so the title count below is set only
     * after that.
     */
    private void enterEditMode() {
        // 切换编辑按钮
        switchMode(3);
        titleBar.switchMode(3);
        // 隐藏后退按钮
        titleBar.hideBackLayout();
        titleBar.setTitileDrawable(null);
        // When opened with preselected positions, the title shows their count before the first
        // page has marked them.
        if (unitSelectedList != null && unitSelectedList.size() > 0) {
            titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + unitSelectedList.size()));
        } else {
            titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + 0));
        }
    }


    /**
     * This overload shows the size of the given list as the selection count.
     */
    private void upDataTitleCount(List<DMFile> dmFiles) {
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + dmFiles.size()));
    }

    /**
     * The drag handler uses this overload with the size of picSelectedList.
     */
    private void upDataTitleCount(int count) {
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + count));

    }


    /**
     * Connects DragSelectTouchListener to a selection processor whose handler reads and writes
     * picSelectedList and the DMFile flags.
     */
    private void initDragSelectListener() {
        mDragSelectionProcessor = new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
            @Override
            public HashSet<Integer> getSelection() {
                // A copy is returned, so the processor cannot change picSelectedList through it.
                return new HashSet<>(picSelectedList);
            }

            @Override
            public boolean isSelected(int index) {
                return picSelectedList.contains(index);
            }

            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                Logger.e("start : " + start + "   end : " + end + " isSeletefct : " + isSelected);
                // Only the end position is applied on each call, one item at a time. A negative
                // end means no item and is ignored.
                if (end >= 0) {
                    DMFile dmFile = aggregationPicAdapter.getDataSource().get(end);
                    if (isSelected) {
                        // A selected position is added without a duplicate check, so a position
                        // selected twice counts twice in the title.
                        picSelectedList.add(end);
                        dmFile.selected = true;
                    } else {
                        if (picSelectedList.contains(end)) {
                            // Integer.valueOf makes this remove the matching value rather than the
                            // element at index end.
                            picSelectedList.remove(Integer.valueOf(end));
                        }
                        dmFile.selected = false;
                    }
                    aggregationPicAdapter.notifyItemChanged(end);
                    upDataTitleCount(picSelectedList.size());
                }
            }
        }).withMode(mMode);

        // The listener is bound to this fragment and added to the grid's touch chain;
        // OnPhotoItemLongClick starts drags through it.
        mDragSelectTouchListener = new DragSelectTouchListener().withSelectListener(this, mDragSelectionProcessor);
        xRecyclerView.addOnItemTouchListener(mDragSelectTouchListener);
    }
}
