/*
 * Shows one share group's details: its name, its creator in a header, and the other members in a
 * list, with extra controls for a member whose authority is 1. initData wires the listeners and
 * calls getGroupDetail. That method loads the group from the native API on an io thread and fills
 * the views on the main thread. It stores the group, the member list and the current user's entry
 * in fields that later clicks read. Cancelling the group, removing a member and changing authority
 * each show the progress dialog, call the native API off the main thread and treat a return of 0
 * as success. Member counts are posted as MemberNumEvent and group changes as
 * ShareGroupChangeEvent on the shared bus, and OK results from the add-member and rename screens
 * trigger a reload.
 */
package com.zenribex.nas.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.bumptech.glide.Glide;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.dmcsdk.model.DMShareGroupUserInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.MemberofDetailAdapter;
import com.zenribex.nas.event.MemberNumEvent;
import com.zenribex.nas.event.ShareGroupChangeEvent;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShareGroupDetailFragment extends SupportFragment {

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
    @BindView(R.id.layout_content)
    FrameLayout layoutContent;

    @BindView(R.id.tv_group_name)
    TextView tvGroupName;
    @BindView(R.id.img_user)
    CircleImageView imgUser;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.img_modify_name)
    ImageView imgModifyName;
    @BindView(R.id.rl_modify_name)
    View rlModifyName;
    @BindView(R.id.btn_cancel_share_group)
    Button btnCancelShareGroup;
    @BindView(R.id.tv_add_mem)
    TextView addMem;


    /**
     * Modal spinner shown around the three write calls (cancel, remove member, change authority)
     * and dismissed first thing in each of their main-thread callbacks.
     */
    private CircularProgressDialog dialog;

    MemberofDetailAdapter mAdapter;

    /**
     * Read from the "groupId" argument that newInstance puts in the bundle; every native call in
     * this fragment passes it.
     */
    int groupId;
    /**
     * Written on the io thread by getGroupDetail; the rename click reads its name, but only once
     * myselfInfo is set, which happens after this has been loaded.
     */
    DMShareGroupInfo groupInfo;
    /**
     * Members shown in the list, with the creator removed; each load replaces it, and adapter
     * positions index straight into it because the adapter gets this same list.
     */
    List<DMShareGroupUserInfo> userInfoList = new ArrayList<>();
    /**
     * The entry whose user id equals the client user id; its authority decides which controls show
     * and is passed to the adapter.
     */
    DMShareGroupUserInfo myselfInfo;
    /**
     * The entry whose user id equals the group's own user id; it is shown in the header and taken
     * out of userInfoList after each load.
     */
    DMShareGroupUserInfo mycreatorInfo;

    /**
     * The group id travels in the arguments bundle so initData can read it back under the same
     * "groupId" key.
     */
    public static ShareGroupDetailFragment newInstance(int groupId) {
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        ShareGroupDetailFragment fragment = new ShareGroupDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_group_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Expects the bundle built by newInstance; a fragment created without arguments has
        // nothing to read here.
        groupId = getArguments().getInt("groupId");

        // The shared title bar's select button is not used on this screen, so it stays hidden even
        // though its text is set.
        tvSelectBtn.setVisibility(View.GONE);
        tvTitleText.setText(R.string.DM_shareGorup_details);
        tvSelectBtn.setText(R.string.DM_Control_Cancel);

        tvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

        dialog = new CircularProgressDialog(_mActivity);
        dialog.setTitle(getString(R.string.DM_SetUI_Watting));
        // Not cancelable, so the user waits until the running native call's callback dismisses it.
        dialog.setCancelable(false);

        mAdapter = new MemberofDetailAdapter(_mActivity);
        // Both callbacks map the adapter position to a user id through userInfoList, which holds
        // the same rows the adapter shows.
        mAdapter.setMemberClickLister(new MemberofDetailAdapter.MemberOfDetailClickLister() {
            @Override
            public void memberClick(int position) {
                showDelGroupMessageDialog(userInfoList.get(position).getUserId());
            }

            @Override
            public void modifyClick(int position, boolean checked) {
                // Checked sends authority 2 and unchecked sends 3; the call goes out as soon as
                // the toggle changes, with no confirmation step.
                if (checked) {
                    changeShareGroupAuthority(userInfoList.get(position).getUserId(), 2);
                } else {
                    changeShareGroupAuthority(userInfoList.get(position).getUserId(), 3);
                }
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dirView.setLayoutManager(layoutManager);
        dirView.setAdapter(mAdapter);

        rlModifyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a member with authority 1 can open the rename screen; before the first load
                // finishes myselfInfo is null and the click does nothing.
                if (myselfInfo != null && myselfInfo.getAuthority() == 1) {
                    startForResult(ModifyShareGroupNameFragment.newInstance(groupInfo.getName(), groupId), 1001);
                }
            }
        });
        btnCancelShareGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelGroupMessageDialog();
            }
        });
        addMem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 makes onFragmentResult reload the whole group when this
                // returns RESULT_OK.
                startForResult(AddMem2ShareGroupFragment.newInstance(groupId), 1000);
            }
        });
        // Until this load's callback runs, the member list is empty and myselfInfo is null, so the
        // list and rename clicks have nothing to act on.
        getGroupDetail();
    }

    public void getGroupDetail() {
        // The loading layout stays visible until the main-thread callback hides it, for both a
        // found and a null group.
        layoutLoading.setVisibility(View.VISIBLE);
        Observable.create(new Observable.OnSubscribe<DMShareGroupInfo>() {
            @Override
            public void call(Subscriber<? super DMShareGroupInfo> subscriber) {
                // Runs on the io thread and also stores the result in the field; the callback's
                // parameter of the same name receives this same object through onNext.
                groupInfo = DMNativeAPIs.getInstance().nativeGetShareGroupdetail(groupId);
                subscriber.onNext(groupInfo);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMShareGroupInfo>() {
                    @Override
                    public void call(DMShareGroupInfo groupInfo) {
                        layoutLoading.setVisibility(View.GONE);
                        if (groupInfo != null) {
                            tvGroupName.setText(groupInfo.getName());
                            tvUserName.setText(groupInfo.getNickName());
                            if (groupInfo.getPictrueUrl() != null) {
                                Glide.with(App.getContext())
                                        .load(groupInfo.getPictrueUrl())
                                        .fitCenter()
                                        .dontAnimate()
                                        .placeholder(R.drawable.img_user)
                                        .error(R.drawable.img_user)
                                        .into(imgUser);
                            }


                            // This branch runs after the block above and sets the final name and
                            // image in both cases; a group named exactly "Public" gets a fixed
                            // name and the bundled icon instead of the creator's picture.
                            if (groupInfo.getName().equals("Public")) {
                                tvUserName.setText("Public");
                                Glide.with(App.getContext())
                                        .load(R.drawable.icon_public_share_group)
                                        .fitCenter()
                                        .dontAnimate()
                                        .into(imgUser);
                            } else {
                                tvUserName.setText(groupInfo.getNickName());
                                Glide.with(App.getContext())
                                        .load(groupInfo.getPictrueUrl())
                                        .fitCenter()
                                        .dontAnimate()
                                        .placeholder(R.drawable.img_user)
                                        .error(R.drawable.img_user)
                                        .into(imgUser);
                            }
                            userInfoList = groupInfo.getUserInfos();
                            // Example: with entries for user ids 5, 7 and 9, a client id of 7 and
                            // a group user id of 5, myselfInfo becomes 7's entry and mycreatorInfo
                            // becomes 5's entry.
                            for (DMShareGroupUserInfo info : userInfoList) {
                                if (info.getUserId() == App.getInstance().getClientUserId()) {
                                    myselfInfo = info;
                                }

                                if (info.getUserId() == groupInfo.getUserId()) {
                                    mycreatorInfo = info;
                                }
                            }

                            // the creator is shown in the header, not in the member list
                            if (mycreatorInfo != null) {
                                userInfoList.remove(mycreatorInfo);
                            }
                            // Authority 1 shows the rename icon, the cancel-group button and the
                            // add-member text; any other value hides all three.
                            if (myselfInfo.getAuthority() == 1) {
                                imgModifyName.setVisibility(View.VISIBLE);
                                btnCancelShareGroup.setVisibility(View.VISIBLE);
                                addMem.setVisibility(View.VISIBLE);
                            } else {
                                imgModifyName.setVisibility(View.GONE);
                                btnCancelShareGroup.setVisibility(View.GONE);
                                addMem.setVisibility(View.GONE);
                            }
                            // Adds one for the creator taken out of the list: four entries
                            // returned, creator included, leave three in the list and post 4.
                            BusProvider.getBus().post(new MemberNumEvent(userInfoList.size() + 1));
                            // The adapter gets the viewer's authority along with the trimmed list
                            // it will show.
                            mAdapter.setAuthority(myselfInfo.getAuthority());
                            mAdapter.setData(userInfoList);
                            dirView.setVisibility(View.VISIBLE);
                            emptyRl.setVisibility(View.GONE);
                        } else {
                            // A null group hides the add-member text and shows the empty view with
                            // a fixed error text in place of the list.
                            addMem.setVisibility(View.GONE);
                            emptyRl.setVisibility(View.VISIBLE);
                            emptyTextView.setText("出错了");
                            dirView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The left button's listener is empty; only the right button goes on to cancelShareGroup.
     */
    private void showCancelGroupMessageDialog() {
        MessageDialog builder = new MessageDialog(_mActivity);
        builder.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        String message = _mActivity.getString(R.string.DM_shareGroup_dismissTip);
        builder.setMessage(message);
        builder.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelShareGroup();
            }
        });
        builder.show();
    }

    /**
     * userId is final so the confirm button's listener can pass it on to delShareGroupMem.
     */
    private void showDelGroupMessageDialog(final int userId) {
        MessageDialog builder = new MessageDialog(_mActivity);
        builder.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        String message = _mActivity.getString(R.string.DM_shareGroup_deleteMemberTip);
        builder.setMessage(message);
        builder.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delShareGroupMem(userId);
            }
        });
        builder.show();
    }

    public void cancelShareGroup() {
        dialog.show();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // A return of 0 means the group was dismissed; any other value shows an error
                // toast and keeps this screen open.
                int res = DMNativeAPIs.getInstance().nativeCancelShareGroup(groupId);
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer res) {
                        dialog.dismiss();
                        if (res == 0) {
                            // Tells other screens that the group list changed, then sets RESULT_OK
                            // for the fragment that opened this one before leaving the screen.
                            BusProvider.getBus().post(new ShareGroupChangeEvent());
                            Toast.makeText(_mActivity, R.string.DM_shareGroup_didDismiss, Toast.LENGTH_SHORT).show();
                            setFragmentResult(Activity.RESULT_OK, null);
                            _mActivity.onBackPressedSupport();
                        } else {
                            Toast.makeText(_mActivity, R.string.DM_shareGroup_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Request 1000 (add members) reloads everything. Request 1001 (rename) updates the name text
     * from the "groupName" extra and reloads the group.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            getGroupDetail();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // Shows the new name right away; the reload that follows then fills every view from
            // the device again.
            tvGroupName.setText(data.getString("groupName"));
            getGroupDetail();
        }
    }

    public void delShareGroupMem(int userId) {
        dialog.show();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Runs on the io thread with the userId captured from the confirm dialog.
                int res = DMNativeAPIs.getInstance().nativeDelShareGroupMember(groupId, userId);
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer res) {
                        dialog.dismiss();
                        if (res == 0) {
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                            // On success the member is dropped from the local list instead of
                            // reloading the whole group.
                            for (int i = 0; i < userInfoList.size(); i++) {
                                if (userInfoList.get(i).getUserId() == userId) {
                                    userInfoList.remove(userInfoList.get(i));
                                }
                            }
                            // The adapter gets the same list again, and notifyDataSetChanged
                            // redraws the rows.
                            mAdapter.setData(userInfoList);
                            mAdapter.notifyDataSetChanged();
                            // The count again adds one for the creator: three members left in the
                            // list posts 4.
                            BusProvider.getBus().post(new MemberNumEvent(userInfoList.size() + 1));
                            BusProvider.getBus().post(new ShareGroupChangeEvent());
                        } else {
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sends the new authority for one member. A nonzero return shows a failure message and
     * reloads the group, so the toggles show what the device holds.
     */
    public void changeShareGroupAuthority(int userId, int authority) {
        dialog.show();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // authority is sent as given, which is 2 or 3 from the list toggle.
                int res = DMNativeAPIs.getInstance().nativeChangeShareGroupAuthority(groupId, userId, authority);
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer res) {
                        dialog.dismiss();
                        // On 0 nothing else runs here, and no bus event is posted.
                        if (res != 0) {
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                            getGroupDetail();
                        }
                    }
                });
    }

    @Override
    public Object newP() {
        return null;
    }
}
