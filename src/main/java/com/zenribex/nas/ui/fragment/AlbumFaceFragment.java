/*
 * Shows the face groups of the global album in a three-column grid, loaded from the device's face
 * service in pages of 100. initData reads the offline flag, subscribes to group-update events,
 * wires up the adapter, load-more and pull-to-refresh listeners, and starts the first load unless
 * offline. getFaceGroupData is the one loading path: page 0 clears mGroups, each successful page
 * is appended to it and the whole list goes to the adapter, and the screen switches between the
 * list and the empty layout. mState, set through switchMode, decides whether a tap opens a group
 * or toggles its selection, and getSelectedFiles reads that selection back.
 */
package com.zenribex.nas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.LoadMoreUIHandler;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.api.IFaceService;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFaceGroupPage;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FaceGroupAdapter;
import com.zenribex.nas.event.FaceGroupUpdateEvent;
import com.zenribex.nas.event.FileSelectedEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.ui.widget.CustomLoadMoreFooter;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.functions.Action1;

/**
 * 全局相册 - 人脸标签
 */

public class AlbumFaceFragment extends SupportFragment implements IFileExplorer {
    /**
     * The view fields below are assigned by AlbumFaceFragment_ViewBinding when the views bind, and
     * set back to null on unbind.
     */
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerView)
    XRecyclerView recyclerView;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    @BindView(R.id.layout_offline)
    View layout_offline;
    @BindView(R.id.emptyRl)
    LinearLayout emptyRl;

    /**
     * Page last requested; pull-to-refresh resets it to 0, and each getFaceGroupData call sets it.
     */
    private int mPageIndex;
    /**
     * Current mode. In 1 a tap opens the group. In 3 a tap toggles selection and pull-to-refresh
     * is disabled. Other values only reach the adapter.
     */
    private int mState = 1;
    private boolean mOffLine;
    private CustomLoadMoreFooter loadMoreView;
    /**
     * Index of the last page, derived from the server's total count; it stays 0 until a page with
     * groups arrives.
     */
    private int MAX_PAGE = 0;
    /**
     * Page size; the request offset is PAGE_FILES * pageIndex.
     */
    private int PAGE_FILES = 100;
    private FaceGroupAdapter mGroupAdapter;

    /**
     * All loaded groups across pages, in request order. The adapter, the selection methods and the
     * update-event handler all use this list.
     */
    private List<DMFaceGroup> mGroups = new ArrayList<>();

    /**
     * The offline flag is passed through the arguments bundle, and initData reads it back from
     * there.
     */
    public static AlbumFaceFragment newInstance(boolean offLine) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("OFFLINE", offLine);
        AlbumFaceFragment fragment = new AlbumFaceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_face;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mOffLine = getArguments().getBoolean("OFFLINE");
        // The subscription is bound to the fragment lifecycle. Each event finds its group by id
        // with a linear scan, and an id that isn't loaded is ignored.
        BusProvider.getBus().toObservable(FaceGroupUpdateEvent.class)
                .compose(bindToLifecycle())
                .subscribe(new Action1<FaceGroupUpdateEvent>() {
                    @Override
                    public void call(FaceGroupUpdateEvent faceGroupUpdateEven) {
                        if (mGroups != null) {
                            int position = -1;
                            for (int i = 0; i < mGroups.size(); i++) {
                                if (mGroups.get(i).getGroupId().equals(faceGroupUpdateEven.getGroupId())) {
                                    position = i;
                                    break;
                                }
                            }
                            if (position != -1) {
                                // A null or empty name keeps the current group name.
                                if (faceGroupUpdateEven.getName() != null && !"".equals(faceGroupUpdateEven.getName())) {
                                    mGroups.get(position).setGroupName(faceGroupUpdateEven.getName());
                                }

                                // The event's total is subtracted, not assigned: a group with 30
                                // and an event total of 5 ends at 25. A total of 0 leaves the
                                // count unchanged.
                                if (faceGroupUpdateEven.getTotal() != 0) {
                                    mGroups.get(position).setTotal(mGroups.get(position).getTotal() - faceGroupUpdateEven.getTotal());
                                }

                                mGroupAdapter.updateElement(mGroups.get(position), position);
                            }
                        }
                    }
                });

        loadMoreView = new CustomLoadMoreFooter(_mActivity);
        mGroupAdapter = new FaceGroupAdapter(_mActivity);
        mGroupAdapter.setOnClickModifyGroupNameLister(new FaceGroupAdapter.OnClickModifyGroupNameLister() {
            @Override
            public void onClick(View view, DMFaceGroup item) {
                ((SupportFragment) getParentFragment().getParentFragment()).start(FaceGroupNameFragment.newInstance(item));
            }
        });
        mGroupAdapter.setRecItemClick(new RecyclerItemCallback<DMFaceGroup, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFaceGroup model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                if (mState == 1) {
                    ((SupportFragment) getParentFragment().getParentFragment()).start(GroupPictureFragment.newInstance(model));
                } else if (mState == 3) {
                    // Toggling changes the model in place; the posted event lets listeners read
                    // the new selection through getSelectedFiles.
                    model.selected = !model.selected;
                    mGroupAdapter.notifyDataSetChanged();
                    BusProvider.getBus().post(new FileSelectedEvent());
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(_mActivity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mGroupAdapter);
        recyclerView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore(int nextPage) {
                XLog.p("onLoadMore:" + nextPage);
                XLog.p("onLoadMore max:" + MAX_PAGE);
                // nextPage comes from the list and is nonzero here, so the new page is appended to
                // mGroups rather than replacing it.
                getFaceGroupData(false, nextPage);
            }
        });
        recyclerView.setLoadMoreView(loadMoreView);
        recyclerView.setLoadMoreUIHandler(new LoadMoreUIHandler() {
            @Override
            public void onLoading() {
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreView.tvMsg.setText(R.string.DM_Remind_Loading);
                loadMoreView.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFinish(boolean isNoMoreData) {
                if (isNoMoreData) {
                    loadMoreView.setVisibility(View.GONE);
                } else {
                    loadMoreView.setVisibility(View.VISIBLE);
                    loadMoreView.progressBar.setVisibility(View.GONE);
                    String toast = mGroups.size() + "\u4e2a\u5206\u7ec4";
                    loadMoreView.tvMsg.setText(toast);
                }
            }
        });
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 makes getFaceGroupData clear mGroups and fetch again from offset 0,
                // without the full-screen loading layout.
                mPageIndex = 0;
                getFaceGroupData(false, mPageIndex);
            }
        });

        // When offline, the offline layout is shown and no request is made.
        if (mOffLine) {
            layout_loading.setVisibility(View.GONE);
            layout_offline.setVisibility(View.VISIBLE);
            getString(R.string.DM_Error_Help);
        } else {
            layout_offline.setVisibility(View.GONE);
            getFaceGroupData(true, 0);
        }
    }

    /**
     * loading shows the full-screen loading layout; refresh and load-more pass false and rely on
     * their own indicators.
     */
    private void getFaceGroupData(boolean loading, int pageIndex) {
        if (loading) {
            layout_loading.setVisibility(View.VISIBLE);
        }
        // mGroups is cleared before the request, so the old list is gone even if the request then
        // fails.
        if (pageIndex == 0) {
            mGroups.clear();
        }
        mPageIndex = pageIndex;
        try {
            // Asks for PAGE_FILES groups starting at PAGE_FILES * pageIndex: page 2 asks for items
            // 200 to 299.
            App.getInstance().getDeviceUser().getFaceService().getFaceGroupPage(PAGE_FILES * pageIndex, PAGE_FILES, new IFaceService.FaceGroupPageListener() {
                @Override
                public void onGetSuccess(DMFaceGroupPage mDMFaceGroupPage) {
                    System.out.println("onGetFaceGroupData:" + (mDMFaceGroupPage.getFaceGroups() == null ? 0 : mDMFaceGroupPage.getFaceGroups().size()));
                    // unbind sets the bound views to null, so a reply that arrives after the view
                    // is gone stops here.
                    if (layout_loading == null) {
                        return;
                    }
                    layout_loading.setVisibility(View.GONE);
                    // A null group list leaves mGroups and MAX_PAGE unchanged, but the page is
                    // still reported to the list below.
                    if (mDMFaceGroupPage.getFaceGroups() != null) {
                        mGroups.addAll(mDMFaceGroupPage.getFaceGroups());
                        // Integer division of total - 1: a total of 250 gives MAX_PAGE 2 (pages
                        // 0, 1, 2). A total of 200 gives 1.
                        MAX_PAGE = (mDMFaceGroupPage.getTotalCount() - 1) / PAGE_FILES;
                    }
                    mRefreshLayout.setRefreshing(false);
                    // Gives the list the current page and the last page, so it can tell whether
                    // more pages remain.
                    recyclerView.setPage(pageIndex, MAX_PAGE);

                    // The adapter gets the whole accumulated list, not just the new page.
                    if (mGroups.size() == 0) {
                        emptyRl.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyRl.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        mGroupAdapter.setData(mGroups);
                    }
                }

                @Override
                public void onGetFailed(int errorCode) {
                    Logger.d("onGetFaceGroupData fail:" + errorCode);
                    if (layout_loading == null) {
                        return;
                    }
                    // Any failure, a failed later page included, hides the whole list and shows
                    // the empty layout.
                    emptyRl.setVisibility(View.VISIBLE);
                    layout_loading.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    mRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            emptyRl.setVisibility(View.VISIBLE);
            layout_loading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getMode() {
        return mState;
    }

    @Override
    public void switchMode(int state) {
        this.mState = state;
        // In state 3 pull-to-refresh is disabled, which also keeps a refresh from clearing mGroups
        // and the selection flags held on its items.
        if (state == 3) {
            mRefreshLayout.setEnabled(false);
        } else {
            mRefreshLayout.setEnabled(true);
        }
        mGroupAdapter.setState(state);
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        // Selection flags live on the DMFaceGroup items, so after the helper changes them the
        // adapter is redrawn and listeners are notified.
        FileOperationHelper.getInstance().selectAll(mGroups);
        mGroupAdapter.notifyDataSetChanged();
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public void unselectAll() {
        FileOperationHelper.getInstance().unselectAll(mGroups);
        mGroupAdapter.notifyDataSetChanged();
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        // Each selected group becomes a DMFile built from its group id; an empty list means
        // nothing is selected.
        List<DMFile> mPathList = new ArrayList<>();
        if (mGroups != null) {
            for (DMFaceGroup item : mGroups) {
                if (item.selected) {
                    DMFile p = new DMFile(item.getGroupId(), 0L);
                    mPathList.add(p);
                }

            }
        }
        return mPathList;
    }

    @Override
    public DMFile getCurrentPath() {
        return null;
    }

    @Override
    public void reloadItems() {
        // Reloads from page 0 with the loading layout; reloadItemsSilently does the same without
        // it.
        getFaceGroupData(true, 0);
    }

    @Override
    public void reloadItemsSilently() {
        getFaceGroupData(false, 0);
    }
}
