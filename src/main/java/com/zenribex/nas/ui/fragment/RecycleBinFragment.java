/*
 * Shows the device's recycle bin as a paged list and lets the user restore, delete or clear its
 * entries. initData wires the title bar, adapter, swipe refresh and load-more to getData, which
 * fetches PAGE_FILES entries per page from the recycle bin service, tags each entry with its page
 * and appends it to mFiles, the list the adapter shows. Cache events from the bus and an
 * idle-scroll listener use pageCacheStatus to re-fetch visible pages through getCacheData, which
 * swaps that page's rows in place. mState toggles between normal mode 1 and edit mode 3, where
 * taps select rows and a bottom bar offers delete and restore.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IRecycleBin;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.impl.CheckCache;
import com.zenribex.dmcsdk.model.DMRecycleBinFile;
import com.zenribex.dmcsdk.model.DMRecycleBinPage;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.RecycleBinFileAdapter;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Fragment hosting the recycle bin list; its lifecycle hooks initData, getLayoutId, newP and
 * useEventBus are overrides from SupportFragment, and every network callback below writes straight
 * into the bound views and mFiles.
 */
public class RecycleBinFragment extends SupportFragment {

    /**
     * Created once in initData and reused by clear, restore and delete, each of which sets its
     * title before showing it.
     */
    private CircularProgressDialog loadingDialog;
    /**
     * Replaced by a fresh non-cancelable dialog at the start of each clear, restore or delete, and
     * dismissed in both the success and failure callbacks.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.dirView)
    XRecyclerView mList;

    @BindView(R.id.emptyRl)
    LinearLayout emptyRl;

    LinearLayoutManager layoutManager;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.btn_clear)
    Button btn_clear;

    @BindView(R.id.tx_navigate)
    TextView tx_navigate;

    @BindView(R.id.layout_task)
    LinearLayout layout_task;

    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;

    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    @BindView(R.id.titleBottom)
    RelativeLayout titleBottom;

    @BindView(R.id.rl_navigate)
    RelativeLayout rl_navigate;

    /**
     * Holds mFiles as its data source after each load; selection state lives in each item's
     * selected flag, not in the adapter.
     */
    private RecycleBinFileAdapter mAdapter;
    // 1: normal mode, 3: edit mode
    private int mState = 1;

    /**
     * Index of the last page, recomputed from the total count on each successful getData and
     * passed to mList.setPage; it keeps its old value when a page comes back without files.
     */
    private int MAX_PAGE = 0;
    /**
     * Page size used for every offset: a page index p covers entries from PAGE_FILES * p, so page
     * 2 starts at offset 2000.
     */
    private int PAGE_FILES = 1000;

    /**
     * Last page index requested through getData; swipe refresh resets it to 0 before reloading.
     */
    private int mPageIndex = 0;
    /**
     * Concatenation of the loaded pages in the order they arrived; each entry's page field records
     * which request produced it, which is what the cache handlers use to map visible rows back to
     * pages.
     */
    private List<DMRecycleBinFile> mFiles = new ArrayList<>();

    /**
     * Tip text built once in initData and reused for both the top banner and the empty view.
     */
    private String navigateText ;

    /**
     * Builds the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static RecycleBinFragment newInstance() {
        Bundle args = new Bundle();
        RecycleBinFragment fragment = new RecycleBinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts in normal mode: back button shown, upload and task areas hidden, matching mState
        // = 1.
        titleBar.setBaseTitle(R.string.DM_Me_List_RecycleBin)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout()
                .hideTaskLayout();

        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View v) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickTitle(View v) {

            }

            // Sets every row's selected flag to b over the adapter's data, then refreshes the list
            // and the selected-count title; does nothing if the adapter has no data yet.
            @Override
            public void onClickSelectAll(View v, boolean b) {
                if (mAdapter.getDataSource() != null) {
                    Iterator iter = mAdapter.getDataSource().iterator();
                    while (iter.hasNext()) {
                        DMRecycleBinFile item = (DMRecycleBinFile) iter.next();
                        item.selected = b;
                    }
                    mAdapter.notifyDataSetChanged();
                    updateSelect();
                }

            }

            // Enters edit mode; switchMode(3) also clears all selections, so editing always starts
            // with nothing selected.
            @Override
            public void onClickEdit(View v) {
                switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
            }

            // Leaves edit mode and restores the normal title bar, the same steps
            // onBackPressedSupport takes in edit mode.
            @Override
            public void onClickCancel(View v) {
                switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout()
                        .hideTaskLayout()
                        .setUploadLayoutVisible(View.GONE);

                if(layout_task.getVisibility()==View.VISIBLE ){
                    layout_task.setVisibility(View.GONE);
                    btn_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClickUpload(View v) {

            }

            @Override
            public void onClickTask(View v) {

            }

            @Override
            public void onClickAdmin(View v) {

            }

            @Override
            public void onClickUserChange(View v) {

            }
        });

        loadingDialog = new CircularProgressDialog(_mActivity);

        mAdapter = new RecycleBinFileAdapter(_mActivity);
        // In edit mode a tap toggles the row's selection and updates the count; in normal mode it
        // asks whether to restore that one file.
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMRecycleBinFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMRecycleBinFile model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                if (getMode() == 3) {
                    model.selected = !model.selected;
                    mAdapter.notifyDataSetChanged();
                    updateSelect();
                } else {
                    showConsumeWarnDialog(model);
                }
            }

            // A long press in normal mode enters edit mode and selects the pressed row.
            // switchMode(3) runs first because it clears every selection; toggling before it would
            // have the new selection wiped.
            @Override
            public void onItemLongClick(int position, DMRecycleBinFile model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, model, tag, holder);
                if (getMode() == 1) {
                    switchMode(3);
                    model.selected = !model.selected;
                    mAdapter.notifyDataSetChanged();
                    titleBar.switchMode(3);
                    titleBar.hideBackLayout();
                    updateSelect();
                }
            }
        });

        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        // Pull-to-refresh reloads from page 0, which makes getData clear mFiles before the first
        // page comes back; no loading overlay is shown since the spinner is already visible.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageIndex = 0;
                getData(false,mPageIndex);
            }
        });

        layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        // The list's own refresh callback does nothing because pull-to-refresh goes through
        // mRefreshLayout; load-more hands the page number given by mList to getData, which appends
        // that page to mFiles.
        mList.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore(int page) {
                XLog.p("onLoadMore:" + page);
                XLog.p("onLoadMore max:" + MAX_PAGE);
                getData(false,page);
            }
        });
        mList.useDefLoadMoreView();

        // Fills the tip's placeholder with the literal "15"; the same text later fills the empty
        // view.
        navigateText = String.format(_mActivity.getString(R.string.DM_Me_RecycleBin_Tips),
                "15");
        tx_navigate.setText(navigateText);

        // Initial load of page 0 with the full loading overlay.
        getData(true,0);

        // Listens for cache events for as long as the fragment's lifecycle allows and handles them
        // on the main thread, since the handler reads the layout manager, mFiles and the views.
        BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                .compose(this.<CacheCallBackEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CacheCallBackEvent>() {
                    @Override
                    public void call(CacheCallBackEvent cacheCallBackEvent) {
                        Log.i("onCacheCallBack",""+cacheCallBackEvent.getType() + "…………" + cacheCallBackEvent.getFlag());
                        // type 0: recycle bin file list
                        if(isAdded() && cacheCallBackEvent.getType()==0){
                            // Both pages stay 0 when nothing is loaded, so an event on an empty
                            // list only concerns page 0.
                            int firstCurrentPage = 0,lastCurrentPage = 0;
                            if(mFiles != null && mFiles.size() >0) {
                                int firstItem = layoutManager.findFirstVisibleItemPosition();
                                int lastItem = layoutManager.findLastVisibleItemPosition();
                                // The positions come from the last layout, which can lag the data:
                                // none yet (-1), or the footer or rows of a longer list at or past
                                // mFiles.size(). They are kept in range for get().
                                firstItem = Math.max(0, Math.min(firstItem, mFiles.size() - 1));
                                lastItem = Math.max(firstItem, Math.min(lastItem, mFiles.size() - 1));

                                // Maps the first and last visible rows to their pages; a screen
                                // can straddle two pages, e.g. rows 995 to 1005 give pages 0 and 1
                                // when full pages were loaded in order.
                                firstCurrentPage = mFiles.get(firstItem).page;
                                lastCurrentPage = mFiles.get(lastItem).page;
                            }

                            // Flag 1 calls CheckCache again for the range of each visible page,
                            // once when both rows share a page; flag 2 marks pages stale and
                            // re-fetches the visible ones.
                            if(cacheCallBackEvent.getFlag()==1){
                                if(firstCurrentPage==lastCurrentPage){
                                    CheckCache.hasRecycleFileList(PAGE_FILES * firstCurrentPage, PAGE_FILES);
                                }else{
                                    CheckCache.hasRecycleFileList(PAGE_FILES * firstCurrentPage, PAGE_FILES);
                                    CheckCache.hasRecycleFileList(PAGE_FILES * lastCurrentPage, PAGE_FILES);
                                }

                            }else if(cacheCallBackEvent.getFlag()==2){
                                // Marks every page getData has requested as needing a re-fetch, so
                                // pages that are off screen now get reloaded by the scroll
                                // listener when they next come into view.
                                for (Map.Entry<Integer, Boolean> entry : pageCacheStatus.entrySet()) {
                                    int  mapKey = entry.getKey();
                                    pageCacheStatus.put(mapKey,true);
                                }
                                // getCacheData may skip these calls while loading, scrolling or in
                                // edit mode; the true flags set above remain, so the scroll
                                // listener retries once scrolling stops.
                                if(firstCurrentPage==lastCurrentPage){
                                    getCacheData(firstCurrentPage);
                                }else{
                                    getCacheData(firstCurrentPage);
                                    getCacheData(lastCurrentPage);
                                }
                            }
                        }
                    }
                });
        // When scrolling settles (state 0 is idle), re-fetches only the visible pages that a cache
        // event has marked true.
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==0){
                    if(mFiles != null & mFiles.size()>0){
                        int firstItem = layoutManager.findFirstVisibleItemPosition();
                        int lastItem = layoutManager.findLastVisibleItemPosition();
                        // A position equal to mFiles.size() lies past the last file row, so it is
                        // moved back one to stay inside mFiles for get().
                        if(lastItem == mFiles.size()){
                            lastItem --;
                        }

                        int firstCurrentPage = mFiles.get(firstItem).page;
                        int lastCurrentPage = mFiles.get(lastItem).page;
                        // Only pages that getData has registered in pageCacheStatus are
                        // considered, and each one is fetched only while its flag is true.
                        if(pageCacheStatus.containsKey(firstCurrentPage) && pageCacheStatus.containsKey(lastCurrentPage)){
                            if(firstCurrentPage ==lastCurrentPage){
                                if(pageCacheStatus.get(firstCurrentPage)){
                                    getCacheData(firstCurrentPage);
                                }
                            }else{
                                if(pageCacheStatus.get(firstCurrentPage)){
                                    getCacheData(firstCurrentPage);
                                }
                                if(pageCacheStatus.get(lastCurrentPage)){
                                    getCacheData(lastCurrentPage);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Confirmation shown on a plain tap in normal mode; the restore button sends just this one
     * file through the same restoreFiles path as a multi-selection.
     */
    private void showConsumeWarnDialog(final DMRecycleBinFile item) {

        MessageDialog builder = new MessageDialog(_mActivity,2);
        builder.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        builder.setMessage( _mActivity.getString(R.string.DM_Me_RecycleBin_Tips_Open));

        builder.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setRightBtn( _mActivity.getString(R.string.DM_Me_RecycleBin_Btn_Restore),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<DMRecycleBinFile> files = new ArrayList<>();
                        files.add(item);
                        restoreFiles(files);
                    }
                });
        builder.show();
    }

    /**
     * Loads one page from the service into mFiles, with the loading overlay shown only when
     * showLoadingView is true, and updates the list, empty view and pager on both success and
     * failure.
     */
    private void getData(boolean showLoadingView, final int pageIndex) {
        if(showLoadingView){
            layout_loading.setVisibility(View.VISIBLE);
        }
        // Blocks getCacheData until this request answers, so a cache re-fetch cannot rewrite
        // mFiles while a page is still arriving.
        mLoading = true;
        // Page 0 means a fresh load, so previously loaded pages are dropped; other pages append to
        // what is already there.
        if (pageIndex == 0) {
            mFiles.clear();
        }
        // Calls CheckCache for the same offset and count as the fetch below, just as the cache
        // event handler does for visible pages.
        CheckCache.hasRecycleFileList(PAGE_FILES * pageIndex, PAGE_FILES);
        mPageIndex  = pageIndex;
        // Registers the page as known but not stale; only a flag 2 cache event later sets it to
        // true.
        pageCacheStatus.put(pageIndex,false);
        App.getInstance().getDeviceUser().getStorageService().getRecycleBin().getFilePage(PAGE_FILES * pageIndex,
                PAGE_FILES,
                new IRecycleBin.RecycleBinFilePageListener() {
                    @Override
                    public void onGetSuccess(DMRecycleBinPage page) {
                        mLoading = false;
                        layout_loading.setVisibility(View.GONE);

                        // Each file is tagged with the request's page index before being appended,
                        // which getCacheData relies on to find and replace that page's rows.
                        if (page != null && page.files != null) {
                            for (DMRecycleBinFile file : page.files) {
                                file.page = pageIndex;
                            }
                            mFiles.addAll(page.files);
                            // Integer division of total - 1 gives the last page index, e.g.
                            // (2500 - 1) / 1000 = 2, so pages 0..2, and 1000 files give page 0 only.
                            MAX_PAGE = (page.getTotalCount() - 1) / PAGE_FILES;
                        }
                        mRefreshLayout.setRefreshing(false);

                        // Reports the page just loaded and the last page index to mList.
                        mList.setPage(pageIndex, MAX_PAGE);

                        // Shows the list with its banner and bottom bar when any rows are loaded,
                        // otherwise the empty view with the tip text; getCacheData and the failure
                        // branch repeat this same switch.
                        if (mFiles.size() > 0) {
                            mAdapter.setData(mFiles);
                            mList.setVisibility(View.VISIBLE);
                            emptyRl.setVisibility(View.GONE);
                            titleBottom.setVisibility(View.VISIBLE);
                            rl_navigate.setVisibility(View.VISIBLE);
                        } else {
                            emptyRl.setVisibility(View.VISIBLE);
                            emptyTextView.setText(navigateText);
                            mList.setVisibility(View.GONE);
                            titleBottom.setVisibility(View.GONE);
                            rl_navigate.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onGetFailed(int retCode) {
                        layout_loading.setVisibility(View.GONE);
                        mLoading = false;
                        Logger.d("获取回收站文件列表失败:" + retCode);
                        mRefreshLayout.setRefreshing(false);
                        if (mFiles.size() > 0) {
                            mAdapter.setData(mFiles);
                            mList.setVisibility(View.VISIBLE);
                            emptyRl.setVisibility(View.GONE);
                            titleBottom.setVisibility(View.VISIBLE);
                            rl_navigate.setVisibility(View.VISIBLE);
                        } else {
                            emptyRl.setVisibility(View.VISIBLE);
                            emptyTextView.setText(navigateText);
                            mList.setVisibility(View.GONE);
                            titleBottom.setVisibility(View.GONE);
                            rl_navigate.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Page index to re-fetch flag: false after getData requests a page and after each getCacheData
     * answer, true after a flag 2 cache event.
     */
    Map<Integer,Boolean> pageCacheStatus = new HashMap<>();
    /**
     * True from the start of getData until its callback; getCacheData does nothing while it is
     * set.
     */
    boolean mLoading = false;
    /**
     * Re-fetches one page and replaces its rows in mFiles in place, without touching the pager or
     * the loading views.
     */
    private void getCacheData(final int pageIndex) {
        // Skipped while a getData load is pending, while the list is moving, and in edit mode,
        // where replacing rows would drop the user's selection flags.
        if (!mLoading && mList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && getMode() != 3) {
            App.getInstance().getDeviceUser().getStorageService().getRecycleBin().getFilePage(PAGE_FILES * pageIndex,
                    PAGE_FILES,
                    new IRecycleBin.RecycleBinFilePageListener() {
                        @Override
                        public void onGetSuccess(DMRecycleBinPage page) {

                            // The page is marked fresh whatever the result, so it will not be
                            // re-fetched again until another flag 2 event arrives.
                            pageCacheStatus.put(pageIndex,false);
                            if (page != null && page.files != null) {
                                for (DMRecycleBinFile file : page.files) {
                                    file.page = pageIndex;
                                }

                            }
                            // Removes every row of this page walking backwards, so each removal
                            // leaves the positions still to visit unchanged; index ends at the
                            // lowest removed position, where the new rows go. Example: page 1 at
                            // rows 1000 to 1999 gives index 1000. If no row had this page, index
                            // stays 0 and the rows go in at the front.
                            if (page != null && page.files != null && page.files.size()>0) {
                                int index = 0;
                                for (int i =  mFiles.size()-1;i>=0;i--) {
                                    DMRecycleBinFile file = mFiles.get(i);
                                    if(file.page == pageIndex){
                                        mFiles.remove(file);
                                        index = i;
                                    }
                                }

                                for (int i=0;i<page.files.size();i++) {
                                    DMRecycleBinFile file = page.files.get(i);
                                    mFiles.add(index+i,file);
                                }
                            }else{

                                // An empty or missing result drops the page's rows entirely, e.g.
                                // after files were restored or deleted elsewhere.
                                for (int i =  mFiles.size()-1;i>=0;i--) {
                                    DMRecycleBinFile file = mFiles.get(i);
                                    if(file.page == pageIndex){
                                        mFiles.remove(file);
                                    }
                                }
                            }
                            if (mFiles.size() > 0) {
                                mAdapter.setData(mFiles);
                                mList.setVisibility(View.VISIBLE);
                                emptyRl.setVisibility(View.GONE);
                                titleBottom.setVisibility(View.VISIBLE);
                                rl_navigate.setVisibility(View.VISIBLE);
                            } else {
                                emptyRl.setVisibility(View.VISIBLE);
                                emptyTextView.setText(navigateText);
                                mList.setVisibility(View.GONE);
                                titleBottom.setVisibility(View.GONE);
                                rl_navigate.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onGetFailed(int retCode) {
                            pageCacheStatus.put(pageIndex,false);
                            Logger.d("获取回收站文件列表失败:" + retCode);
                            if (mFiles.size() > 0) {
                                mAdapter.setData(mFiles);
                                mList.setVisibility(View.VISIBLE);
                                emptyRl.setVisibility(View.GONE);
                                titleBottom.setVisibility(View.VISIBLE);
                                rl_navigate.setVisibility(View.VISIBLE);
                            } else {
                                emptyRl.setVisibility(View.VISIBLE);
                                emptyTextView.setText(navigateText);
                                mList.setVisibility(View.GONE);
                                titleBottom.setVisibility(View.GONE);
                                rl_navigate.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * @return 获取模式
     */
    public int getMode() {
        return mState;
    }

    /**
     * Mode 1 re-enables pull-to-refresh and shows the clear button; mode 3 disables refresh,
     * clears every selection and shows the delete/restore bar. Any other value only updates mState
     * and the adapter's state.
     */
    public void switchMode(int nState) {

        mState = nState;
        if (nState == 1) {
            mRefreshLayout.setEnabled(true);
            layout_task.setVisibility(View.GONE);
            btn_clear.setVisibility(View.VISIBLE);
        } else if (nState == 3) {
            mRefreshLayout.setEnabled(false);
            if (mAdapter != null) {
                Iterator iter = mAdapter.getDataSource().iterator();
                while (iter.hasNext()) {
                    DMRecycleBinFile item = (DMRecycleBinFile) iter.next();
                    item.selected = false;
                }
            }
            layout_task.setVisibility(View.VISIBLE);
            btn_clear.setVisibility(View.GONE);
        }
        mAdapter.setState(nState);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the selected rows and writes that number into the title through a format string.
     */
    private void updateSelect() {
        int selectSize = getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), selectSize + ""));
    }

    /**
     * Builds a new list of the selected rows from the adapter's current data, in display order; it
     * is empty when nothing is selected or no data is set.
     */
    public List<DMRecycleBinFile> getSelectedFiles() {
        List<DMRecycleBinFile> mPathList = new ArrayList<>();
        if (mAdapter.getDataSource() != null) {
            for (DMRecycleBinFile item : mAdapter.getDataSource()) {
                if (item.selected) {
                    mPathList.add(item);
                }
            }
        }
        return mPathList;
    }



    /**
     * Clearing needs no selection, so it goes straight to the type 0 confirmation.
     */
    @OnClick(R.id.btn_clear)
    void onPressClear() {
        showConfirmDialog(0);
    }

    /**
     * Shows a toast instead of a dialog when nothing is selected; otherwise asks for confirmation
     * before deleting.
     */
    @OnClick(R.id.layout_delete)
    void onPressDelete() {
        List<DMRecycleBinFile> list = getSelectedFiles();
        if (list.size() == 0) {
            Toast.makeText(_mActivity, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
        } else {
            showConfirmDialog(1);//操作类型：0，清空回收站：1、删除选择项：2、还原选择项
        }
    }

    @OnClick(R.id.layout_restore)
    void onPressRestore() {
        List<DMRecycleBinFile> list = getSelectedFiles();
        if (list.size() == 0) {
            Toast.makeText(_mActivity, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
        } else {
            showConfirmDialog(2);//操作类型：0，清空回收站：1、删除选择项：2、还原选择项
        }
    }

    /**
     * The type picks the message: 0 and 1 also add a second reminder line, 2 has none, and any
     * other value leaves the message empty with a confirm button that does nothing.
     */
    private void showConfirmDialog(final int type) {
        MessageDialog builder = new MessageDialog(_mActivity);
        builder.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));

        String message = "";
        if(type==0){
            message = _mActivity.getString(R.string.DM_Me_RecycleBin_Tips_Clear);
            builder.setSecondMessage(_mActivity.getString(R.string.DM_Me_RecycleBin_Remind_Clear));
        }else if(type==1){
            message = _mActivity.getString(R.string.DM_Me_RecycleBin_Confirm_Clear);
            builder.setSecondMessage(_mActivity.getString(R.string.DM_Me_RecycleBin_Remind_Clear));
        }else if(type==2){
            message = _mActivity.getString(R.string.DM_Me_RecycleBin_Tips_Restore);
        }


        builder.setMessage(message);

        builder.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // The selection is read again when the user confirms, not when the dialog opened, so
        // changes made in between are what gets acted on.
        builder.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 0) {
                            clearRecycleBin();
                        } else if (type == 1) {
                            deleteFiles(getSelectedFiles());
                        } else if (type == 2) {
                            restoreFiles(getSelectedFiles());
                        }
                    }
                });
        builder.show();
    }

    /**
     * Empties the whole recycle bin behind a non-cancelable progress dialog. On success it returns
     * to normal mode and switches the views to the empty state without reloading; mFiles and the
     * adapter keep their old rows.
     */
    private void clearRecycleBin() {
        loadingDialog.setTitle(R.string.DM_Remind_Operate_Delete_Wait);
        loadingDialog.show();

        progressDialog = new ProgressDialog(_mActivity, 0);
        progressDialog.setTitleContent(_mActivity.getString(R.string.DM_Remind_Operate_Delete_Wait));
        progressDialog.setCancelable(false);
        progressDialog.show();


        App.getInstance().getDeviceUser().getStorageService().getRecycleBin().clear(new IRecycleBin.RecycleBinProgressListener() {
            @Override
            public void onSetSuccess() {
                loadingDialog.dismiss();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout()
                        .hideTaskLayout()
                        .setUploadLayoutVisible(View.GONE);
                emptyRl.setVisibility(View.VISIBLE);
                emptyTextView.setText(navigateText);
                mList.setVisibility(View.GONE);
                titleBottom.setVisibility(View.GONE);
                rl_navigate.setVisibility(View.GONE);
            }


            @Override
            public void onProgressChange(long total, long progress) {
                // Multiplies before dividing so long division keeps the fraction, e.g. 250 of 1000
                // gives 25000 / 1000 = 25, whereas 250 / 1000 first would be 0.
                int percent = (int) (100 * progress / total);
                progressDialog.setProgress(percent);
            }

            @Override
            public void onSetFail(int retCode) {
                loadingDialog.dismiss();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Logger.d("清空回收站文件失败:" + retCode);
                Toast.makeText(_mActivity, R.string.DM_Me_RecycleBin_Tips_Fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Restores the given files with progress shown. On success onBackPressedSupport leaves edit
     * mode, or in normal mode defers to the superclass, then page 0 is reloaded so the restored
     * rows disappear.
     */
    private void restoreFiles(List<DMRecycleBinFile> list) {
        loadingDialog.setTitle(R.string.DM_Me_RecycleBin_Tips_Restoring);
        loadingDialog.show();

        progressDialog = new ProgressDialog(_mActivity, 0);
        progressDialog.setTitleContent(_mActivity.getString(R.string.DM_Me_RecycleBin_Tips_Restoring));
        progressDialog.setCancelable(false);
        progressDialog.show();

        App.getInstance().getDeviceUser().getStorageService().getRecycleBin().restoreFiles(
                list,
                new IRecycleBin.RecycleBinProgressListener() {
                    @Override
                    public void onSetSuccess() {
                        loadingDialog.dismiss();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                        onBackPressedSupport();
                        getData(true,0);
                    }

                    @Override
                    public void onProgressChange(long total, long progress) {
                        int percent = (int) (100 * progress / total);
                        progressDialog.setProgress(percent);
                    }

                    @Override
                    public void onSetFail(int retCode) {
                        loadingDialog.dismiss();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Logger.d("还原回收站文件失败:" + retCode);
                        // 10282: not enough user space
                        if (retCode == DMErrorCode.DM_ERROR_USER_SPACE_NOT_ENOUGH) {
                            Toast.makeText(_mActivity, R.string.DM_Remind_NO_Userspace, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_mActivity, R.string.DM_Me_RecycleBin_Tips_Fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Permanently deletes the given files with progress shown; on success it leaves edit mode the
     * same way restoreFiles does and reloads from page 0.
     */
    private void deleteFiles(List<DMRecycleBinFile> list) {
        loadingDialog.setTitle(R.string.DM_Remind_Operate_Delete_Wait);
        loadingDialog.show();

        progressDialog = new ProgressDialog(_mActivity, 0);
        progressDialog.setTitleContent(_mActivity.getString(R.string.DM_Remind_Operate_Delete_Wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        App.getInstance().getDeviceUser().getStorageService().getRecycleBin().deleteFiles(
                list,
                new IRecycleBin.RecycleBinProgressListener() {
                    @Override
                    public void onSetSuccess() {
                        loadingDialog.dismiss();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(_mActivity, R.string.DM_Remind_Operate_Delete_Success, Toast.LENGTH_SHORT).show();
                        onBackPressedSupport();
                        getData(true,0);
                    }

                    @Override
                    public void onProgressChange(long total, long progress) {
                        int percent = (int) (100 * progress / total);
                        progressDialog.setProgress(percent);
                    }

                    @Override
                    public void onSetFail(int retCode) {
                        loadingDialog.dismiss();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Logger.d("删除回收站文件失败:" + retCode);
                        Toast.makeText(_mActivity, R.string.DM_Me_RecycleBin_Tips_Fail, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    public boolean onBackPressedSupport() {
        boolean isReturn = true;
        if (getMode() == 3) {
            switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout()
                    .hideTaskLayout()
                    .setUploadLayoutVisible(View.GONE);

            if(layout_task.getVisibility()==View.VISIBLE ){
                layout_task.setVisibility(View.GONE);
                btn_clear.setVisibility(View.VISIBLE);
            }
        } else {
            isReturn = super.onBackPressedSupport();
        }
        return isReturn;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycle_bin;
    }

}
