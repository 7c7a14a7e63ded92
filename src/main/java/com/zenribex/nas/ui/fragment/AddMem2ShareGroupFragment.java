/*
 * Lets the user pick device users to add to a share group: either an existing group, given by a
 * numeric id, or a new group, given by a name. initData wires the views and the MemberAdapter
 * callbacks, then getUsers loads candidate users on an IO thread and shows them on the main
 * thread. Selecting or deselecting a row updates memInfoList and the strip of avatar icons
 * together, keyed by adapter position. The confirm button calls createShareGroup, which sends
 * memInfoList to the native API and then leaves the screen. A shareGroupId of zero is what
 * switches every step between the create path and the add path.
 */
package com.zenribex.nas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMMemInfo;
import com.zenribex.dmcsdk.model.DMUserInfo;
import com.zenribex.dmcsdk.model.DMUserInfoResult;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.MemberAdapter;
import com.zenribex.nas.event.MeUpdateEvent;
import com.zenribex.nas.event.ShareGroupChangeEvent;
import com.zenribex.nas.ui.widget.CustomLoadMoreFooter;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 已存在共享分组，可添加成员/新建共享分组，可添加成员
 */
public class AddMem2ShareGroupFragment extends SupportFragment {
    @BindView(R.id.title_back)
    ImageView tvTitleBack;

    @BindView(R.id.fw_edit_btn_select_all)
    TextView tvSelectBtn;

    @BindView(R.id.title_text)
    TextView tvTitleText;

    @BindView(R.id.emptyImageView)
    ImageView emptyImageView;

    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    @BindView(R.id.emptyRl)
    LinearLayout emptyRl;

    @BindView(R.id.layout_loading)
    LinearLayout layoutLoading;

    @BindView(R.id.dirView)
    XRecyclerView dirView;

    @BindView(R.id.sv_img_container)
    LinearLayout svImgContainer;

    @BindView(R.id.hs_img_container)
    HorizontalScrollView hsImgContainer;

    @BindView(R.id.bt_add_mem)
    Button btAddMem;

    @BindView(R.id.layout_content)
    FrameLayout layoutContent;

    @BindView(R.id.bottomBar)
    RelativeLayout bottomBar;

    @BindView(R.id.tv_add_mem_tip)
    TextView tv_add_mem_tip;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Shows the userInfoList rows; its callbacks report the adapter position, which is used as an
     * index into userInfoList.
     */
    MemberAdapter mAdapter;
    /**
     * Footer used here only as a static tip line under the list; it is set up after each
     * successful load.
     */
    private CustomLoadMoreFooter loadMoreView;

    /**
     * Progress dialog shown for the whole create or add call; the user cannot cancel it.
     */
    private CircularProgressDialog dialog;

    /**
     * Kept so onDestroyView can stop a pending user load.
     */
    private Subscription usersSubscription;

    /**
     * Candidate users as last loaded, without the client's own account; positions match the
     * adapter rows.
     */
    List<DMUserInfo> userInfoList = new ArrayList<>();
    String groupName;
    /**
     * Zero when the fragment was built from a name, which selects the create path.
     */
    int shareGroupId;

    /**
     * Members chosen so far, one entry per selected user with its authority value; it is passed as
     * an array to the native call.
     */
    List<DMMemInfo> memInfoList = new ArrayList<>();


    /**
     * Create mode: only "name" is stored, so shareGroupId later reads as 0.
     */
    public static AddMem2ShareGroupFragment newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        AddMem2ShareGroupFragment fragment = new AddMem2ShareGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Add mode for an existing group: only "shareGroupId" is stored, so groupName later reads as
     * null.
     */
    public static AddMem2ShareGroupFragment newInstance(int shareGroupId) {
        Bundle args = new Bundle();
        args.putInt("shareGroupId", shareGroupId);
        AddMem2ShareGroupFragment fragment = new AddMem2ShareGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_addmem2_share_group;
    }

    /**
     * This fragment uses no presenter.
     */
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only one of the two keys is present; the missing one yields null or 0 from the Bundle.
        groupName = getArguments().getString("name");
        shareGroupId = getArguments().getInt("shareGroupId");

        tvTitleBack.setVisibility(View.GONE);
        tvTitleText.setText(R.string.DM_shareGroup_addMembers);
        // The select-all view of the title layout is reused as a Cancel button that just goes
        // back.
        tvSelectBtn.setText(R.string.DM_Control_Cancel);
        tvSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

        btAddMem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareGroup();
            }
        });
        // Confirm starts disabled until at least one member is selected.
        btAddMem.setClickable(false);

        dialog = new CircularProgressDialog(_mActivity);
        dialog.setTitle(getString(R.string.DM_SetUI_Watting));
        dialog.setCancelable(false);

        mAdapter = new MemberAdapter(_mActivity);

        mAdapter.setMemberClickLister(new MemberAdapter.MemberClickLister() {
            @Override
            public void memberClick(int position, boolean isSelected) {
                // Deselecting removes the first entry with the row's user id, and also removes the
                // matching avatar icon.
                if (!isSelected) {
                    for (DMMemInfo dmMemInfo : memInfoList) {
                        if (dmMemInfo.getUserId() == userInfoList.get(position).getUserId()) {
                            memInfoList.remove(dmMemInfo);
                            break;
                        }
                    }
                    removeIcon(position);
                } else {
                    // A newly selected member starts with authority 3; modifyClick may switch it
                    // to 2.
                    DMMemInfo dmMemInfo = new DMMemInfo(userInfoList.get(position).getUserId(), 3);
                    memInfoList.add(dmMemInfo);
                    addIcon(position);
                }
                // Example: selecting one user makes the size 1 and enables confirm; deselecting
                // that user again drops it to 0 and disables confirm.
                if (memInfoList.size() > 0) {
                    btAddMem.setClickable(true);
                } else {
                    btAddMem.setClickable(false);
                }
            }

            // Sets the authority of the already selected entry for this row: 2 when writeable, 3
            // otherwise. A row that is not in memInfoList is left unchanged.
            @Override
            public void modifyClick(int position, boolean isWriteable) {
                if (isWriteable) {
                    for (DMMemInfo dmMemInfo : memInfoList) {
                        if (dmMemInfo.getUserId() == userInfoList.get(position).getUserId()) {
                            dmMemInfo.setAuthority(2);
                            break;
                        }
                    }
                } else {
                    for (DMMemInfo dmMemInfo : memInfoList) {
                        if (dmMemInfo.getUserId() == userInfoList.get(position).getUserId()) {
                            dmMemInfo.setAuthority(3);
                            break;
                        }
                    }
                }
            }
        });

        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the whole user load.
                getUsers();
            }
        });

        loadMoreView = new CustomLoadMoreFooter(_mActivity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dirView.setLayoutManager(layoutManager);
        dirView.setAdapter(mAdapter);
        dirView.setLoadMoreView(loadMoreView);

        // First load; it runs again on each pull-to-refresh.
        getUsers();
    }

    /**
     * Appends an avatar for the row to the horizontal strip, tagged with the row position so
     * removeIcon can find it, and updates the confirm button count.
     */
    private void addIcon(int position) {
        CircleImageView circleImageView = new CircleImageView(_mActivity);
        // A null URL leaves the circle without a loaded image; otherwise the user placeholder
        // covers both loading and errors.
        if (userInfoList.get(position).getIconUrl() != null) {
            Glide.with(App.getContext()).load(userInfoList.get(position).getIconUrl())
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(R.drawable.img_user)
                    .error(R.drawable.img_user)
                    .into(circleImageView);
        }
        // Sizes are raw pixels: 110 by 110, with a 10 pixel left gap between icons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
        lp.setMargins(10, 0, 0, 0);
        circleImageView.setLayoutParams(lp);
        circleImageView.setTag(position);
        svImgContainer.addView(circleImageView);
        // The scroll is posted so it runs after the new child is part of the layout, which keeps
        // the newest icon in view.
        hsImgContainer.post(new Runnable() {
            @Override
            public void run() {
                hsImgContainer.fullScroll(View.FOCUS_RIGHT);
            }
        });
        // The count comes from the strip itself; for example, three icons give the confirm label
        // followed by "(3)".
        btAddMem.setText(getString(R.string.DM_Control_Definite) + "(" + svImgContainer.getChildCount() + ")");
    }

    /**
     * Removes the first icon whose tag equals the position, then rescrolls and recounts the same
     * way addIcon does.
     */
    private void removeIcon(int position) {
        int length = svImgContainer.getChildCount();
        for (int i = 0; i < length; i++) {
            CircleImageView circleImageView = (CircleImageView) svImgContainer.getChildAt(i);
            int pos = (Integer) circleImageView.getTag();
            if (pos == position) {
                svImgContainer.removeView(circleImageView);
                break;
            }
        }
        hsImgContainer.post(new Runnable() {
            @Override
            public void run() {
                hsImgContainer.fullScroll(View.FOCUS_RIGHT);
            }
        });
        btAddMem.setText(getString(R.string.DM_Control_Definite) + "(" + svImgContainer.getChildCount() + ")");
    }

    public void getUsers() {

        // The loading state hides the list, tip and bottom bar, and disables pull-to-refresh until
        // the result arrives.
        layoutLoading.setVisibility(View.VISIBLE);

        bottomBar.setVisibility(View.GONE);
        tv_add_mem_tip.setVisibility(View.GONE);
        dirView.setVisibility(View.GONE);
        mRefreshLayout.setEnabled(false);

        // The query runs on the IO scheduler, and the result is handled on the main thread, where
        // the views are touched.
        usersSubscription = Observable.create(new Observable.OnSubscribe<DMUserInfoResult>() {
            @Override
            public void call(Subscriber<? super DMUserInfoResult> subscriber) {
                // Null is emitted when no device user is present, and the observer treats that as
                // empty.
                DMUserInfoResult userInfoResult = null;
                if (App.getInstance().getDeviceUser() != null) {
                    // For an existing group, ask for the users not yet in it; in create mode, take
                    // all users of the device.
                    if (shareGroupId != 0) {
                        userInfoResult = DMNativeAPIs.getInstance().nativeGetNonShareGroupMemberList(shareGroupId);
                    } else {
                        userInfoResult = App.getInstance().getDeviceUser().getRecentService().getDeviceUserInfos();
                    }
                }
                subscriber.onNext(userInfoResult);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMUserInfoResult>() {
                    @Override
                    public void call(DMUserInfoResult dmUserInfoResult) {
                        Logger.d("recent getUserList end-->" + new Date(System.currentTimeMillis()));
                        mRefreshLayout.setRefreshing(false);
                        layoutLoading.setVisibility(View.GONE);

                        // Null, a nonzero error code or an empty list each show the empty view;
                        // only this branch re-enables pull-to-refresh.
                        if (dmUserInfoResult == null || dmUserInfoResult.getErrorCode() != 0 || dmUserInfoResult.getUserInfoList().size() <= 0) {
                            mRefreshLayout.setEnabled(true);
                            emptyRl.setVisibility(View.VISIBLE);
                            emptyTextView.setText(R.string.DM_shareGroup_noMemberTip);

                        } else {
                            // The list is rebuilt from scratch, skipping the client's own user id,
                            // so that account is never offered.
                            userInfoList.clear();

                            for (DMUserInfo userInfo : dmUserInfoResult.getUserInfoList()) {
                                if (userInfo.getUserId() != App.getInstance().getClientUserId()) {
                                    userInfoList.add(userInfo);
                                }
                            }

                            dirView.setVisibility(View.VISIBLE);

                            mAdapter.setData(userInfoList);

                            bottomBar.setVisibility(View.VISIBLE);
                            tv_add_mem_tip.setVisibility(View.VISIBLE);
                            emptyRl.setVisibility(View.GONE);
                            // The footer shows the selection tip text with its progress bar
                            // hidden.
                            loadMoreView.setMemFooterView();
                            loadMoreView.setVisibility(View.VISIBLE);
                            loadMoreView.progressBar.setVisibility(View.GONE);
                            loadMoreView.tvMsg.setText(getString(R.string.DM_shareGroup_selectedMemberTip));
                        }
                    }
                });
    }

    /**
     * Runs the native add or create call on the IO scheduler with the current selection. Then, on
     * the main thread, it dismisses the dialog and leaves the screen whether the call succeeded or
     * failed; a result of 0 counts as success.
     */
    private void createShareGroup() {
        dialog.show();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result;
                //如果分组id存在,则直接添加成员
                if (shareGroupId != 0) {
                    result = DMNativeAPIs.getInstance().nativeAddShareGroupMember(shareGroupId, memInfoList.toArray(new DMMemInfo[memInfoList.size()]));
                } else {
                    //如果分组id不存在,则应该新建分组,并添加成员
                    result = DMNativeAPIs.getInstance().nativeCreateShareGroup(groupName, memInfoList.toArray(new DMMemInfo[memInfoList.size()]));
                }
                subscriber.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // MeUpdateEvent is posted for every result, before success is checked.
                        BusProvider.getBus().post(new MeUpdateEvent());
                        dialog.dismiss();
                        if (result.intValue() == 0) {
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                            // A new group is announced on the bus. For an existing group, the
                            // caller gets RESULT_OK through setFragmentResult instead.
                            if (shareGroupId == 0) {
                                BusProvider.getBus().post(new ShareGroupChangeEvent());
                            } else {
                                setFragmentResult(RESULT_OK, null);
                            }
                            _mActivity.onBackPressedSupport();
                        } else {
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                            _mActivity.onBackPressedSupport();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Stops a pending user load so its main-thread callback does not run against views
        // released with the view hierarchy.
        if (usersSubscription != null && !usersSubscription.isUnsubscribed()) {
            usersSubscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
