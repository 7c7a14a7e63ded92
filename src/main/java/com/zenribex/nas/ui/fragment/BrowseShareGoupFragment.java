/*
 * Shows the share groups the current user belongs to, and leads from them to a group's files or to
 * creating a group. initData sets up the title bar, the list and pull-to-refresh, then starts two
 * independent loads: getGroupData fills shareGroupInfos and the adapter, and getUserInfo fills
 * userInfo. The create button reads both fields, so until both loads have arrived it opens the
 * creation screen with an empty name. Opening a group whose status is 1 also clears that status
 * through modifyShareGroupStatus. Bus events for group changes or renames trigger a fresh load.
 */
package com.zenribex.nas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.dmcsdk.model.DMShareGroupUserInfo;
import com.zenribex.dmcsdk.model.UserInfo;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.ShareGroupAdapter;
import com.zenribex.nas.event.MeUpdateEvent;
import com.zenribex.nas.event.ShareGroupChangeEvent;
import com.zenribex.nas.event.ShareGroupNameEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.util.TimeTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BrowseShareGoupFragment extends SupportFragment {
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.dirView)
    XRecyclerView mList;

    @BindView(R.id.emptyRl)
    LinearLayout emptyRl;

    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;

    private ShareGroupAdapter mAdapter;

    /**
     * Profile returned by the user service; null until getUserInfo succeeds, and only its nickname
     * is read here, for the default group name.
     */
    UserInfo userInfo;

    /**
     * Last non-null list from getGroupData; it stays null until the first such result and keeps
     * its old contents when a later fetch returns null.
     */
    List<DMShareGroupInfo> shareGroupInfos;

    /**
     * The arguments bundle is left empty, since this screen takes no input.
     */
    public static BrowseShareGoupFragment newInstance() {
        Bundle args = new Bundle();
        BrowseShareGoupFragment fragment = new BrowseShareGoupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The title bar shows only the back button and the create-group action.
        titleBar.hideEditLayout().hideTaskLayout().hidePlusBtn().showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        }).setNewShareGroup(R.string.DM_shareGroup_createNew, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A default name and the list of taken names are passed only when both loads have
                // finished; otherwise creation opens with an empty string.
                if (userInfo != null && shareGroupInfos != null) {
                    String time = TimeTool.formatDate(System.currentTimeMillis());
                    // The resource text with the formatted current time appended serves as the
                    // format pattern, and the nickname fills its placeholder.
                    String creater = String.format(_mActivity.getString(R.string.DM_shareGroup_createShare) + time, userInfo.getNickName());
                    // Names of every loaded group, handed to the creation screen along with the
                    // default name.
                    ArrayList<String> stringList = new ArrayList<>();
                    for (int i = 0; i < shareGroupInfos.size(); i++) {
                        stringList.add(shareGroupInfos.get(i).getName());
                    }
                    start(CreateShareGroupFragment.newInstance(creater, stringList));
                } else {
                    start(CreateShareGroupFragment.newInstance(""));
                }

            }
        });
        titleBar.setBaseTitle(R.string.DM_shareGoup);
        // With no item-view cache, rows that leave the screen go to the recycled pool and are
        // rebound through the adapter when they come back.
        mList.setItemViewCacheSize(0);
        mAdapter = new ShareGroupAdapter(_mActivity, false);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMShareGroupInfo, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMShareGroupInfo model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                //以自己在共享组里面内容显示权限
                List<DMShareGroupUserInfo> userInfos = model.getUserInfos();
                // The current user is found by comparing each member id with the client user id;
                // that member's authority and the member count are passed to the group's file
                // screen.
                for (DMShareGroupUserInfo userInfo : userInfos
                        ) {
                    if (userInfo.getUserId() == App.getInstance().getClientUserId()) {
                        start(ShareGroupFilesFragment.newInstance(model.getName(), userInfo.getAuthority(), userInfos.size(), model.getShareGroupId()));
                    }
                }

                // Status 1 is cleared natively in the background and set to 0 locally at once, so
                // the row redraws without waiting for a reload.
                if (model.getStatus() == 1) {
                    modifyShareGroupStatus(model.getShareGroupId());
                    model.setStatus(0);
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onItemLongClick(int position, DMShareGroupInfo model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, model, tag, holder);
            }
        });
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        // A pull reloads the list; getGroupData stops the spinner when the result arrives.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupData();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        // Both loads are asynchronous and neither waits for the other.
        getGroupData();
        getUserInfo();

        // Any group change event reloads the whole list on the main thread.
        BusProvider.getBus()
                .toObservable(ShareGroupChangeEvent.class)
                .compose(this.<ShareGroupChangeEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ShareGroupChangeEvent>() {
            @Override
            public void call(ShareGroupChangeEvent shareGroupChangeEvent) {
                getGroupData();
            }
        });

        // A rename also reloads the whole list rather than patching a single row.
        BusProvider.getBus()
                .toObservable(ShareGroupNameEvent.class)
                .compose(this.<ShareGroupNameEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ShareGroupNameEvent>() {
            @Override
            public void call(ShareGroupNameEvent shareGroupNameEvent) {
                getGroupData();
            }
        });

    }

    /**
     * Fetches the group list on an io thread and updates the views on the main thread. The emitted
     * value is the list, or null when the native call returns null. A null result and an empty list
     * both show the empty state.
     */
    public void getGroupData() {
        // The loading view stays up until the subscriber below hides it.
        layout_loading.setVisibility(View.VISIBLE);
        Observable.create(new Observable.OnSubscribe<List<DMShareGroupInfo>>() {
            @Override
            public void call(Subscriber<? super List<DMShareGroupInfo>> subscriber) {
                // Runs on an io thread because of subscribeOn below; the returned array is copied
                // into a new ArrayList.
                DMShareGroupInfo[] dmShareGroupInfos = DMNativeAPIs.getInstance().nativeGetShareGroupList();
                if (dmShareGroupInfos != null) {
                    subscriber.onNext(new ArrayList<DMShareGroupInfo>(Arrays.asList(dmShareGroupInfos)));
                } else {
                    subscriber.onNext(null);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMShareGroupInfo>>() {
                    @Override
                    public void call(List<DMShareGroupInfo> list) {
                        // The pull spinner and the loading view are both cleared whatever the
                        // result.
                        mRefreshLayout.setRefreshing(false);
                        layout_loading.setVisibility(View.GONE);
                        if (list != null) {
                            shareGroupInfos = list;
                        }
                        // Example: three groups give size 3 and the list is shown; a null or empty
                        // result gives 0 and the empty view, while shareGroupInfos may still hold
                        // an earlier list.
                        int size = list != null ? list.size() : 0;
                        if (size != 0) {
                            // A size above 0 means the list was non-null, so shareGroupInfos is
                            // this same list here.
                            mAdapter.setData(shareGroupInfos);
                            mList.setVisibility(View.VISIBLE);
                            emptyRl.setVisibility(View.GONE);
                        } else {
                            emptyRl.setVisibility(View.VISIBLE);
                            emptyTextView.setText("无共享组");
                            mList.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //修改共享组成员状态
    public void modifyShareGroupStatus(int shareGroupId) {
        // The native call sets the group's status to 0 on an io thread; a result of 0 posts
        // MeUpdateEvent for other listeners. Any other result is ignored, and the local status set
        // by the caller stays 0.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int res = DMNativeAPIs.getInstance().nativeModifyShareGroupStatus(shareGroupId, 0);
                subscriber.onNext(res);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (integer == 0) {
                            BusProvider.getBus().post(new MeUpdateEvent());
                        }
                    }
                });
    }


    /**
     * Asks the user service for the profile: success stores it in userInfo for the create button,
     * a failure shows a short snackbar on the title bar, and an exception is only printed.
     */
    public void getUserInfo() {
        App.getInstance().getUserService().getUserInfo(new UserService.GetUserInfoListener() {
            @Override
            public void onGetFail(int errCode, String msg) {
                Snackbar.make(titleBar, R.string.DM_Remind_Operate_Open_By_Fail, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onGetSuccess(UserInfo userInfo1) {
                userInfo = userInfo1;
            }

            @Override
            public void onGetError(Exception e) {
                e.printStackTrace();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_group;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }
}
