/*
 * Runs the admin screen that lists users with their storage space and controls the default space
 * limit for new users. initData gets the device manager and then starts three separate
 * asynchronous reads: whether a limit is on, the default limit details, and the user list. Each
 * callback updates its own views. The switch turns the limit on or off through setSpaceLimit,
 * guarded by limitFlag so that only real changes are written. Taps in the list either open a
 * capacity screen for one user or confirm and delete that user. UserManagerEvent messages from the
 * bus reload either the limit views or the list.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceManager;
import com.zenribex.dmcsdk.exception.DeviceNotConnectedException;
import com.zenribex.dmcsdk.model.DMDefaultSpaceLimitInfo;
import com.zenribex.dmcsdk.model.DMUserSpaceInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.UserExpandAdapter;
import com.zenribex.nas.event.UserManagerEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.UDiskBaseDialog;
import com.zenribex.nas.util.FileInfoUtils;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserManageFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar baseTitleBar;

    @BindView(R.id.recyclerView)
    XRecyclerView xRecyclerView;

    @BindView(R.id.layout_set_new_user_limit)
    RelativeLayout rlSetUserLimit;         //设置空间限制

    @BindView(R.id.btn_switch)
    SwitchButton switchButton;

    @BindView(R.id.tv_set_capacity_limit_tip)
    TextView tvSetUserLimit;         //设置空间限制

    /**
     * Created in initData only after the device manager has been obtained, and addItems relies on
     * it being set.
     */
    private UserExpandAdapter mDataAdapter = null;
    private IDeviceManager deviceManager;

    /**
     * These are the values of getSpaceLimitSet() in DMDefaultSpaceLimitInfo. Only LIMIT_SET shows
     * a size; any other value shows the not-limited text.
     */
    public static final int LIMIT_NOT_SET=0;
    public static final int LIMIT_SET=1;

    private int spaceLimitStatus= -1;
    /**
     * Mirrors the device's limit state. The switch listener compares against it, so setChecked
     * calls made in code that match it send no request.
     */
    private boolean limitFlag;

    /**
     * Null until getSpaceLimitInfo succeeds, and passed as it is to the capacity screen when the
     * limit row is tapped.
     */
    private DMDefaultSpaceLimitInfo spaceLimitInfo;

    public static UserManageFragment newInstance() {
        Bundle args = new Bundle();
        UserManageFragment fragment = new UserManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_manage;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        updateTitleBar();

        try {
            // Without a connection the method returns early, so nothing is loaded, no adapter is
            // created and the switch gets no listener.
            deviceManager = App.getInstance().getDeviceConnect().getDeviceManager();
        } catch (DeviceNotConnectedException e) {
            e.printStackTrace();
            return;
        }
        getSpaceLimitStatus();
        getSpaceLimitInfo();

        mDataAdapter = new UserExpandAdapter(getActivity(), xRecyclerView);
        mDataAdapter.setMode(1);
        getItems();
        xRecyclerView.setAdapter(mDataAdapter);
        mDataAdapter.setUsesrClickListener(new UsesrClickListener());
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // A request is sent only when the switch differs from limitFlag. Turning the
                // switch on while limitFlag is already true, as getSpaceLimitStatus does after a
                // read, does nothing.
                if(isChecked){
                    if(!limitFlag){
                        setSpaceLimit(true);
                    }
                }else{
                    if(limitFlag){
                        setSpaceLimit(false);
                    }
                }
            }
        });

        // Events are delivered on the main thread, and the subscription ends with the fragment's
        // lifecycle. A new-user-limit event reloads the limit status and info; any other event
        // reloads the user list.
        BusProvider.getBus().toObservable(UserManagerEvent.class)
                .compose(this.<UserManagerEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserManagerEvent>() {
                    @Override
                    public void call(UserManagerEvent userManagerEvent) {
                        if (userManagerEvent.isNewUserLimitSet()) {
                            getSpaceLimitStatus();
                            getSpaceLimitInfo();
                        }else {
                            getItems();
                        }
                    }
                });
    }

    public void addItems(ArrayList<UserExpandAdapter.CommentItem> newDatas) {
        // Hands the whole list to the adapter's setItems. getItems always passes a complete list,
        // which may be empty.
        mDataAdapter.setItems(newDatas);
    }

    @OnClick(R.id.layout_set_new_user_limit)
    public void clickEvent(){
        // spaceLimitInfo can still be null here if the info read has not succeeded yet.
        start(CapacitySettingFragment.newInstance(spaceLimitInfo));
    }

    public void updateTitleBar() {
        baseTitleBar.setBaseTitle(R.string.DM_Admin_User_Manage);
        baseTitleBar.setUploadLayoutVisible(View.GONE);
        baseTitleBar.hideTaskLayout();
        baseTitleBar.hideEditLayout();
        baseTitleBar.hideAdminLayout();
        baseTitleBar.showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
    }

    public class UsesrClickListener implements UserExpandAdapter.UsesrClickListener{

        /**
         * Opens the capacity screen for the tapped user, passing its id, its current limit and its
         * available size.
         */
        @Override
        public void capacitySet(int id, long spaceLimit, long avialbeSpaceSize) {
            if (spaceLimit == -1){
                start(CapacitySettingFragment.newInstance(id,spaceLimit,avialbeSpaceSize));
            }else {
                start(CapacitySettingFragment.newInstance(id,spaceLimit,avialbeSpaceSize));
            }
        }

        @Override
        public void deleteUser(int userId) {
            showDeleteDialog(userId);
        }
    }

    private void showDeleteDialog(final int userId){
        final UDiskBaseDialog deleteDialog = new UDiskBaseDialog(_mActivity);
        deleteDialog.setClickButtonDismiss(true);
        deleteDialog.setCancelable(false);
        deleteDialog.initView(2,R.layout.dialog_message);
        deleteDialog.setTitleContent(getResources().getText(R.string.DM_Remind_Tips).toString());
        TextView firstText = (TextView) deleteDialog.getCustomView().findViewById(R.id.dialog_msg);
        firstText.setText(getResources().getText(R.string.DM_Admin_Remind_Delete_User));

        TextView secondText = (TextView)deleteDialog.getCustomView().findViewById(R.id.dialog_second_msg);
        secondText.setVisibility(View.GONE);

        // Confirming shows a progress dialog while clearUser runs, and both callbacks dismiss it.
        // Success shows a toast and reloads the list. Failure shows the client-request message for
        // that error code, or otherwise the bare error number as text.
        deleteDialog.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final CircularProgressDialog loadingDialog = new CircularProgressDialog(_mActivity);
                loadingDialog.setTitle(R.string.DM_Remind_Operate_Delete_Wait);
                loadingDialog.show();
                deviceManager.clearUser(userId, new IDeviceManager.UserClearListener() {
                    @Override
                    public void onClearSuccess() {
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }

                        Toast.makeText(_mActivity,_mActivity.getText(R.string.DM_Remind_Operate_Delete_Success),Toast.LENGTH_SHORT).show();
                        getItems();
                    }

                    @Override
                    public void onClearFailed(int errCode) {
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }

                        if (errCode == DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ) {
                            Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_mActivity, errCode + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
        deleteDialog.show();
    }

    /***
     * 获取是否设置空间限制
     */
    private void getSpaceLimitStatus() {
        deviceManager.getSpaceLimitStatus(new IDeviceManager.SpaceLimitStatusGetListener() {
            @Override
            public void onGetSuccess(boolean spaceLimitStatus) {
                // limitFlag is set before setChecked, so the switch listener sees no change and
                // does not write the value back.
                limitFlag = spaceLimitStatus;
                if(spaceLimitStatus){
                    switchButton.setChecked(true);
                    rlSetUserLimit.setVisibility(View.VISIBLE);
                }else{                               //未设置空间限制
                    switchButton.setChecked(false);
                    // The limit row is visible only while the limit is on.
                    rlSetUserLimit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetFailed(int error) {
                // A failed read is treated as limit off. limitFlag is again updated before
                // setChecked so the listener stays silent, and the row's visibility is left as it
                // was.
                limitFlag = false;
                switchButton.setChecked(false);
                Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /***
     * 设置空间限制
     */
    private void setSpaceLimit(final boolean isOpen) {
        deviceManager.setSpaceLimitStatus(isOpen, new IDeviceManager.SpaceLimitStatusSetListener() {
            @Override
            public void onSetSuccess() {
                // On success, limitFlag and the row's visibility follow the requested state.
                limitFlag = isOpen;
                if(isOpen){
                    rlSetUserLimit.setVisibility(View.VISIBLE);
                }else{
                    rlSetUserLimit.setVisibility(View.GONE);
                }
                Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_SetUI_Success_Operation), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSetFailed(int error) {
                // On failure, limitFlag returns to its state before the request. The switch itself
                // is not moved back here.
                limitFlag = !isOpen;
                if (error == DMErrorCode.DM_ERROR_HTTP_CLIENT_REQ) {
                    Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_SetUI_Failed_Operation), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /***
     * 获取空间限制信息
     */
    private void getSpaceLimitInfo(){
        deviceManager.getDefaultSpaceLimitInfo(new IDeviceManager.DefaultSpaceLimitInfoGetListener() {
            @Override
            public void onGetSuccess(DMDefaultSpaceLimitInfo info) {
                spaceLimitInfo=info;
                // For example, getSpaceLimitSet() equal to 1 shows getLimitSpace() as a readable
                // size through FileInfoUtils, while 0 shows the not-limited text.
                if(info.getSpaceLimitSet()==LIMIT_SET){
                    tvSetUserLimit.setText(FileInfoUtils.getLegibilityFileSize(info.getLimitSpace()));
                }else{
                    tvSetUserLimit.setText(_mActivity.getResources().getText(R.string.DM_Admin_User_Manage_Not_Limit));
                }
            }

            @Override
            public void onGetFailed(int error) {
                Toast.makeText(_mActivity, _mActivity.getText(R.string.DM_Error_Http_Client_Req), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /***
     * 获取所有用户空间信息
     */
    private void getItems(){
        // The list is filled inside the callback and handed over in one call. A failed read leaves
        // the adapter as it was.
        final ArrayList<UserExpandAdapter.CommentItem> items = new ArrayList<>();
        deviceManager.getUserSpaceInfos(new IDeviceManager.UserSpaceInfoGetListener() {
            @Override
            public void onGetSuccess(List<DMUserSpaceInfo> infos) {
                if (infos != null && infos.size() > 0) {
                    for (DMUserSpaceInfo user : infos) {
                        // Each user is followed by an empty CommentItem, so 3 users give 6 items.
                        // The adapter then receives the whole list; an empty result empties it.
                        items.add(new UserExpandAdapter.CommentItem(user));
                        items.add(new UserExpandAdapter.CommentItem());
                    }

                }
                addItems(items);
            }

            @Override
            public void onGetFailed(int error) {

            }
        });
    }
}
